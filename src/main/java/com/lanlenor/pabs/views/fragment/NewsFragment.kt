/*
 * A Fragment subclass that declares no members, so Fragment's defaults apply.
 */
package com.lanlenor.pabs.views.fragment

import androidx.fragment.app.Fragment

class NewsFragment : Fragment()

/*
 * A Fragment with no members; it is the about screen in Chicago-menu flavors.
 */
package com.lanlenor.pabs.views.fragment.about

import androidx.fragment.app.Fragment

class AboutUsChicagoFragment : Fragment()

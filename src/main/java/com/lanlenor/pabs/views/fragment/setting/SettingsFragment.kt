/*
 * A Fragment with no members; it receives the opening screen's name as ScreenType.
 */
package com.lanlenor.pabs.views.fragment.setting

import androidx.fragment.app.Fragment

class SettingsFragment : Fragment()

/*
 * Shows the event detail layout with a star drawn in the fontawesome-webfont.ttf font from the
 * app's assets. setFavourite switches that star between the filled and empty icon strings.
 */
package com.lanlenor.pabs.views.fragment

import android.graphics.Typeface
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.lanlenor.pabs.R

class EventDetailFragment : Fragment(R.layout.fragment_event_detail) {

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        view.findViewById<TextView>(R.id.txtDetailFavourite).typeface =
            Typeface.createFromAsset(requireContext().assets, "fontawesome-webfont.ttf")
    }

    /** Sets this screen's own favourite star. */
    fun setFavourite(flag: Boolean) {
        // view is null before onCreateView and after the view is destroyed, so a call at those
        // times is ignored.
        view?.findViewById<TextView>(R.id.txtDetailFavourite)
            ?.setText(if (flag) R.string.icon_fill_star else R.string.icon_empty_star)
    }
}

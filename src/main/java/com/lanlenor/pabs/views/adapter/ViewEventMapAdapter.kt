/*
 * Shows an event's menu items in an ExpandableListView as flat rows. Each item is one group with
 * no children, so nothing expands and only group rows are drawn. Each row inflates row_event_menu,
 * whose root must be a TextView, and shows the item's menuname.
 */
package com.lanlenor.pabs.views.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseExpandableListAdapter
import android.widget.TextView
import com.lanlenor.pabs.R
import com.lanlenor.pabs.model.EventDetailModel

/** The event's drawer menu: one group row an item, with no children. */
class ViewEventMapAdapter(
    private val context: Context,
    private val list: ArrayList<EventDetailModel.EventMenuModel>
) : BaseExpandableListAdapter() {

    override fun getGroupCount() = list.size

    override fun getChildrenCount(groupPosition: Int) = 0

    override fun getGroup(groupPosition: Int) = list[groupPosition]

    override fun getChild(groupPosition: Int, childPosition: Int): Any? = null

    /**
     * Ids are plain positions and hasStableIds is false, so the list view keeps no per-item state
     * by id when the list changes.
     */
    override fun getGroupId(groupPosition: Int) = groupPosition.toLong()

    override fun getChildId(groupPosition: Int, childPosition: Int) = childPosition.toLong()

    override fun hasStableIds() = false

    override fun getGroupView(
        groupPosition: Int, isExpanded: Boolean, convertView: View?, parent: ViewGroup?
    ): View {
        // A recycled convertView is reused, so the text must be set on every call, not just when a
        // new row is inflated.
        val view = convertView ?: LayoutInflater.from(context).inflate(R.layout.row_event_menu, parent, false)
        (view as TextView).text = list[groupPosition].menuname
        return view
    }

    override fun getChildView(
        groupPosition: Int, childPosition: Int, isLastChild: Boolean, convertView: View?, parent: ViewGroup?
    ): View = convertView ?: View(context)

    override fun isChildSelectable(groupPosition: Int, childPosition: Int) = false
}

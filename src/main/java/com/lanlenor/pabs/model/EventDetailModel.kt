/*
 * Plain mutable holders that Gson fills from the event/detail answer. Every field is nullable
 * except favorite, and the two Date fields are parsed with ApiService's yyyy-MM-dd format.
 */
package com.lanlenor.pabs.model

import java.util.Date

/** One event as the server sends it; the dates come as "yyyy-MM-dd". */
class EventDetailModel {
    var eventname: String? = null
    var eventlogo: String? = null
    var eventmethod: String? = null
    var eventsportid: String? = null
    var scoretype: String? = null
    var defaultzoom: String? = null
    var maptype: String? = null
    var eventcity: String? = null
    var eventstate: String? = null
    var eventcountry: String? = null
    var rules: String? = null
    /**
     * Stays false when the JSON has no favorite value, because the implicit no-arg constructor
     * runs this initializer.
     */
    var favorite = false
    var startdate: Date? = null
    var enddate: Date? = null
    var ownurls: EventOwnUrlsModel? = null
    var menus: ArrayList<EventMenuModel>? = null

    /**
     * Declares no fields, so Gson reads none of ownurls' content.
     */
    class EventOwnUrlsModel

    class EventMenuModel {
        var menuname: String? = null
        var menuid: String? = null
        var haslink: String? = null
        var menulink: String? = null
    }
}

/*
 * Builds an event's screen: a side drawer of menu entries and a fragment container that starts on
 * the event map. On creation it reads the event id from the intent, stores session values,
 * schedules a repeating broadcast to AnnouncementReceiver, and asks the view model for the event
 * detail. When that LiveData emits, the server menu list replaces eventMenuList, two local entries
 * are appended, and setDrawer builds the drawer header, adapter and first fragment. After that,
 * each drawer click goes to loadFragment, which finishes the activity, opens a dialog or another
 * activity, or swaps the fragment using arguments built from eventDetailModel.
 */
package com.lanlenor.pabs.views.activity

import android.app.AlarmManager
import android.app.Dialog
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.text.TextUtils
import android.util.Log
import android.view.Gravity
import android.view.View
import android.view.Window
import android.view.inputmethod.InputMethodManager
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentTransaction
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider

import com.lanlenor.libs.Utils.MySharedPref
import com.lanlenor.pabs.BuildConfig
import com.lanlenor.pabs.R
import com.lanlenor.pabs.model.EventDetailModel
import com.lanlenor.pabs.others.MyApplication
import com.lanlenor.pabs.receivers.AnnouncementReceiver
import com.lanlenor.pabs.utils.Coroutines
import com.lanlenor.pabs.utils.MyConstants
import com.lanlenor.pabs.utils.SessionManager
import com.lanlenor.pabs.utils.Utils
import com.lanlenor.pabs.viewmodelfactory.HomeViewModelFactory
import com.lanlenor.pabs.viewmodelfactory.ViewEventMapViewModelFactory
import com.lanlenor.pabs.viewmodels.HomeViewModel
import com.lanlenor.pabs.viewmodels.ViewEventMapViewModel
import com.lanlenor.pabs.views.activity.authentification.LoginActivity
import com.lanlenor.pabs.views.activity.singleleague.HistoryActivity
import com.lanlenor.pabs.views.adapter.ViewEventMapAdapter
import com.lanlenor.pabs.views.fragment.AnnouncementsFragment
import com.lanlenor.pabs.views.fragment.CalenderFragment
import com.lanlenor.pabs.views.fragment.DivisionTeam.DivisionsTeamsFragment
import com.lanlenor.pabs.views.fragment.EventDetailFragment
import com.lanlenor.pabs.views.fragment.EventMapFragment
import com.lanlenor.pabs.views.fragment.GalleryFragment
import com.lanlenor.pabs.views.fragment.LocalSponsorsFragment
import com.lanlenor.pabs.views.fragment.MyTeamsFragment
import com.lanlenor.pabs.views.fragment.NewsFragment
import com.lanlenor.pabs.views.fragment.PlayOffFragment
import com.lanlenor.pabs.views.fragment.RulesFragment
import com.lanlenor.pabs.views.fragment.WeatherFragment
import com.lanlenor.pabs.views.fragment.schedulescores.BracketsFragment
import com.lanlenor.pabs.views.fragment.schedulescores.ScheduleScoreFragment
import com.lanlenor.pabs.views.fragment.setting.SettingsFragment
import com.lanlenor.pabs.views.fragment.socialmedia.SocialFeedsFragment
import com.lanlenor.pabs.views.fragment.standings.StandingsFragment
import com.lanlenor.pabs.views.fragment.standings.StandingsTournamentFragment
import com.bumptech.glide.Glide

import java.text.SimpleDateFormat
import java.util.Locale

import kotlinx.android.synthetic.main.activity_view_event_map.*
import kotlinx.android.synthetic.main.nav_header.view.*

import org.kodein.di.Kodein
import org.kodein.di.KodeinAware
import org.kodein.di.android.kodein
import org.kodein.di.generic.instance

/**
 * Holds the drawer, its header and the fragment container for one event, and serves as the click
 * listener for the contest button and ivBack. eventDetailModel, eventMenuList, startDate and
 * endDate are filled by the detail observer and read later by drawer clicks, so most handlers
 * assume that first emission has already arrived.
 */
class ViewEventMapActivity : AppCompatActivity(), KodeinAware, View.OnClickListener {
    /**
     * Mirrors the header star: -1 until setDrawer runs, then 1 for filled and 0 for empty. The
     * star click handler and setFavourite both flip it together with the icon text.
     */
    private var _star = -1


    /**
     * Kodein resolves the two factories lazily through instance() the first time initData reads
     * them.
     */
    override val kodein: Kodein by kodein()
    private val factoryHome: HomeViewModelFactory by instance()
    private val factory: ViewEventMapViewModelFactory by instance()

    private lateinit var viewModelHome: HomeViewModel
    private lateinit var viewModel: ViewEventMapViewModel
    private var viewEventMapAdapter: ViewEventMapAdapter? = null

    /**
     * Set only by getBundleData. Without an intent extra it stays uninitialized, and the first
     * read in initData throws.
     */
    private lateinit var eventId: String
    private lateinit var eventDetailModel: EventDetailModel
    private var eventOwnUrlsModel: EventDetailModel.EventOwnUrlsModel =
        EventDetailModel.EventOwnUrlsModel()
    /**
     * Starts empty. initData appends the two local entries to it, and the detail observer then
     * replaces the whole list with the server menus.
     */
    private var eventMenuList = ArrayList<EventDetailModel.EventMenuModel>()

    private var bundle: Bundle? = null
    private lateinit var context: Context
    private var doubleBackToExitPressedOnce = false
    /**
     * Becomes "true" or "false" once menus arrive and is passed to fragments as PLAY_OFF. It stays
     * "" if the menu list is empty.
     */
    private var isPlayOffCreated: String? = ""
    private var font: Typeface? = null
    private lateinit var tvEventFavourite: TextView
    /**
     * Only the exact value "history_screen" changes behaviour: addTwoMenus then appends settings
     * and back instead of set default and exit.
     */
    private var history_screen = ""

    /**
     * Created in initData and shared by startService and stopService, so cancel removes the same
     * alarm that was scheduled.
     */
    private var pendingIntent: PendingIntent? = null
    private var startDate = ""
    private var endDate = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        // Passes null instead of the saved state, so no fragments are restored from an earlier
        // instance and setDrawerMenuNew rebuilds the container each time.
        super.onCreate(null)
        setContentView(R.layout.activity_view_event_map)
        context = this@ViewEventMapActivity
        // Must run before initData, because initData stores eventId in preferences and eventId is
        // lateinit.
        getBundleData()
        initData()
        bindWidgetEvents()
    }

    override fun onDestroy() {
        // Empties the list held by the view model's LiveData before the store clears the view
        // models.
        viewModel.eventDetailList.value?.clear()
        viewModelStore.clear()
        // Cancels the repeating AnnouncementReceiver alarm so it does not outlive the screen.
        stopService()

        super.onDestroy()
    }

    private fun bindWidgetEvents() {
        ivBack.setOnClickListener(this@ViewEventMapActivity)

        /**Group Click */
        expandableListView!!.setOnGroupClickListener { parent, v, groupPosition, id ->
            loadFragment(groupPosition)
            // Returning false leaves the group click unconsumed, so the ExpandableListView still
            // applies its default expand or collapse.
            false
        }
        drawerLayout!!.addDrawerListener(object : DrawerLayout.SimpleDrawerListener() {
            override fun onDrawerOpened(drawerView: View) {
                // Redraws the menu rows each time the drawer opens, so changes to the list items
                // show without a new adapter.
                viewEventMapAdapter?.notifyDataSetChanged()
                super.onDrawerOpened(drawerView)
            }
        })
    }

    /**
     * Appends two local entries to the end of eventMenuList. It runs in initData and again after
     * the server list replaces eventMenuList, so the drawer always ends with these two.
     * loadFragment matches their menuid values: settings, back, set_default_event and
     * exit_to_main_menu.
     */
    private fun addTwoMenus() {
        val setDefaultEventMenu = EventDetailModel.EventMenuModel()
        if (history_screen == "history_screen") {
            setDefaultEventMenu.menuname = resources.getString(R.string.settings)
            setDefaultEventMenu.haslink = "0"
            setDefaultEventMenu.menuid = "settings"

            val exitToMainMenu = EventDetailModel.EventMenuModel()
            exitToMainMenu.menuname = resources.getString(R.string.back)
            exitToMainMenu.haslink = "0"
            exitToMainMenu.menuid = "back"

            eventMenuList.add(setDefaultEventMenu)
            eventMenuList.add(exitToMainMenu)
        } else {
            setDefaultEventMenu.menuname = resources.getString(R.string.set_default_event)
            setDefaultEventMenu.haslink = "0"
            setDefaultEventMenu.menuid = "set_default_event"

            val exitToMainMenu = EventDetailModel.EventMenuModel()
            exitToMainMenu.menuname = resources.getString(R.string.exit_to_main_menu)
            exitToMainMenu.haslink = "0"
            exitToMainMenu.menuid = "exit_to_main_menu"

            eventMenuList.add(setDefaultEventMenu)
            eventMenuList.add(exitToMainMenu)
        }
    }

    private fun getBundleData() {
        val bundle = intent.extras
        if (bundle != null) {
            // The !! throws if extras exist but EVENT_ID is missing.
            eventId = bundle.getString("EVENT_ID")!!
        }
        if (bundle?.getString("HISTORY_SCREEN") != null) {
            history_screen = bundle.getString("HISTORY_SCREEN")!!
        }

    }


    fun startService() {
        try {
            val alarmManager = getSystemService(ALARM_SERVICE) as AlarmManager
            // Schedules broadcasts to AnnouncementReceiver starting now, with a requested interval
            // of 1000 ms. The inexact variant lets the system shift delivery times.
            alarmManager.setInexactRepeating(
                AlarmManager.RTC_WAKEUP,
                System.currentTimeMillis(),
                1000,
                pendingIntent
            )
        } catch (e: Exception) {
            // Any failure is only printed, so the screen still opens without announcements.
            e.printStackTrace()
        }
    }

    fun stopService() {
        try {
            val alarmManager = getSystemService(ALARM_SERVICE) as AlarmManager
            // cancel matches the alarm by the same PendingIntent. A null pendingIntent lands in
            // the catch below.
            alarmManager.cancel(pendingIntent)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun initData() {
        // Both view models are scoped to this activity, so onDestroy's viewModelStore.clear()
        // discards them.
        viewModelHome = ViewModelProvider(this@ViewEventMapActivity, factoryHome).get(
            HomeViewModel::class.java
        )
        viewModel = ViewModelProvider(this@ViewEventMapActivity, factory).get(
            ViewEventMapViewModel::class.java
        )
        // Loaded once and applied to the star text in setDrawer. The star glyphs come from string
        // resources drawn in this font.
        font = Typeface.createFromAsset(assets, "fontawesome-webfont.ttf")
        // Stores the current event id where other screens can read it under "event_id".
        MySharedPref.setString(this@ViewEventMapActivity, "event_id", eventId)
        MyConstants.token = MySharedPref.getString(this@ViewEventMapActivity, "token", "")
        MyConstants.userId = MySharedPref.getString(this@ViewEventMapActivity, "user_id", "")
        MyConstants.username = MySharedPref.getString(this@ViewEventMapActivity, "user_name", "")
        // Arms the one-time automatic drawer opening that setDrawer consumes.
        MyConstants.isDrawerOpen = true

        // Request code 0 with an explicit receiver intent. FLAG_IMMUTABLE means the receiver
        // cannot alter the intent.
        pendingIntent = PendingIntent.getBroadcast(
            this,
            0,
            Intent(this, AnnouncementReceiver::class.java),
            PendingIntent.FLAG_IMMUTABLE
        )
        startService()

        // Registers the device only when the stored flag is false. A missing key counts as false.
        if (!MySharedPref.getBoolean(
                this@ViewEventMapActivity, "is_added_device", false
            )
        ) {
            addDevice()
        }
        // Adds the two local entries before the detail request. The observer discards them with
        // the old list and adds them again.
        addTwoMenus()
        getEventDetail()
    }

    /**
     * Runs through Coroutines.main with a progress dialog. The result of viewModelHome.addDevice
     * is not read here.
     */
    private fun addDevice() = Coroutines.main {
        Utils.showProgressDialog(
            this@ViewEventMapActivity, resources.getString(R.string.loading)
        )
        viewModelHome.addDevice(this@ViewEventMapActivity, "EventMap")
    }

    /**
     * Requests the event detail and observes the returned LiveData. The observer runs on every
     * emission, so the drawer can be rebuilt more than once. An empty list leaves the screen as it
     * is, and a null list throws at the !! below.
     */
    private fun getEventDetail() = Coroutines.main {
        Utils.showProgressDialog(this@ViewEventMapActivity, resources.getString(R.string.loading))
        viewModel.getEventDetail(
            this@ViewEventMapActivity,
            eventId,
            "EventMap"
        ).observe(this@ViewEventMapActivity,
            Observer { eventDetailArrayList ->
                if (eventDetailArrayList!!.size > 0) {
                    // Only the first element of the list is used.
                    eventDetailModel = eventDetailArrayList[0]

                    eventOwnUrlsModel = eventDetailArrayList[0].ownurls!!
                    // Both ownurls and menus must be non-null. This assignment drops the entries
                    // that initData had appended.
                    eventMenuList = eventDetailArrayList[0].menus!!


                     if (eventDetailArrayList[0].eventmethod.equals("League", true)) {
                         /** For changing Menu name in League  */
                         var length = eventMenuList.size
                         // For example, with eventmethod "league" (any case), a menu named "Event
                         // Map" becomes "League Map". Names are compared exactly, case included.
                         for (k in 0 until length) {
                             Log.d("EW_MINI", "EVENT_DETAIL_M -->" + eventMenuList.get(k).menuname)
                             if(eventMenuList.get(k).menuname.equals("Event Map")){
                                 eventMenuList.get(k).menuname = "League Map"
                             }
                             else if(eventMenuList.get(k).menuname.equals("Event Detail")){
                                 eventMenuList.get(k).menuname = "League Detail"
                             }
                             Log.d("EW_MINI", "EVENT_DETAIL_MENU -->" + eventMenuList.get(k).menuname)
                         }
                     }
                    // Appends the local entries after any renaming, so they keep their own names.
                    addTwoMenus()

                    MySharedPref.setString(
                        this,
                        "event_score_type",
                        eventDetailModel.scoretype
                    )

                    // Defaults to 18 when the server sends no zoom. Either way the value goes to
                    // preferences for the map fragment to read.
                    var zoomLevel = 18
                    if (eventDetailModel.defaultzoom != null) {
                        zoomLevel = eventDetailModel.defaultzoom!!.toInt()
                    }
                    MySharedPref.setInt(
                        this,
                        "event_map_zoom_level",
                        zoomLevel
                    )

                    // The !! requires a map type. Matching ignores case against the localized
                    // strings. Map stores 1 and satellite stores 2; any other value writes nothing
                    // and keeps the last stored type.
                    val mapType = eventDetailModel.maptype!!
                    if (mapType.equals(resources.getString(R.string.map), true))
                        MySharedPref.setInt(this, "event_map_type", 1)
                    else if (mapType.equals(resources.getString(R.string.satellite), true))
                        MySharedPref.setInt(this, "event_map_type", 2)


                    // Every miss writes "false" until a match writes "true" and breaks. For
                    // [eventmap, playoffs], the first pass sets "false" and the second sets
                    // "true".
                    for (i in eventMenuList.indices) {
                        if (eventMenuList[i].menuid.equals("playoffs", ignoreCase = true)) {
                            isPlayOffCreated = "true"
                            break
                        } else {
                            isPlayOffCreated = "false"
                        }
                    }

                    /** Scheduled Available or Not **/
                    for (i in eventMenuList.indices) {
                        // Same pattern for the shared MyConstants.scheduleAvailable flag. An empty
                        // menu list leaves its old value.
                        if (eventMenuList[i].menuid.equals("schedulescores", ignoreCase = true)) {
                            MyConstants.scheduleAvailable = true
                            break
                        } else {
                            MyConstants.scheduleAvailable = false
                        }
                    }

                    // Called last, because it reads eventDetailModel and the finished
                    // eventMenuList.
                    setDrawer()
                }
            })
    }

    /**
     * Builds the button, header and adapter from eventDetailModel. Any exception, including a null
     * eventmethod or eventstate, goes to the final catch, and the drawer is then left as it was.
     */
    private fun setDrawer() {
        try {

            /* open the drawer automatically the first time the event details are shown */
            if (MyConstants.isDrawerOpen) {
                // Clearing the flag first means later emissions do not reopen the drawer.
                MyConstants.isDrawerOpen = false
                openDrawer()
            }

            // An empty eventmethod skips all drawer setup.
            if (eventDetailModel.eventmethod!!.length > 0) {
                // These build flavors get the brown contest background. Every other flavor gets
                // the default one.
                if (BuildConfig.FLAVOR == "winterpark" ||
                    BuildConfig.FLAVOR == "national" ||
                    BuildConfig.FLAVOR == "underthelights" ||
                    BuildConfig.FLAVOR == "proambeachsoccer" ||
                    BuildConfig.FLAVOR == "proamtestapp"
                ) {
                    btnContest.setBackgroundResource(R.drawable.contest_button_brown)
                } else {
                    btnContest.setBackgroundResource(R.drawable.contest_button)
                }
                btnContest.setOnClickListener(this)

                // Shows the button, labelled with the server's menu name, when a "contests" entry
                // exists, and hides it on each miss before that. With an empty list, visibility
                // stays as the layout set it.
                for (menu in 0 until eventMenuList.size) {
                    if (eventMenuList[menu].menuid.equals("contests", true)) {
                        btnContest.text = eventMenuList[menu].menuname
                        btnContest.visibility = View.VISIBLE
                        break
                    } else {
                        btnContest.visibility = View.GONE
                    }
                }

                // Inflated anew on every call. tvEventFavourite is re-pointed to this header, so
                // setFavourite always updates the latest one.
                val listHeaderView: View =
                    layoutInflater.inflate(R.layout.nav_header, null, false)
                tvEventFavourite = listHeaderView.findViewById(R.id.tvEventFavourite)
                listHeaderView.tvEventName.visibility = View.VISIBLE
                listHeaderView.tvEventAddress.visibility = View.VISIBLE
                listHeaderView.tvEventDate.visibility = View.VISIBLE
                tvEventFavourite.typeface = font
                if (eventDetailModel.favorite) {
                    _star = 1
                    tvEventFavourite.text = resources.getString(R.string.icon_fill_star)
                } else {
                    _star = 0
                    tvEventFavourite.text = resources.getString(R.string.icon_empty_star)
                }

                // These flavors hide the star entirely. Every other flavor shows it.
                when (BuildConfig.FLAVOR) {
                    "winterpark", "national", "usbsnc" -> {
                        tvEventFavourite.visibility = View.GONE
                    }
                    else -> {
                        tvEventFavourite.visibility = View.VISIBLE
                    }
                }
                // Toggles the star only when activity_type is 1. Any other value opens
                // LoginActivity in dialog style instead.
                tvEventFavourite.setOnClickListener {

                    // Looked up at click time, so an EventDetailFragment currently on screen gets
                    // the new state too.
                    val fragment =
                        supportFragmentManager.findFragmentById(R.id.fragment_container_viewmap)
                    when (MySharedPref.getInt(this, "activity_type", 0)) {
                        1 -> {
                            // The icon and _star change before the request, so the UI updates
                            // without waiting for the server.
                            if (_star == 1) {
                                _star = 0
                                tvEventFavourite.setText(R.string.icon_empty_star)
                                if (fragment is EventDetailFragment) {
                                    fragment.setFavourite(false)
                                }
                            } else {
                                _star = 1
                                tvEventFavourite.setText(R.string.icon_fill_star)
                                if (fragment is EventDetailFragment) {
                                    fragment.setFavourite(true)
                                }
                            }

                            Utils.showProgressDialog(
                                this,
                                resources.getString(R.string.loading)
                            )

                            // Sends only the event id and token; the new star state is not passed.
                            // The observer logs the analytics event on every emission.
                            viewModel.addFavourite(
                                this@ViewEventMapActivity,
                                eventId,
                                MySharedPref.getString(this, "token", ""),
                                "EventMap"
                            ).observe(this,
                                Observer {
                                    setLoginUserAnalyticsEvent(resources.getString(R.string.add_favourite_event))
                                })
                        }
                        else -> {
                            val intent =
                                Intent(this@ViewEventMapActivity, LoginActivity::class.java)
                            intent.putExtra("IS_DIALOG", true)
                            startActivity(intent)
                            overridePendingTransition(
                                R.anim.slide_up_dialog,
                                R.anim.slide_down_dialog
                            )
                        }
                    }

                }

                /** Prepare Date*/
                val simpleDateFormat: SimpleDateFormat =
                    SimpleDateFormat("MM/dd/yyyy", Locale.US)
                listHeaderView.tvEventName.text = eventDetailModel.eventname

                Glide.with(this)
                    .load(eventDetailModel.eventlogo)
                    .placeholder(ContextCompat.getDrawable(this, R.drawable.placeholder))
                    .into(listHeaderView.findViewById<ImageView>(R.id.ivEventImage))


                var strStartDate = ""
                var strEndDate = ""
                try {
                    // Formats with MM/dd/yyyy. If the start date fails, including a null start at
                    // the !!, both strings end up "". If only the end date fails, the start is
                    // kept and the end is "".
                    strStartDate = simpleDateFormat.format(eventDetailModel.startdate!!)
                    try {
                        strEndDate = simpleDateFormat.format(eventDetailModel.enddate!!)
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                } catch (e: Exception) {
                    strStartDate = ""
                    e.printStackTrace()
                }
                // With a failed end date, the text reads the start date followed by " to " and
                // nothing after it.
                listHeaderView.tvEventDate.text = "$strStartDate to $strEndDate"

                // Cached because loadFragment passes them to fragments as STARTDATE and ENDDATE.
                startDate = strStartDate
                endDate = strEndDate

                /** Prepare Address*/
                // With a state and a city the address reads "city, state country". With a state
                // and no city it reads "state country". With an empty state it reads "city
                // country". A null city or country becomes the text "null" through toString and
                // the string template. A null state throws, and the outer catch skips the header.
                val strAddress = if (eventDetailModel.eventstate!!.isNotEmpty()) {
                    if (!TextUtils.isEmpty(eventDetailModel.eventcity)) {
                        eventDetailModel.eventcity.toString() + ", " + eventDetailModel.eventstate.toString() + " " + eventDetailModel.eventcountry
                    } else {
                        eventDetailModel.eventstate.toString() + " " + eventDetailModel.eventcountry
                    }
                } else {
                    eventDetailModel.eventcity.toString() + " " + eventDetailModel.eventcountry
                }
                listHeaderView.tvEventAddress.text = strAddress

                /** Replace a header added earlier before adding the new one */
                listHeaderView.tag = javaClass.simpleName + "header"
                // Without this removal, each LiveData emission would stack one more header on the
                // list.
                if (expandableListView!!.headerViewsCount > 0) {
                    val headerView =
                        expandableListView!!.findViewWithTag<View>(javaClass.simpleName + "header")
                    if (headerView != null) {
                        expandableListView!!.removeHeaderView(headerView)
                    }
                }
                expandableListView!!.addHeaderView(listHeaderView)

                // Attaches the adapter only after the header, so the header is in place when the
                // list is first drawn.
                setDrawerMenuNew()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Puts the current eventMenuList into a new adapter and resets the container to a fresh
     * EventMapFragment.
     */
    private fun setDrawerMenuNew() {

        viewEventMapAdapter = ViewEventMapAdapter(this@ViewEventMapActivity, eventMenuList)
        expandableListView!!.setAdapter(viewEventMapAdapter)
        var fragment = supportFragmentManager.findFragmentById(R.id.fragment_container_viewmap)
        fragment?.let {
            val fragmentTransaction = supportFragmentManager.beginTransaction()
            fragmentTransaction.remove(it)
            // The plain commit removes whatever fragment was there before the replace below is
            // queued.
            fragmentTransaction.commit()
        }
        fragment = EventMapFragment()
        // Passes the bundle field, which nothing in this class assigns. The map fragment therefore
        // gets the same value on every rebuild.
        fragment.arguments = bundle
        val ft: FragmentTransaction = supportFragmentManager.beginTransaction()
        ft.replace(R.id.fragment_container_viewmap, fragment)
        // Allows the commit even after the state is saved, for example when the observer fires
        // while the activity is stopping.
        ft.commitAllowingStateLoss()
    }

    private fun loadFragment(groupPosition: Int) {
        // Closes the drawer first for every choice, including those that finish the activity.
        drawerLayout.closeDrawer(GravityCompat.START)
        if (eventMenuList[groupPosition].menuid.equals(
                "set_default_event",
                ignoreCase = true
            )
        ) {
            // Only writes the default once the dialog's button is pressed.
            setDefaultEventDialog()
        } else if (eventMenuList[groupPosition].menuid.equals(
                "exit_to_main_menu",
                ignoreCase = true
            )
        ) {
            // Cancels the announcement alarm before finishing, the same as onDestroy does.
            stopService()
            finish()
            overridePendingTransition(R.anim.slide_in_left, R.anim.slide_in_right)
        } else if (eventMenuList[groupPosition].menuid.equals("back", ignoreCase = true)) {
            stopService()
            finish()
            overridePendingTransition(R.anim.slide_in_left, R.anim.slide_in_right)
        } else {
            // getMenuFragment runs even for link items, so its header, analytics and
            // activity-launch side effects happen before the link check. Its result is never null
            // for the cases shown.
            val fragment = getMenuFragment(eventMenuList[groupPosition].menuid, groupPosition)!!
            // The string "1" sends the entry's menulink to EventOwnUrlsActivity and leaves the
            // current fragment in place.
            if (eventMenuList[groupPosition].haslink.equals("1")) {
                val intent =
                    Intent(this@ViewEventMapActivity, EventOwnUrlsActivity::class.java)
                intent.putExtra("URL", eventMenuList[groupPosition].menulink)
                intent.putExtra("EVENT_NAME", eventDetailModel.eventname)
                startActivity(intent)
                overridePendingTransition(R.anim.slide_in, R.anim.slide_out)
            } else {
                // Every fragment receives the same set of keys, whether it reads them or not.
                // PLAY_OFF and the dates come from fields set by the observer and setDrawer.
                val bundle = Bundle()
                bundle.putString("EVENT_ID", eventId)
                bundle.putString("EVENT_NAME", eventDetailModel.eventname)
                bundle.putString("EVENT_SPORT_ID", eventDetailModel.eventsportid)
                bundle.putString("EVENT_METHOD", eventDetailModel.eventmethod)
                bundle.putString("EVENT_SCORE_TYPE", eventDetailModel.scoretype)
                bundle.putString("STARTDATE", startDate)
                bundle.putString("ENDDATE", endDate)
                bundle.putString("PLAY_OFF", isPlayOffCreated)
                bundle.putString("RULES", eventDetailModel.rules)
                fragment.arguments = bundle
                replaceFragment(fragment)
            }
        }
    }

    /**
     * Passes only the event id. History opens as a separate activity on top of this one.
     */
    private fun openHistoryActivity() {
        val intent = Intent(this@ViewEventMapActivity, HistoryActivity::class.java)
        intent.putExtra("EVENT_ID", eventId)
        startActivity(intent)
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_in_right)
    }

    /**
     * The dialog cannot be cancelled, so only the OK view closes it. That view stores eventId as
     * "default_event" and raises Utils.defaultEventFlag.
     */
    private fun setDefaultEventDialog() {
        val dialog = Dialog(this, R.style.MyDialogStyle)
        val window = dialog.window!!
        window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        window.setBackgroundDrawableResource(R.drawable.btn_rounded_transparent)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.dialog_set_default_event)
        dialog.setCancelable(false)

        val messageOne: TextView = dialog.findViewById(R.id.dialog_message_one)
        messageOne.text = resources.getString(R.string.done)
        val messageTwo: TextView = dialog.findViewById(R.id.dialog_message_two)
        messageTwo.visibility = View.VISIBLE
        messageTwo.text = resources.getString(R.string.event_reset_msg)

        val txtResetEventOk: TextView = dialog.findViewById(R.id.txtResetEventOk)
        txtResetEventOk.setOnClickListener {
            MySharedPref.setString(this, "default_event", eventId)
            Utils.defaultEventFlag = true
            dialog.dismiss()
        }
        dialog.show()
    }

    /**
     * Each flag shows or hides one of four header layouts: the map bar, the detail bar, a plain
     * title, and a title with an icon. Entries whose haslink is "1" leave the header unchanged,
     * because they open another activity.
     */
    private fun setHeaderVisibility(
        eventMap: Boolean, eventDtl: Boolean, title: Boolean,
        titleWithIcon: Boolean, groupPosition: Int
    ) {

        /** Header(Map,layout_eventdetail,Title) Visibility  */
        if (!eventMenuList[groupPosition].haslink.equals("1")) {
            if (eventMap) {
                layout_map.visibility = View.VISIBLE
            } else {
                layout_map.visibility = View.GONE
            }
            if (eventDtl) {
                layout_eventdetail.visibility = View.VISIBLE
            } else {
                layout_eventdetail.visibility = View.GONE
            }
            if (title) {
                layout_title.visibility = View.VISIBLE
            } else {
                layout_title.visibility = View.GONE
            }
            if (titleWithIcon) {
                layout_TitleIcon.visibility = View.VISIBLE
            } else {
                layout_TitleIcon.visibility = View.GONE
            }
        }

    }

    /**
     * Maps a menuid to a new fragment, sets the header for it and logs an analytics event. It
     * starts from EventMapFragment with the map header, which is what unknown ids and the
     * early-return branches hand back.
     */
    fun getMenuFragment(menuId: String?, groupPosition: Int): Fragment? {

        var fragment: Fragment = EventMapFragment()
        setHeaderVisibility(true, false, false, false, groupPosition)

        var title: String? = null
        when (menuId) {
            "eventmap" -> {
                fragment = EventMapFragment()
                setHeaderVisibility(true, false, false, false, groupPosition)
                setAnalyticsEvent(resources.getString(R.string.event_map_event))
                // Returns early with its own analytics name, so the shared title log below is
                // skipped.
                return fragment
            }
            "eventdetails" -> {
                fragment = EventDetailFragment()
                setHeaderVisibility(false, true, false, false, groupPosition)
                title = resources.getString(R.string.event_detail_event)
            }
            "settings" -> {
                fragment = SettingsFragment()
                setHeaderVisibility(false, false, true, false, groupPosition)
                title = resources.getString(R.string.settings_event)
            }
            "news" -> {
                fragment = NewsFragment()
                setHeaderVisibility(false, false, true, false, groupPosition)
                title = resources.getString(R.string.news_event)
            }
            "announcements" -> {
                fragment = AnnouncementsFragment()
                setHeaderVisibility(false, false, true, false, groupPosition)
                title = resources.getString(R.string.announcements_event)
            }
            "standings" -> {
                // Ignores case, so "tournament" also picks the tournament table. Every other
                // method gets StandingsFragment.
                fragment = if (eventDetailModel.eventmethod.equals("Tournament", true)) {
                    StandingsTournamentFragment()
                } else {
                    StandingsFragment()
                }
                setHeaderVisibility(false, false, true, false, groupPosition)
                title = resources.getString(R.string.leaderboard)
            }
            "schedulescores" -> {
                fragment = ScheduleScoreFragment()
                setHeaderVisibility(false, false, false, true, groupPosition)
                title = resources.getString(R.string.schedules_scores)
            }
            "playoffs" -> {
                fragment = PlayOffFragment()
                setHeaderVisibility(false, false, false, true, groupPosition)
                title = resources.getString(R.string.playoff)
            }
            "calendar" -> {
                fragment = CalenderFragment()
                setHeaderVisibility(false, false, true, false, groupPosition)
                title = resources.getString(R.string.calendar_event)
            }
            "brackets" -> {
                fragment = BracketsFragment()
                setHeaderVisibility(false, false, true, false, groupPosition)
                title = resources.getString(R.string.brackets_event)
            }
            "weather" -> {
                fragment = WeatherFragment()
                setHeaderVisibility(false, false, true, false, groupPosition)
                title = resources.getString(R.string.weather_event)
            }
            "localsponsors" -> {
                fragment = LocalSponsorsFragment()
                setHeaderVisibility(false, false, true, false, groupPosition)
                title = resources.getString(R.string.local_sponsor)
            }
            "rules" -> {
                fragment = RulesFragment()
                setHeaderVisibility(false, false, true, false, groupPosition)
                title = resources.getString(R.string.rules_event)
            }
            "social_media" -> {
                fragment = SocialFeedsFragment()
                setHeaderVisibility(false, false, true, false, groupPosition)
                title = resources.getString(R.string.social_feeds_event)
            }
            "gallery" -> {
                fragment = GalleryFragment()
                setHeaderVisibility(false, false, true, false, groupPosition)
                title = resources.getString(R.string.gallery_event)
            }
            "history" -> {
                // Opens HistoryActivity and returns the default map fragment. loadFragment then
                // swaps the container to the map unless the map is already showing.
                setHeaderVisibility(false, false, true, false, groupPosition)
                setAnalyticsEvent(resources.getString(R.string.history))
                openHistoryActivity()
                return fragment
            }
            "myteams" -> {
                // Users with activity_type other than 1 are sent to LoginActivity, and the default
                // map fragment comes back as with history.
                when (MySharedPref.getInt(this, "activity_type", 0)) {
                    1 -> {
                        fragment = MyTeamsFragment()
                        setHeaderVisibility(false, false, false, true, groupPosition)
                        title = resources.getString(R.string.my_teams_event)
                    }
                    else -> {
                        val intent = Intent(this@ViewEventMapActivity, LoginActivity::class.java)
                        intent.putExtra("IS_DIALOG", true)
                        startActivity(intent)
                        overridePendingTransition(R.anim.slide_up_dialog, R.anim.slide_down_dialog)
                        return fragment
                    }
                }
            }
            "teams_divisions" -> {
                fragment = DivisionsTeamsFragment()
                setHeaderVisibility(false, false, false, true, groupPosition)
                title = resources.getString(R.string.divisions_teams)
            }
            else -> {
                fragment = EventMapFragment()
                setHeaderVisibility(true, false, false, false, groupPosition)
                title = resources.getString(R.string.event_map_event)
            }
        }
        // Every branch that reaches here has set a non-null title.
        setAnalyticsEvent(title)

        return fragment
    }

    /**
     * Replaces the fragment only when its class differs from the current one, so choosing the
     * screen already shown keeps it and its arguments. The !! needs a fragment in the container,
     * which setDrawerMenuNew puts there when it attaches the drawer adapter.
     */
    private fun replaceFragment(fragment: Fragment) {
        val currentFragment =
            supportFragmentManager.findFragmentById(R.id.fragment_container_viewmap)

        if (currentFragment!!.javaClass != fragment.javaClass) {
            val ft: FragmentTransaction = supportFragmentManager.beginTransaction()
            ft.replace(R.id.fragment_container_viewmap, fragment)
            ft.commitAllowingStateLoss()
        }
    }

    /**
     * Takes the user name from the first entry of the saved login response and falls back to the
     * guest label when it is empty. It reads eventDetailModel, so it runs only after the detail
     * has loaded.
     */
    private fun setLoginUserAnalyticsEvent(name: String?) {
        val parms = Bundle()
        var user_name: String? = null
        if (SessionManager.getList(context, "login_response") != null) {
            user_name = SessionManager.getList(context, "login_response")?.get(0)?.user!!.username
        }
        if (TextUtils.isEmpty(user_name)) {
            user_name = resources.getString(R.string.guest_user)
        }
        parms.putString(resources.getString(R.string.username_event), user_name)
        parms.putString(
            resources.getString(R.string.eventname_event),
            eventDetailModel.eventname
        )
        MyApplication.setLogEvent(name, parms)
    }

    /**
     * Same parameters as the login variant, but takes the name from the "user_name" preference.
     */
    fun setAnalyticsEvent(event: String?) {
        val parms = Bundle()
        var user_name: String = MySharedPref.getString(this, "user_name", "")
        if (TextUtils.isEmpty(user_name)) {
            user_name = resources.getString(R.string.guest_user)
        }
        parms.putString(resources.getString(R.string.username_event), user_name)
        parms.putString(
            resources.getString(R.string.eventname_event),
            eventDetailModel.eventname
        )
        MyApplication.setLogEvent(event, parms)
    }

    override fun onBackPressed() {
        // Closing the drawer does not consume the press; it still counts toward the double press
        // below.
        if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawer(Gravity.LEFT)
        }

        // A second press within 2000 ms of the first leaves through the default handling. For
        // example, a press at 0 ms shows the toast, and a press at 1500 ms exits.
        if (doubleBackToExitPressedOnce) {
            super.onBackPressed()
            return
        }
        this.doubleBackToExitPressedOnce = true
        Toast.makeText(
            this,
            resources.getString(R.string.please_click_back_again_to_exit),
            Toast.LENGTH_SHORT
        ).show()
        // Clears the flag after 2000 ms on the main thread's looper, so a late second press starts
        // over.
        Handler().postDelayed(
            { doubleBackToExitPressedOnce = false },
            2000
        )
    }

    fun openDrawer() {
        // Opens the drawer only while Utils.isRoute is 0. ivBack opens it without that check.
        if (Utils.isRoute == 0) {
            drawerLayout.openDrawer(Gravity.LEFT)
        }
    }

    /**
     * Lets other screens sync the header star. It needs setDrawer to have assigned
     * tvEventFavourite first.
     */
    fun setFavourite(flag: Boolean) {
        if (flag) {
            _star = 1
            tvEventFavourite.setText(R.string.icon_fill_star)
        } else {
            _star = 0
            tvEventFavourite.setText(R.string.icon_empty_star)
        }
    }

    override fun onClick(v: View?) {
        when (v!!.id) {
            R.id.btnContest -> {
                // The contest list opens only on API level 24 (N) and above. Older devices get a
                // toast.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    val intent = Intent(this@ViewEventMapActivity, ContestsListActivity::class.java)
                    intent.putExtra("EventId", eventId)
                    startActivity(intent)
                    overridePendingTransition(R.anim.slide_in, R.anim.slide_out)
                } else {
                    Toast.makeText(
                        this,
                        resources.getString(R.string.ar_is_not_supported_in_your_device),
                        Toast.LENGTH_SHORT
                    ).show()
                }

            }
            R.id.ivBack -> {
                val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                // Hides the keyboard before the drawer slides over the content.
                imm.hideSoftInputFromWindow(ivBack.windowToken, 0)
                drawerLayout.openDrawer(Gravity.LEFT)
            }
        }
    }

}

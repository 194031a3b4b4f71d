/*
 * Acts as the main screen: a side drawer menu plus one fragment container whose content is swapped
 * as drawer rows are tapped. On creation it gets the view model from the Kodein-injected factory
 * and copies the stored token, user id and user name from shared preferences into MyConstants. It
 * registers the device once, then shows an EventsFragment whose "type" argument and toolbar
 * styling depend on the build flavor. A deep-link URI whose last path segment is non-empty opens
 * the event map screen with that segment as the event id. A Firebase email/password sign-in runs
 * on every creation, and its outcome is stored as a preference flag.
 */
package com.lanlenor.pabs.views.activity

import android.app.Dialog
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider

import com.lanlenor.libs.Utils.MySharedPref
import com.lanlenor.pabs.BuildConfig
import com.lanlenor.pabs.R
import com.lanlenor.pabs.model.profile.LoginUserModel
import com.lanlenor.pabs.others.MyApplication
import com.lanlenor.pabs.utils.Coroutines
import com.lanlenor.pabs.utils.MyConstants
import com.lanlenor.pabs.utils.Utils
import com.lanlenor.pabs.viewmodelfactory.HomeViewModelFactory
import com.lanlenor.pabs.viewmodels.HomeViewModel
import com.lanlenor.pabs.views.activity.authentification.LoginActivity
import com.lanlenor.pabs.views.fragment.EventsFragment
import com.lanlenor.pabs.views.fragment.about.AboutUsChicagoFragment
import com.lanlenor.pabs.views.fragment.about.AboutUsFragment
import com.lanlenor.pabs.views.fragment.setting.SettingsFragment
import com.google.android.gms.tasks.Task
import com.google.firebase.auth.AuthResult
import com.google.firebase.auth.FirebaseAuth

import kotlinx.android.synthetic.main.activity_home.*

import org.kodein.di.Kodein
import org.kodein.di.KodeinAware
import org.kodein.di.android.closestKodein
import org.kodein.di.generic.instance

/**
 * The activity is its own click listener for every drawer row and the two header views, so every
 * tap is routed by view id through onClick.
 */
class HomeActivity : AppCompatActivity(), KodeinAware, View.OnClickListener {

    /**
     * Finds the nearest Kodein container through the context chain; factory is resolved lazily
     * from it the first time initData reads it.
     */
    override val kodein: Kodein by closestKodein()
    private val factory: HomeViewModelFactory by instance()
    /**
     * Assigned only in initData; reading it earlier throws UninitializedPropertyAccessException,
     * so addDevice must not run before the assignment.
     */
    private lateinit var viewModel: HomeViewModel
    lateinit var loginUserModel:LoginUserModel

    /**
     * The progress dialog opened here is not closed in this method; onDestroy's hideProgressDialog
     * is the shown place that clears it.
     */
    private fun addDevice() = Coroutines.main {
        Utils.showProgressDialog(this, resources.getString(R.string.loading))
        viewModel.addDevice(this, resources.getString(R.string.home_screen))
    }


    //Widget Events Declaration
    private fun bindWidgetEvents() {
        // Each view registered here needs a matching branch in onClick's when, or its taps do
        // nothing.
        backimageView.setOnClickListener(this)
        relativeSignout.setOnClickListener(this)
        relativeAboutus.setOnClickListener(this)
        relativeSettings.setOnClickListener(this)
        relativeEvents.setOnClickListener(this)
        relativeAllEvents.setOnClickListener(this)
        relativeLeagues.setOnClickListener(this)
        relativeOtherEvents.setOnClickListener(this)
        relativeTournaments.setOnClickListener(this)
        imgHeaderView.setOnClickListener(this)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_home)
        // initData must follow setContentView because it touches the synthetic layout views, and
        // it also creates viewModel before addDevice can use it.
        initData()
        bindWidgetEvents()
        // Runs after initData, so the default events fragment is already committed underneath when
        // a deep link launches the map screen on top.
        getDataIntent()

        firebaseAuthenticate(FirebaseAuth.getInstance())
    }

    private fun initData() {
        viewModel= ViewModelProvider(this,factory).get(HomeViewModel::class.java)
        // Missing preferences fall back to empty strings, so MyConstants receives empty values
        // rather than null on a first launch.
        MyConstants.setToken(MySharedPref.getString(this, "token", ""))
        MyConstants.setUserId(MySharedPref.getString(this, "user_id", ""))
        MyConstants.setUsername(MySharedPref.getString(this, "user_name", ""))
        // Device registration happens only while this flag is false; nothing shown here sets it to
        // true, so it repeats on every creation until it is stored elsewhere.
        if(!MySharedPref.getBoolean(this, "is_added_device", false)){
            addDevice()
        }

        // An activity_type of 1 marks a signed-in session, so the drawer row offers sign out; any
        // other value, including the default 0, offers sign in. onClick's sign-out branch applies
        // the same test.
        if(MySharedPref.getInt(this, "activity_type", 0)==1){
            txtDrawerSignIn.setText(resources.getString(R.string.signout))
            imgSignOut.setImageResource(R.drawable.ic_action_signout)
        }else{
            txtDrawerSignIn.setText(resources.getString(R.string.signin_text))
            imgSignOut.setImageResource(R.drawable.ic_action_signin)
        }

        // Only these four flavors show the alternate drawer menu and hide the default one; every
        // other flavor keeps the layout's own visibility.
        if(BuildConfig.FLAVOR.equals("chicago") ||  BuildConfig.FLAVOR.equals("winterpark")
                ||  BuildConfig.FLAVOR.equals("national") || BuildConfig.FLAVOR.equals("usbsnc")){
            layoutMenuChicago.visibility= View.VISIBLE
            layoutMenuProAm.visibility= View.GONE
        }

        backimageView.setImageResource(R.drawable.ic_action_slidemenu)

        if(BuildConfig.FLAVOR.equals("underthelights"))
        {
            imgHeaderView.setImageDrawable(resources.getDrawable(R.drawable.ic_logo_proam))
        }
        if(BuildConfig.FLAVOR.equals("ymca")){
            imgHeaderView.setColorFilter(ContextCompat.getColor(this, R.color.white))
        }
        var fragment: Fragment
        var bundle: Bundle
        // Both branches build an EventsFragment; the listed flavors get the primary-colored
        // toolbar and type "all_events", while others get type "events" with the toolbar color
        // left as the layout sets it.
        if(BuildConfig.FLAVOR.equals("chicago") ||  BuildConfig.FLAVOR.equals("winterpark")
                ||  BuildConfig.FLAVOR.equals("national") || BuildConfig.FLAVOR.equals("usbsnc")) {
            layout_toolbar.setBackgroundColor(ContextCompat.getColor(this, R.color.colorPrimary))
            toolbar_title.visibility = View.VISIBLE
            toolbar_title.text = resources.getString(R.string.events)
            toolbar_title_chicago.visibility = View.GONE
            bundle= Bundle()
            bundle.putString("type", "all_events")
            fragment= EventsFragment()
        }else{
            toolbar_title_chicago.visibility = View.GONE
            toolbar_title.visibility = View.VISIBLE
            toolbar_title.text = resources.getString(R.string.events)
            bundle= Bundle()
            bundle.putString("type", "events")
            fragment=EventsFragment()
        }

        // Arguments must be attached before the transaction commits, so the fragment can read its
        // "type" when it is created.
        fragment.setArguments(bundle)
        replaceFragment(fragment)
    }

    /**
     * Takes everything after the last '/' of the data URI as the event id; for example, a link
     * ending in /event/42 gives "42", a query string stays attached ("42?x=1"), and a link ending
     * in '/' gives "" so nothing is launched.
     */
    private fun getDataIntent(){
        val uri: Uri? = intent.data
        if (uri != null && uri.isHierarchical()) {
            val link = uri.toString()
            var i = Intent(this, ViewEventMapActivity::class.java)
            var eventId=link.substring(link.lastIndexOf('/') + 1)
            i.putExtra("EVENT_ID", eventId)
            if(eventId.length>0){
                startActivity(i)
                overridePendingTransition(R.anim.slide_in, R.anim.slide_out)
            }
        }
    }

    override fun onClick(v: View?) {
        // The non-null assertion throws if a null view is ever delivered; ids without a branch
        // fall through silently.
        when(v!!.id){
            R.id.backimageView->{
                Utils.hideSoftKeyboard(this)
                drawerlayout.openDrawer(Gravity.LEFT)
            }
            R.id.imgHeaderView->{
                drawerlayout.closeDrawers()
            }

            // Every event-type row repeats the same steps: close the drawer, reset the toolbar to
            // the primary color with the events title, and replace the container with a new
            // EventsFragment; only the "type" argument differs.
            R.id.relativeOtherEvents->{
                drawerlayout.closeDrawers()
                layout_toolbar.setBackgroundColor(ContextCompat.getColor(this, R.color.colorPrimary))
                toolbar_title.visibility = View.VISIBLE
                toolbar_title.text = resources.getString(R.string.events)
                toolbar_title_chicago.visibility = View.GONE
                var bundle= Bundle()
                bundle.putString("type", "other")
                val fragment=EventsFragment()
                fragment.setArguments(bundle)
                replaceFragment(fragment)
            }
            R.id.relativeSignout->{
                var intent:Intent
                // A signed-in user (activity_type 1) has a logout analytics event logged with the
                // username and is sent to WelcomeActivity; anyone else is sent to LoginActivity.
                // Both paths then reset activity_type to 0.
                if(MySharedPref.getInt(this, "activity_type",0)==1) {
                    var bundle= Bundle()
                    bundle.putString(resources.getString(R.string.username_event), MyConstants.getUsername())
                    MyApplication.setLogEvent(resources.getString(R.string.logout), bundle)
                    intent= Intent(this, WelcomeActivity::class.java)
                }else{
                    intent= Intent(this, LoginActivity::class.java)
                }
                MySharedPref.setInt(this, "activity_type",0)

                // CLEAR_TOP together with NEW_TASK, followed by finish, keeps this screen from
                // being reached again by back navigation.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK)
                startActivity(intent)
                finish()
                // finish only schedules the activity's teardown, so this line still runs and
                // clears the logged-in flag.
                MySharedPref.setIsLogin(false)
            }
            R.id.relativeEvents->{
                drawerlayout.closeDrawers()
                layout_toolbar.setBackgroundColor(ContextCompat.getColor(this, R.color.colorPrimary))
                toolbar_title.visibility = View.VISIBLE
                toolbar_title.text = resources.getString(R.string.events)
                toolbar_title_chicago.visibility = View.GONE
                var bundle= Bundle()
                bundle.putString("type", "events")
                val fragment=EventsFragment()
                fragment.setArguments(bundle)
                replaceFragment(fragment)
            }
            R.id.relativeTournaments->{
                drawerlayout.closeDrawers()
                layout_toolbar.setBackgroundColor(ContextCompat.getColor(this, R.color.colorPrimary))
                toolbar_title.visibility = View.VISIBLE
                toolbar_title.text = resources.getString(R.string.events)
                toolbar_title_chicago.visibility = View.GONE
                var bundle= Bundle()
                bundle.putString("type", "tournament")
                val fragment=EventsFragment()
                fragment.setArguments(bundle)
                replaceFragment(fragment)
            }
            R.id.relativeLeagues->{
                drawerlayout.closeDrawers()
                layout_toolbar.setBackgroundColor(ContextCompat.getColor(this, R.color.colorPrimary))
                toolbar_title.visibility = View.VISIBLE
                toolbar_title.text = resources.getString(R.string.events)
                toolbar_title_chicago.visibility = View.GONE
                var bundle= Bundle()
                bundle.putString("type", "league")
                val fragment=EventsFragment()
                fragment.setArguments(bundle)
                replaceFragment(fragment)
            }
            R.id.relativeAllEvents->{
                drawerlayout.closeDrawers()
                layout_toolbar.setBackgroundColor(ContextCompat.getColor(this, R.color.colorPrimary))
                toolbar_title.visibility = View.VISIBLE
                toolbar_title.text = resources.getString(R.string.events)
                toolbar_title_chicago.visibility = View.GONE
                var bundle= Bundle()
                bundle.putString("type", "all_events")
                val fragment=EventsFragment()
                fragment.setArguments(bundle)
                replaceFragment(fragment)
            }
            R.id.relativeAboutus->{
                drawerlayout.closeDrawers()
                var fragment:Fragment
                // About Us is the only entry that paints the toolbar black instead of the primary
                // color.
                layout_toolbar.setBackgroundColor(Color.BLACK)
                if(BuildConfig.FLAVOR.equals("chicago") ||  BuildConfig.FLAVOR.equals("winterpark")
                        ||  BuildConfig.FLAVOR.equals("national") || BuildConfig.FLAVOR.equals("usbsnc")) {
                    toolbar_title.visibility = View.GONE
                    toolbar_title_chicago.visibility = View.VISIBLE
                    // Among the four flavors, only "chicago" gets the dedicated park title; the
                    // other three show the app name.
                    toolbar_title_chicago.text = if(BuildConfig.FLAVOR.equals("chicago")) resources.getString(R.string.chicago_park) else resources.getString(R.string.app_name)
                    fragment= AboutUsChicagoFragment()
                }else{
                    toolbar_title.visibility = View.GONE
                    toolbar_title_chicago.visibility = View.GONE
                    // The title is cleared and both title views are hidden, so other flavors show
                    // an empty toolbar above AboutUsFragment.
                    toolbar_title.text = ""
                    fragment= AboutUsFragment()
                }
                replaceFragment(fragment)
            }
            R.id.relativeSettings->{
                drawerlayout.closeDrawers()
                layout_toolbar.setBackgroundColor(ContextCompat.getColor(this, R.color.colorPrimary))
                toolbar_title.visibility = View.VISIBLE
                toolbar_title.text = resources.getString(R.string.settings)
                toolbar_title_chicago.visibility = View.GONE
                var bundle= Bundle()
                bundle.putString("ScreenType", "HomeActivity")
                val fragment=
                    SettingsFragment()
                fragment.setArguments(bundle)
                replaceFragment(fragment)
            }
        }
    }

    /**
     * replace removes whatever fragment is in the container, and nothing is added to the back
     * stack, so back presses come to onBackPressed instead of restoring the previous fragment.
     * Committing after the activity state is saved throws IllegalStateException.
     */
    fun replaceFragment(fragment: Fragment) {
        val fragmentManager = supportFragmentManager
        val fragmentTransaction = fragmentManager.beginTransaction()
        fragmentTransaction.replace(R.id.fragment_container, fragment)
        fragmentTransaction.commit()
    }

    override fun onBackPressed() {
        // super is never called, so back either closes the open drawer or asks for exit
        // confirmation; it never closes the activity directly.
        if (drawerlayout.isDrawerOpen(Gravity.LEFT)) drawerlayout.closeDrawers() else dialogExit()
    }

    /**
     * @description method used to display the exit popup dialog
     */
    private fun dialogExit() {
        // The delete-brackets dialog layout is reused, with its message and button labels replaced
        // by the exit texts below.
        val dialog = Dialog(this, R.style.MyDialogStyle)
        dialog.getWindow()!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        // This call replaces the transparent background set just above, leaving the rounded white
        // drawable as the window background.
        dialog.getWindow()!!.setBackgroundDrawableResource(R.drawable.bg_rounded_white)
        dialog.setContentView(R.layout.dialog_delete_brackets)

        val txt = dialog.findViewById<TextView>(R.id.txtDialogBrackets)
        txt.text = resources.getString(R.string.exit_msg)

        val no = dialog.findViewById<TextView>(R.id.txtBracket_no)
        no.text = resources.getString(R.string.no)

        val yes = dialog.findViewById<TextView>(R.id.txtBracket_yes)
        yes.text = resources.getString(R.string.yes)

        yes.setOnClickListener {
            dialog.dismiss()
            // finish runs first, and moveTaskToBack(true) then sends the whole task to the
            // background.
            finish()
            moveTaskToBack(true)
            overridePendingTransition(R.anim.slide_in_left, R.anim.slide_in_right)
        }

        no.setOnClickListener { dialog.dismiss() }
        // Not cancelable, so back presses and outside taps leave the dialog open and only the two
        // buttons dismiss it.
        dialog.setCancelable(false)
        dialog.show()
    }

    override fun onResume() {
        super.onResume()
        // Reports the screen view each time the activity returns to the foreground, not only on
        // first creation.
        MyApplication.setScreenTracking(this, resources.getString(R.string.home_screen), "HomeActivity")
    }

    private fun firebaseAuthenticate(auth: FirebaseAuth){
        // Signs in with an email and password read from string resources, with no input from the
        // user, so every user and every launch share the same account.
        auth.signInWithEmailAndPassword(resources.getString(R.string.firebase_auth_email), resources.getString(R.string.firebase_auth_password))
                .addOnCompleteListener { task: Task<AuthResult> ->
                    MySharedPref.setBoolean(this, "is_firebase_auth", task.isSuccessful)
                    if (task.isSuccessful) {
                        auth.currentUser
                    }
                }
    }
    override fun onDestroy() {
        super.onDestroy()
        // Closes any progress dialog still showing from addDevice, so it does not outlive the
        // activity window.
        Utils.hideProgressDialog()
    }
}

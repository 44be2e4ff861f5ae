/*
 * Hosts the signed-in main screen: a drawer layout whose ViewPager2 of tabs is linked to a
 * TabLayout, a floating action button whose visibility and action depend on the current page, and
 * an options menu driven by UserStateViewModel state. onCreate sends anyone with no current user
 * to NewUserActivity; otherwise it sets up analytics, the toolbar, the pager and observers. Intent
 * extras can pick a tab, queue a clock-out dialog through clockOutRequest, or open a poll;
 * onCreate reads them on a fresh start and onNewIntent reads them afterwards. The activity stays
 * bound to TimesheetService between onStart and onStop.
 */
package com.allator.probuild.app.ui

import app.account.AccountViewData
import app.ui.adapters.MainTabsAdapter
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.Bundle
import android.os.IBinder
import android.view.Menu
import android.view.MenuItem
import android.view.View
import androidx.activity.viewModels
import androidx.core.app.NotificationManagerCompat
import androidx.core.view.GravityCompat
import androidx.lifecycle.MutableLiveData
import androidx.viewpager2.widget.ViewPager2
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import com.allator.probuild.app.R
import com.allator.probuild.app.timesheets.services.TimesheetService
import com.allator.probuild.app.util.DrawableTintUtils
import com.allator.probuild.app.util.LocationUtils
import app.database.Analytics
import app.database.MainTab
import app.databinding.MainDrawerBinding
import app.dialog.TimesheetNotesDialogFragment
import app.gates.UserStateViewModel
import app.injection.AppInitializer
import app.lifecycle2.MainTabResults

class MainActivity : MainActivityBase() {

    companion object {
        @JvmStatic
        fun createIntent(context: Context): Intent {
            return createIntentForTab(context)
        }

        @JvmStatic
        fun createIntentForTab(context: Context, tab: MainTab? = null): Intent {
            val intent = Intent(context, MainActivity::class.java).apply {
                addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
                putExtra("bareteam.extra.selectedTabItem", tab)
            }
            return intent
        }

        @JvmStatic
        fun createNotificationIntent(context: Context, tab: MainTab?): Intent {
            val intent = Intent(context, MainActivity::class.java).apply {
                addFlags(
                    Intent.FLAG_ACTIVITY_CLEAR_TOP
                            or Intent.FLAG_ACTIVITY_SINGLE_TOP
                )
                putExtra("bareteam.extra.selectedTabItem", tab)
                putExtra("bareteam.extra.fromNotification", true)
            }
            return intent
        }

        @JvmStatic
        fun createClockOutIntent(context: Context, tab: MainTab?): Intent {
            return createNotificationIntent(context, tab).apply {
                putExtra("bareteam.extra.showClockOut", true)
            }
        }
    }

    private lateinit var binding: MainDrawerBinding
    private lateinit var viewPagerAdapter: MainTabsAdapter

    private val viewModel: UserStateViewModel by viewModels()

    /**
     * Carries a clock-out request from intent handling to onClockOutChanged; it is reset to false
     * once the dialog is shown, so the stored value no longer asks for one.
     */
    private val clockOutRequest = MutableLiveData<Boolean>()

    /**
     * Tells onStop whether unbindService must be called; it is set in onStart right after
     * bindService and in onServiceConnected, and cleared after unbinding.
     */
    private var isServiceBound = false
    private val serviceConnection2 = object : ServiceConnection {
        override fun onServiceConnected(name: ComponentName, service: IBinder) {
            isServiceBound = true
        }

        override fun onServiceDisconnected(name: ComponentName) {
            // The binding stays registered until onStop unbinds it.
        }
    }

    /**
     * Returns true when a current user exists; otherwise it starts NewUserActivity, finishes with
     * no transition animation and returns false, so onCreate skips the rest of its setup.
     */
    private fun redirectIfNoUser(): Boolean {
        val currentUser = getCurrentUser()
        if (currentUser == null ) {
            val intent = Intent(this, NewUserActivity::class.java)
            startActivity(intent)
            finish()
            overridePendingTransition(0, 0)
            return false
        }

        return true
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // The theme must be set before super.onCreate so the window and the inflated views use it.
        setTheme(R.style.Theme_TaggleProPrivate)
        super.onCreate(savedInstanceState)

        binding = MainDrawerBinding.inflate(layoutInflater)
        viewPagerAdapter = MainTabsAdapter(this, supportFragmentManager, lifecycle)

        setContentView(binding.root)

        // Runs before the user check, so it happens even when the activity is about to redirect.
        AppInitializer.initialize()
        Analytics.init(this)

        if (redirectIfNoUser()) {
            Analytics.setUser(getCurrentUser())
            Analytics.setNotificationsEnabled(
                NotificationManagerCompat.from(this).areNotificationsEnabled()
            )
            Analytics.setLocationEnabled(LocationUtils.isLocationEnabled(this))

            setSupportActionBar(binding.includedDrawer.toolbar)
            supportActionBar?.setHomeAsUpIndicator(R.drawable.ic_menu)
            supportActionBar?.setDisplayHomeAsUpEnabled(true)

            // Starts hidden; updateFabVisibility shows it once view-model state exists and the
            // current page allows it.
            binding.fab.hide()
            binding.fab.setOnClickListener(::onFabClicked)

            binding.viewPager.offscreenPageLimit = 5
            binding.viewPager.adapter = viewPagerAdapter
            // Each page change retitles the screen from the adapter and rechecks the FAB for the
            // new page.
            binding.viewPager.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
                override fun onPageSelected(position: Int) {
                    title = viewPagerAdapter.getTabTitle(position)
                    updateFabVisibility()
                }
            })

            TabLayoutMediator(binding.includedDrawer.tabs, binding.viewPager) { tab, index ->
                configureTab(tab, index)
            }.attach()

            // After attach the mediator has created one tab per adapter item, so icons are looked
            // up by the same index.
            for (i in 0 until binding.includedDrawer.tabs.tabCount) {
                val tab = binding.includedDrawer.tabs.getTabAt(i)
                tab?.setIcon(viewPagerAdapter.getTabIcon(i))
            }

            // Only on a fresh start; after recreation the pager restores its own page and the
            // extras have already been handled.
            if (savedInstanceState == null) {
                val intentSelectedTab =
                    intent.getSerializableExtra("bareteam.extra.selectedTabItem") as MainTab?
                selectTab(intentSelectedTab)
                handleIntentExtras(intent)
            }

            viewModel.state.observe(this) { onUiStateChanged(it) }
        }

        // When a launcher intent starts this activity in a task that already has another root,
        // this instance finishes so the existing task is shown instead of a second copy.
        if (!isTaskRoot
            && intent.hasCategory(Intent.CATEGORY_LAUNCHER)
            && intent?.action == Intent.ACTION_MAIN
        ) {
            finish()
        }

        // postValue delivers on the main thread later, so this observer, registered after
        // handleIntentExtras, still receives a value posted there.
        clockOutRequest.observe(this) { onClockOutChanged(it) }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_main, menu)
        DrawableTintUtils.tintMenuIcons(this, menu, R.color.bt_primary_icon)
        return true
    }

    override fun onPrepareOptionsMenu(menu: Menu): Boolean {
        // The map action is shown only when the latest state says location is enabled, and is
        // hidden while there is no state; onUiStateChanged invalidates the menu so this check
        // reruns on each state change.
        menu.findItem(R.id.action_location).isVisible = viewModel.state.value?.isLocationEnabled == true
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            R.id.action_location -> {
                startActivity(MapActivity.newIntent(this))
                true
            }

            else -> super.onOptionsItemSelected(item)
        }
    }

    /**
     * Reached when a single-top notification intent arrives at the running instance; only the
     * extras are handled, so the user check and pager setup are not repeated.
     */
    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        handleIntentExtras(intent)
    }

    override fun onStart() {
        super.onStart()
        val serviceIntent = Intent(this, TimesheetService::class.java)
        // BIND_AUTO_CREATE creates the service if needed; binding here and unbinding in onStop
        // keeps the binding only while the activity is visible.
        bindService(serviceIntent, serviceConnection2, Context.BIND_AUTO_CREATE)
        isServiceBound = true
    }

    override fun onStop() {
        super.onStop()
        if (isServiceBound) {
            unbindService(serviceConnection2)
            isServiceBound = false
        }
    }

    override fun handleHomeUp() {
        binding.drawerLayout.openDrawer(GravityCompat.START)
    }

    /**
     * Back closes an open drawer first, then returns to page 0, and only leaves the activity on
     * page 0 with the drawer closed.
     */
    override fun onBackPressed() {
        if (binding.drawerLayout.isDrawerOpen(GravityCompat.START)) {
            binding.drawerLayout.closeDrawers()
            return
        }

        if (binding.viewPager.currentItem != 0) {
            binding.viewPager.setCurrentItem(0, true)
            return
        }

        super.onBackPressed()
    }

    private fun configureTab(tab: TabLayout.Tab, position: Int) {
    }

    private fun onUiStateChanged(state: AccountViewData) {
        invalidateOptionsMenu()
        updateFabVisibility()
    }

    /**
     * Only true opens the dialog; null and false do nothing.
     */
    private fun onClockOutChanged(shouldClockOut: Boolean?) {
        if (shouldClockOut == true) {
            // this is for when you click the notification
            showClockOutDialog()
            // Clears the request so the stored value does not ask for the dialog again.
            clockOutRequest.postValue(false)
        }
    }

    private fun onFabClicked(view: View) {
        openCurrentTabDialog()
    }

    /**
     * The page index chooses which signal MainTabResults sends; other pages do nothing, and
     * updateFabVisibility keeps the button hidden there.
     */
    private fun openCurrentTabDialog() {
        when (binding.viewPager.currentItem) {
            0 -> MainTabResults(supportFragmentManager).signalProject()
            1 -> MainTabResults(supportFragmentManager).signalTimesheet()
            2 -> MainTabResults(supportFragmentManager).signalChat()
        }
    }

    /**
     * A notification intent is recognised by the presence of the fromNotification key, not its
     * value; posting shouldClockOut also clears an earlier request when it is false. The poll
     * check is independent and is skipped when the pollKey value is null.
     */
    private fun handleIntentExtras(intent: Intent) {
        if (intent.extras?.containsKey("bareteam.extra.fromNotification") == true) {
            val selectedTab = intent.getSerializableExtra("bareteam.extra.selectedTabItem") as MainTab?
            val shouldClockOut = intent.getBooleanExtra("bareteam.extra.showClockOut", false)
            selectTab(selectedTab)
            clockOutRequest.postValue(shouldClockOut)
            Analytics.trackEvent(
                if (shouldClockOut) {
                    "notification_clock_out_action_tapped"
                } else {
                    "notification_clock_out_tapped"
                }
            )
        }

        if (intent.extras?.containsKey("pollKey") == true) {
            val pollKey = intent.getStringExtra("pollKey")
            if (pollKey != null) {
                startActivity(PollActivity.newIntent(this@MainActivity, pollKey))
            }
        }
    }

    /**
     * A negative position from the adapter means no matching tab, so the pager is left alone;
     * selecting the page already shown is skipped.
     */
    private fun selectTab(tabItem: MainTab?) {
        val position = viewPagerAdapter.getTabPosition(tabItem)
        if (position < 0) return
        
        if (position != binding.viewPager.currentItem) {
            binding.viewPager.setCurrentItem(position)
        }
    }

    private fun showClockOutDialog() {
        // The fixed "javaClass" tag lets an already showing dialog be found, so repeated requests
        // such as a second notification tap do not stack dialogs.
        val fragment = supportFragmentManager.findFragmentByTag("javaClass")
        if (fragment == null) {
            val dialog = TimesheetNotesDialogFragment.newInstance()
            dialog.show(supportFragmentManager, "javaClass")
        }
    }

    private fun updateFabVisibility() {
        // With no state yet the FAB is left as it is; onUiStateChanged runs this again once state
        // arrives.
        val state = viewModel.state.value ?: return

        // Example: on page 1 with canCreateNotTimesheet false the button hides, page 2 always
        // shows it, and pages 3 and above never do.
        val fabVisible = when (binding.viewPager.currentItem) {
            0 -> state.canCreateProject
            1 -> state.canCreateNotTimesheet
            2 -> true
            else -> false
        }

        // Checking isOrWillBeHidden and isOrWillBeShown avoids restarting a show or hide animation
        // that is already running or finished.
        if (fabVisible && binding.fab.isOrWillBeHidden) {
            binding.fab.show()
        }

        if (!fabVisible && binding.fab.isOrWillBeShown) {
            binding.fab.hide()
        }
    }

}

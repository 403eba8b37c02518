/*
 * Hosts the main screens. onCreate wires the toolbar, drawer and header, builds the shared
 * TimeSheetFragManager over main_container, installs the static UpdateCheckerCallback, starts the
 * social-media and match-count loads, and then picks the first screen from the intent extras.
 * Drawer taps either swap fragments through _fragmentManager or start SettingsActivity,
 * TimeSheetActivity or a link intent. The header is redrawn from the stored user on each resume
 * and whenever a profile callback fires. The statics are set here and cleared by
 * AppController.onCreate.
 */
package com.lanletia;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import com.google.android.material.navigation.NavigationView;
import com.lanletia.fragments.MainJobListSearchOnly;
import com.lanletia.fragments.SettingsActivity;
import com.lanletia.fragments.SettingsFragment;
import com.lanletia.fragments.alerts_matches.AlertsFragment;
import com.lanletia.fragments.alerts_matches.MatchesFragment;
import com.lanletia.interfaces.SocialMediaView;
import com.lanletia.jobmatches.JobMatchesFragment;
import com.lanletia.models.ClientDashboard;
import com.lanletia.models.SocialMedia;
import com.lanletia.models.TimeSheet;
import com.lanletia.models.User;
import com.lanletia.network.APIConnections;
import com.lanletia.presenter.SocialMediaPresenter;
import com.lanletia.timesheet.TimeSheetActivity;
import com.lanletia.timesheet.TimeSheetFragManager;

import java.util.List;

/**
 * The hub: a toolbar, a fragment container driven by _fragmentManager and a navigation drawer
 * that joins the screens. Fragments reach it through the static instance.
 */
public class MainActivity extends AppCompatActivity implements SettingsFragment.CallBackListener,
        JobMatchesFragment.CallBackListener, SocialMediaView {

    /**
     * The constructor sets this, so it points at the latest MainActivity object created, even
     * before its onCreate has run.
     */
    public static MainActivity _instance;
    /**
     * Replaced with a new manager on each onCreate. The update callback and the drawer handlers
     * reach the fragments through this static.
     */
    public static TimeSheetFragManager _fragmentManager;
    /**
     * Read by onJobsHasUpdates: while it is true, a jobs update does not reload the list. This
     * class only reads it.
     */
    public static boolean isJobListRequesting;
    /**
     * Assigned in onCreate to an anonymous callback that captures this activity.
     */
    public static UpdateCheckerCallback updateCheckerCallback;

    /**
     * Comes from the launching intent's "client_dashboard" extra. It is null when that extra is
     * absent, and then refreshHeader hides the company line.
     */
    public ClientDashboard clientDashboard;
    public int matchesUnreadCount;

    /**
     * Tags the SettingsActivity launch, so onActivityResult can tell its result apart and reload
     * the shown list on RESULT_OK.
     */
    private final int SETTINGS_REQUEST_CODE = 1110;

    private Toolbar toolbar;
    private DrawerLayout drawerLayout;
    private NavigationView navigationView;
    private ImageView ivPhoto;
    private TextView tvName, tvCompany;
    private ProgressBar pbSocialMedia;

    /**
     * Called from the messaging service on the UI thread.
     */
    public interface UpdateCheckerCallback {
        /**
         * Reloads the job list only when that fragment is added and no job request is running.
         */
        void onJobsHasUpdates();

        /**
         * Fetches the match count again and retitles the drawer item.
         */
        void onMatchesHasUpdates();

        /**
         * Shows a short toast and changes no state.
         */
        void onApplicationStatusUpdated();
    }

    /**
     * Returns the static as it stands. It is null before any MainActivity is constructed and after
     * AppController.onCreate clears it.
     */
    public static MainActivity getInstance() {
        return _instance;
    }

    public MainActivity() {
        _instance = this;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        drawerLayout = findViewById(R.id.drawer_layout);
        navigationView = findViewById(R.id.nav_view);
        // The toggle ties the toolbar's home button to the drawer. syncState draws the indicator
        // to match the drawer's current open or closed state.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar,
                R.string.main_drawer_open, R.string.main_drawer_close);
        drawerLayout.addDrawerListener(toggle);
        toggle.syncState();

        // The header views live in the NavigationView's first header, so they are looked up there
        // and not with the activity's findViewById.
        View header = navigationView.getHeaderView(0);
        ivPhoto = header.findViewById(R.id.iv_nav_photo);
        tvName = header.findViewById(R.id.tv_nav_name);
        tvCompany = header.findViewById(R.id.tv_nav_company);
        pbSocialMedia = header.findViewById(R.id.pb_social_media);

        clientDashboard = (ClientDashboard) getIntent().getSerializableExtra("client_dashboard");

        // This must exist before openFirstScreen runs and before the update callback can fire,
        // because both use it.
        _fragmentManager = new TimeSheetFragManager(this, R.id.main_container);

        navigationView.setNavigationItemSelectedListener(this::onDrawerItemSelected);

        // This replaces any earlier callback, so updates reach the most recently created activity.
        updateCheckerCallback = new UpdateCheckerCallback() {
            @Override
            public void onJobsHasUpdates() {
                // getFragment finds the job list fragment by its class. When another screen is
                // shown, the result is null or not added, and nothing reloads.
                Fragment shown = _fragmentManager.getFragment(MainJobListSearchOnly.class);
                if (shown != null && shown.isAdded() && !isJobListRequesting) {
                    reloadShownList();
                }
            }

            @Override
            public void onMatchesHasUpdates() {
                refreshMatchCounter();
            }

            @Override
            public void onApplicationStatusUpdated() {
                Toast.makeText(MainActivity.this, getString(R.string.main_application_status_updated), Toast.LENGTH_SHORT).show();
            }
        };

        // Results come back through the SocialMediaView methods below: the loading spinner, then
        // onGetSocialMedia or onSocialMediaError.
        new SocialMediaPresenter(this).getSocialMediaLinks();
        refreshMatchCounter();

        // Runs last, once the manager and the drawer exist.
        openFirstScreen();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Settings or the profile may have changed the name, photo or client dashboard.
        refreshHeader();
    }

    /**
     * Notification extras forwarded by SplashActivity pick the first screen; the job list is the
     * default.
     */
    private void openFirstScreen() {
        // "new_matches" opens the matches screen and stops. Any other value, including null, opens
        // the job list first; "timesheet" or "show_link" then starts a second activity on top of
        // it.
        String notificationType = getIntent().getStringExtra("notification_type");
        if ("new_matches".equals(notificationType)) {
            _fragmentManager.switchTo(MatchesFragment.class, null);
            navigationView.setCheckedItem(R.id.nav_matches);
            return;
        }
        _fragmentManager.switchTo(MainJobListSearchOnly.class, null);
        navigationView.setCheckedItem(R.id.nav_jobs);
        if ("timesheet".equals(notificationType)) {
            Intent intent = timeSheetIntent();
            intent.putExtra("time_sheet_id", getIntent().getStringExtra("time_sheet_id"));
            startActivity(intent);
        } else if ("show_link".equals(notificationType)) {
            // Opens the forwarded url with whatever app handles ACTION_VIEW.
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getIntent().getStringExtra("url"))));
        }
    }

    /**
     * TimeSheetActivity needs non-null extras; its fragment loads the sheet itself, so the sheet
     * passed here is null.
     */
    private Intent timeSheetIntent() {
        Intent intent = new Intent(this, TimeSheetActivity.class);
        // The cast picks one putExtra overload for the null literal, so the key is present with a
        // null value.
        intent.putExtra("time_sheet", (TimeSheet) null);
        return intent;
    }

    private boolean onDrawerItemSelected(MenuItem item) {
        // The drawer closes on every tap, before the switch runs.
        drawerLayout.closeDrawer(Gravity.START);
        // Returning true marks the item as checked in the drawer. The items that launch another
        // activity return false, so the screen shown here stays marked.
        switch (item.getItemId()) {
            case R.id.nav_jobs:
                _fragmentManager.switchTo(MainJobListSearchOnly.class, null);
                return true;
            case R.id.nav_alerts:
                _fragmentManager.switchTo(AlertsFragment.class, null);
                return true;
            case R.id.nav_matches:
                _fragmentManager.switchTo(MatchesFragment.class, null);
                return true;
            case R.id.nav_profile:
                _fragmentManager.switchTo(SettingsFragment.class, null);
                return true;
            case R.id.nav_settings:
                // Its result comes back through onActivityResult with SETTINGS_REQUEST_CODE.
                startActivityForResult(new Intent(this, SettingsActivity.class), SETTINGS_REQUEST_CODE);
                return false;
            case R.id.nav_timesheet:
                startActivity(timeSheetIntent());
                return false;
            default:
                // Social media links carry their ACTION_VIEW intent.
                if (item.getIntent() != null) {
                    startActivity(item.getIntent());
                    return true;
                }
                return false;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled settings screen leaves the shown list as it is.
        if (requestCode == SETTINGS_REQUEST_CODE && resultCode == RESULT_OK) {
            reloadShownList();
        }
    }

    /**
     * Detaching and attaching the shown fragment rebuilds its view, which loads its list again.
     * Two transactions: in one, the detach and attach cancel out and the view stays.
     */
    private void reloadShownList() {
        // Looks up whatever fragment currently fills main_container, so this reloads whichever
        // screen is shown, not only the job list.
        Fragment shown = _fragmentManager.getFragmentManager().findFragmentById(R.id.main_container);
        if (shown != null) {
            // commitNow runs each transaction at once, so the detach has finished before the
            // attach begins.
            _fragmentManager.getFragmentManager().beginTransaction().detach(shown).commitNow();
            _fragmentManager.getFragmentManager().beginTransaction().attach(shown).commitNow();
        }
    }

    private void refreshMatchCounter() {
        // The user is read on the calling thread before the task starts. The network calls run on
        // a background thread, and onPostExecute applies the count on the UI thread.
        User user = AppController.getInstance().getDBAccess().getUser();
        new AsyncTask<Void, Void, Integer>() {
            @Override
            protected Integer doInBackground(Void... voids) {
                // getMatches is called for its effect, then getMatchCount supplies the number that
                // is handed to updateDrawerMatchCounter.
                APIConnections.getMatches(user);
                return APIConnections.getMatchCount();
            }

            @Override
            protected void onPostExecute(Integer count) {
                updateDrawerMatchCounter(count);
            }
        }.execute();
    }

    /**
     * Called by the shown fragment. showLogo false clears the logo, and the title text is set even
     * when showTitle hides it.
     */
    public void setToolbar(boolean showLogo, boolean showTitle, String title) {
        toolbar.setLogo(showLogo ? ContextCompat.getDrawable(this, R.drawable.main_logo) : null);
        getSupportActionBar().setDisplayShowTitleEnabled(showTitle);
        getSupportActionBar().setTitle(title);
    }

    /**
     * A positive count uses the formatted matches title with the number as text; for example, 5
     * passes "5". Zero or a negative count restores the plain title.
     */
    public void updateDrawerMatchCounter(int count) {
        MenuItem item = navigationView.getMenu().findItem(R.id.nav_matches);
        if (count > 0) {
            item.setTitle(getString(R.string.main_nav_matches_count, String.valueOf(count)));
        } else {
            item.setTitle(R.string.main_nav_matches);
        }
    }

    private void refreshHeader() {
        User user = AppController.getInstance().getDBAccess().getUser();
        // Builds the name from whichever parts are present. First "X" and last "Y" give "X Y";
        // only a last name gives "Y" after trim; neither gives an empty string.
        String name = "";
        if (user.firstName != null) {
            name = user.firstName;
        }
        if (user.lastName != null) {
            name = (name + " " + user.lastName).trim();
        }
        tvName.setText(name);
        // photo holds a URI string, and its path part is decoded as a local file. A null photo
        // leaves the previous image in place.
        if (user.photo != null) {
            ivPhoto.setImageBitmap(BitmapFactory.decodeFile(Uri.parse(user.photo).getPath()));
        }
        if (clientDashboard != null) {
            tvCompany.setText(clientDashboard.getCompanyName());
            tvCompany.setVisibility(View.VISIBLE);
        } else {
            tvCompany.setVisibility(View.GONE);
        }
    }

    @Override
    public void onUpdateProfilePhoto() {
        refreshHeader();
    }

    @Override
    public void onUpdateProfileDetails() {
        refreshHeader();
    }

    @Override
    public void onShowSocialMediaLoading() {
        pbSocialMedia.setVisibility(View.VISIBLE);
    }

    @Override
    public void onHideSocialMediaLoading() {
        pbSocialMedia.setVisibility(View.GONE);
    }

    @Override
    public void onGetSocialMedia(List<SocialMedia> socialMediaList) {
        // Adds a Follow us submenu with one item per link. Each item carries its ACTION_VIEW
        // intent, which the default branch of onDrawerItemSelected starts.
        SubMenu subMenu = navigationView.getMenu().addSubMenu(R.string.main_nav_follow_us);
        for (SocialMedia socialMedia : socialMediaList) {
            subMenu.add(socialMedia.getName())
                    .setIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(socialMedia.getUrl())));
        }
    }

    @Override
    public void onSocialMediaError(String message) {
        // String.valueOf turns a null message into the text "null", so the toast is never given
        // null.
        Toast.makeText(this, String.valueOf(message), Toast.LENGTH_LONG).show();
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open drawer. Only when the drawer is closed does back reach the
        // activity's default handling.
        if (drawerLayout.isDrawerOpen(Gravity.START)) {
            drawerLayout.closeDrawer(Gravity.START);
        } else {
            super.onBackPressed();
        }
    }
}

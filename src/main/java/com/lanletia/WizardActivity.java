/*
 * Runs the first-launch setup: a three-page intro pager, then an office lookup and creation of the
 * user, after which the main screen opens. Either navigation button ends the intro by calling
 * initLocationSelection, which fetches office contacts in the background and hands them to
 * initSelectLocations. Several contacts open NearestOfficeActivity. One contact or none lead to
 * initialUserCreation, which sends a request only if no user is stored. On success the
 * first-launch preference becomes "false", which SplashActivity reads on later launches. On
 * failure, preferences and the stored user are cleared and the activity closes.
 */
package com.lanletia;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.lanletia.database.DBAccess;
import com.lanletia.fragments.NearestOfficeActivity;
import com.lanletia.fragments.WizardFragment;
import com.lanletia.helpers.Commons;
import com.lanletia.helpers.PreferenceHelper;
import com.lanletia.models.Company;
import com.lanletia.models.Contact;
import com.lanletia.models.User;
import com.lanletia.network.APIConnections;
import com.lanletia.presenter.CreateUserPresenter;

import java.util.ArrayList;
import java.util.List;

public class WizardActivity extends AppCompatActivity {

    /**
     * Supplies a fixed set of pages, each a WizardFragment built from its position, with no
     * titles.
     */
    public class WizardPagerAdapter extends FragmentPagerAdapter {

        public WizardPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return WizardFragment.newInstance(position);
        }

        @Override
        public int getCount() {
            // The page count is fixed at 3. The "done" label checks in this file test position 2
            // directly, so they must change together with this count.
            return 3;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return null;
        }
    }

    private PreferenceHelper pref;
    private ViewPager pager;
    private WizardPagerAdapter wizardPagerAdapter;
    private TextView previousButton;
    private TextView nextButton;
    private TextView navigator;
    /**
     * Set to 0 so the pager opens on its first page, and changed afterwards only through
     * setCurrentSlidePosition. setNavigator reads the pager's own position instead.
     */
    private int currentItem;
    private String FIRST_LAUNCH;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wizard);
        pref = PreferenceHelper.getInstance(this);
        // The same key string that SplashActivity builds, so both read and write one preference.
        FIRST_LAUNCH = "ameri" + getString(R.string.prefs_key_first_launch);
        currentItem = 0;
        pager = findViewById(R.id.activity_wizard_universal_pager);
        previousButton = findViewById(R.id.activity_wizard_universal_previous);
        nextButton = findViewById(R.id.activity_wizard_universal_next);
        navigator = findViewById(R.id.activity_wizard_universal_possition);

        wizardPagerAdapter = new WizardPagerAdapter(getSupportFragmentManager());

        pager.setAdapter(wizardPagerAdapter);

        pager.setCurrentItem(currentItem);
        nextButton.setText(getString(R.string.next));

        Window window = getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.setStatusBarColor(getResources().getColor(R.color.primary_dark));
        previousButton.setTextColor(getResources().getColor(R.color.accent));
        nextButton.setTextColor(getResources().getColor(R.color.accent));

        // Draws the dot row once for the starting page, before any scroll event.
        setNavigator();

        pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Position 2 is the last of the three pages, where the button reads "done".
                if (position == 2){
                    nextButton.setText(getString(R.string.done));
                }else {
                    nextButton.setText(getString(R.string.next));
                }
            }

            @Override
            public void onPageScrollStateChanged(int position) {
                // Refreshes the dots whenever the scroll state changes, so swipes update them as
                // well as button taps.
                setNavigator();
            }
        });

        previousButton.setOnClickListener(v -> {
            // Disabled so that repeated taps cannot start a second lookup. This button skips the
            // rest of the intro and goes straight to location selection.
            previousButton.setEnabled(false);
            initLocationSelection();
        });

        nextButton.setOnClickListener(v -> {
            // On pages 0 and 1 the button moves forward one page. For example, from page 1 it
            // moves to page 2 and shows "done". On page 2 it disables itself and starts location
            // selection.
            if (pager.getCurrentItem() != pager.getAdapter().getCount() - 1) {
                pager.setCurrentItem(pager.getCurrentItem() + 1);
                if (pager.getCurrentItem() == 2){
                    nextButton.setText(getString(R.string.done));
                }else {
                    nextButton.setText(getString(R.string.next));
                }
            } else {
                nextButton.setEnabled(false);
                initLocationSelection();
            }
            setNavigator();
        });

    }

    private void openMainAct() {
        // Storing "false" makes SplashActivity open MainActivity directly on the next launch.
        PreferenceHelper.getInstance(this).save(FIRST_LAUNCH, "false");
        startActivity(new Intent(this, MainActivity.class));
        finish();
    }

    private void initLocationSelection() {
        new AsyncTask<Void, Void, List<Contact>>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                // The dialog is shown on the UI thread before the background fetch and hidden
                // again in onPostExecute.
                Commons.showProgressDialog(WizardActivity.this, getString(R.string.please_wait));
            }

            @Override
            protected List<Contact> doInBackground(Void... voids) {
                List<Contact> contacts = new ArrayList<>();
                Company office = APIConnections.getOfficeLocation();
                // A null office yields an empty list, which initSelectLocations treats as having
                // no offices.
                if (office != null)
                    contacts.addAll(office.getContactList());

                return contacts;
            }

            @Override
            protected void onPostExecute(List<Contact> contacts) {
                super.onPostExecute(contacts);
                Commons.hideProgressDialog();
                initSelectLocations(contacts);
            }
        }.execute();
    }

    private void initSelectLocations(List<Contact> contacts) {

        // With more than one contact, the user picks an office in NearestOfficeActivity, flagged
        // with "is_from_main". This activity then finishes without creating a user.
        if (contacts.size() > 1) {
            Bundle bun = new Bundle();
            bun.putBoolean("is_from_main", true);
            Intent intent = new Intent(this, NearestOfficeActivity.class);
            intent.putExtras(bun);
            startActivity(intent);
            finish();
        } else {
            if (contacts.size() == 1) {
                pref.save("user_already_created", "true");
                boolean isAdded = false;
                DBAccess dbAccess = AppController.getInstance().getDBAccess();
                // Previously stored contacts are deleted first, so at most this one office is
                // stored afterwards.
                dbAccess.deleteContacts();
                for (Contact c : contacts) {
                    // The website URL is saved even when the contact is not a corporate office.
                    pref.save("SELECTED_OFFICE_WEBSITE_URL", c.getWebsiteUrl());
                    // Only a contact whose isCorporateOffice equals 1 is stored and has its id
                    // passed on. Otherwise isAdded stays false and the user is created with an
                    // empty office id.
                    if (c.getIsCorporateOffice() == 1) {
                        isAdded = true;
                        dbAccess.storeContacts(c);
                        pref.save("selected_nearest_office", c.getId());
                        pref.save("state_office", c.getState());
                        pref.save("selected_office_phone", c.getPhone());
                        pref.save("selected_office_email", c.getEmail());
                        initialUserCreation(c.getId());
                        break;
                    }
                }
                if (!isAdded)
                    initialUserCreation("");

            } else {
                // With no contacts at all, the user is created with an empty office id.
                pref.save("user_already_created", "true");
                initialUserCreation("");
            }
        }

    }

    private void initialUserCreation(String selectedOfficeId) {
        // When a user is already stored, no request is made and nothing further happens here.
        if (AppController.getInstance().getDBAccess().isUserEmpty()) {
            Commons.showProgressDialog(this, getString(R.string.please_wait));
            new CreateUserPresenter(this, selectedOfficeId, new CreateUserPresenter.OnCreateUserListener() {
                @Override
                public void onSuccessCreateUser() {
                    Commons.hideProgressDialog();
                    // Reads the user id from preferences after creation succeeds. SplashActivity
                    // checks this same key to decide whether to wipe the stored state.
                    String userId = pref.getString("com.lanletia.helpers.USER_ID.ameri");

                    System.out.println("USER CREATED: " + userId);

                    // Stores a local user that holds only the id, with an empty name, email and
                    // phone. SplashActivity fetches the dashboard only for a non-empty email, so
                    // this user skips that step.
                    User user = new User();
                    user.setFirstName("");
                    user.setLastName("");
                    user.setEmail("");
                    user.setPhone("");
                    user.setUserID(userId);

                    AppController.getInstance().getDBAccess().storeUser(user);

                    openMainAct();
                }

                @Override
                public void onFailedCreateUser(String error) {
                    Commons.hideProgressDialog();
                    MaterialAlertDialogBuilder b = new MaterialAlertDialogBuilder(WizardActivity.this);
                    // The dialog cannot be dismissed any other way, so the user must press OK.
                    // That clears preferences and the stored user, then finishes the activity.
                    b.setCancelable(false);
                    b.setTitle("Error");
                    b.setMessage(error);
                    b.setPositiveButton(android.R.string.ok, (dialogInterface, i) -> {
                        pref.clearPrefs();
                        AppController.getInstance().getDBAccess().clearUser();
                        finish();
                    });
                    b.show();
                }
            });
        }

    }

    public void setNavigator() {
        String navigationTmp = "";
        // Builds one marker per page, each followed by two spaces, with the filled marker on the
        // pager's current page. For example, on page 1 of 3 it reads empty, full, empty.
        for (int i = 0; i < wizardPagerAdapter.getCount(); i++) {
            if (i == pager.getCurrentItem()) {
                navigationTmp += getString(R.string.material_icon_point_full) + "  ";
            } else {
                navigationTmp += getString(R.string.material_icon_point_empty) + "  ";
            }
        }

        navigator.setText(navigationTmp);
    }

    /**
     * Changes only the stored field. It does not move the pager.
     */
    public void setCurrentSlidePosition(int currentSlidePosition) {
        this.currentItem = currentSlidePosition;
    }

    public int getCurrentSlidePosition() {
        return this.currentItem;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }
}

/*
 * Shows the splash screen while a fixed chain of startup calls runs one after another, then opens
 * either the setup wizard or the main screen. Each step starts the next from its callback or from
 * onPostExecute, in this order: Firebase token, client dashboard, refer-a-friend config (only with
 * a network), apply-now message config, office location, Twilio number with app settings, and
 * finally redirectToMain. Every shown callback moves on whether its step succeeds or fails. The
 * dashboard result and the first-launch flag read in onCreate wait in fields until the delayed
 * redirect uses them.
 */
package com.lanletia;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;

import com.google.firebase.iid.FirebaseInstanceId;
import com.lanletia.helpers.BasicUtils;
import com.lanletia.helpers.Commons;
import com.lanletia.helpers.PreferenceHelper;
import com.lanletia.models.AppSettingsResponse;
import com.lanletia.models.ClientDashboard;
import com.lanletia.models.User;
import com.lanletia.network.APIConnections;
import com.lanletia.network.Consts;
import com.lanletia.presenter.AppSettingsPresenter;
import com.lanletia.presenter.ClientDashboardPresenter;
import com.yariksoffice.lingver.Lingver;

import java.text.ParseException;
import java.util.Timer;
import java.util.TimerTask;

public class SplashActivity extends AppCompatActivity {

    /**
     * Preference key built the same way in WizardActivity, which sets it to "false" once setup
     * completes.
     */
    private String FIRST_LAUNCH;
    /**
     * Value stored under FIRST_LAUNCH. It is null when never stored, and redirectToMain forces it
     * to "true" when no user id is stored.
     */
    private String isFirstLaunch;
    /**
     * Extras of the launching intent. They are passed on to MainActivity only when they contain a
     * "notification_type" key.
     */
    private Bundle notifBundle;
    /**
     * Set by the dashboard success callback and left null on failure or when offline.
     * redirectToMain attaches it to the MainActivity intent only when it is set.
     */
    private ClientDashboard clientDashboard;

    /**
     * Holds the delayed redirect that redirectToMain schedules.
     */
    TimerTask task;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        try {
            // A ParseException is only printed, so startup continues.
            Commons.timeZoneTester();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        notifBundle = getIntent().getExtras();
        Consts.NEW_APP_LAUNCH = true;
        Log.d("splash_act", "LANGUAGE = " + Lingver.getInstance().getLanguage());
        FIRST_LAUNCH = "ameri" + getString(R.string.prefs_key_first_launch);
        // Read before the startup chain begins, so redirectToMain sees this value unless it
        // overrides it.
        isFirstLaunch = PreferenceHelper.getInstance(SplashActivity.this).getString(FIRST_LAUNCH);
        // Starts the startup chain. Each step calls the next one when it completes.
        getFreshFbToken();
        // Let the window draw the system bar backgrounds instead of a translucent status bar
        if (BasicUtils.checkIfLollipopOrLater()) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            BasicUtils.systemBarLollipop(this);
        } else {
            // Both branches apply the same system bar setup. Only the Lollipop-or-later branch
            // also changes the window flags.
            BasicUtils.systemBarLollipop(this);
        }
    }

    private void getClientDashboard() {
        User user = AppController.getInstance().getDBAccess().getUser();
        // Only a stored user with a non-empty email gets its dashboard fetched. Otherwise the
        // chain skips straight to the config step. All three callbacks also continue the chain, so
        // a failed or offline request only leaves clientDashboard null.
        if (user != null && user.getEmail() != null && !user.getEmail().isEmpty()) {
            new ClientDashboardPresenter(this, user.getEmail(), new ClientDashboardPresenter.OnGetClientDashboardListener() {
                @Override
                public void onSuccessGetClientDashboard(ClientDashboard response) {
                    if (response != null) {
                        clientDashboard = response;
                        Log.d("splash_act", "Success get client dashboard = " + response.getCompanyName());
                    } else
                        Log.d("splash_act", "Success get client dashboard = null");
                    getReferIntroConfig();
                }

                @Override
                public void onFailedGetClientDashboard(String err) {
                    Log.d("splash_act", err);
                    getReferIntroConfig();
                }

                @Override
                public void onNoInternetConnection() {
                    getReferIntroConfig();
                }
            });
        } else {
            getReferIntroConfig();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        AppController.activityResumed();
    }

    private void checkIfNearestOfficeIsShown() {
        // The result of getOfficeLocation is dropped here. Only its completion matters, because
        // that is what moves the chain on to getTwilioNumber.
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... voids) {
                APIConnections.getOfficeLocation();
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                getTwilioNumber();
            }
        }.execute();
    }

    private void redirectToMain() {
        PreferenceHelper pref = PreferenceHelper.getInstance(this);
        String userId = pref.getString("com.lanletia.helpers.USER_ID.ameri");
        // The state is wiped when a first-launch value was ever stored but no user id is. For
        // example, isFirstLaunch "false" with userId "" clears preferences and the local user, and
        // sets the flag to "true" so the wizard opens.
        if (
                isFirstLaunch != null &&
                        ((userId == null || userId.isEmpty()))
        ) {
            pref.clearPrefs();
            AppController.getInstance().getDBAccess().clearUser();
            isFirstLaunch = "true";
        }

        Timer timer = new Timer();
        task = new TimerTask() {
            public void run() {
                // Runs on the Timer's background thread after the delay, not on the UI thread.
                // The task runs once, so its Timer's thread ends with it.
                timer.cancel();
                // A null flag or "true" opens WizardActivity. Any other value, such as "false",
                // opens MainActivity.
                if (isFirstLaunch != null) {
                    if (isFirstLaunch.equals("true")) {
                        Intent intent = new Intent(SplashActivity.this, WizardActivity.class);
                        SplashActivity.this.startActivity(intent);
                        SplashActivity.this.finish();
                    } else {
                        Bundle bun = new Bundle();
                        Intent intent = new Intent(SplashActivity.this, MainActivity.class);
                        // Notification extras are forwarded only when they carry
                        // "notification_type". Other launch extras are dropped.
                        if (notifBundle != null) {
                            if (notifBundle.containsKey("notification_type"))
                                intent.putExtras(notifBundle);
                        }
                        intent.putExtras(bun);
                        if (clientDashboard != null)
                            intent.putExtra("client_dashboard", clientDashboard);
                        SplashActivity.this.startActivity(intent);
                        SplashActivity.this.finish();
                    }
                } else {
                    Intent intent = new Intent(SplashActivity.this, WizardActivity.class);
                    SplashActivity.this.startActivity(intent);
                    SplashActivity.this.finish();
                }
            }
        };

        // The redirect runs once, 1000 ms after the last startup step reports back.
        timer.schedule(task, 1000);

    }

    private void getTwilioNumber() {
        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... voids) {
                return APIConnections.getTwilioNumber();
            }

            @Override
            protected void onPostExecute(String number) {
                // The number is saved under "twilio_number" before app settings load. The redirect
                // follows either outcome of the settings request.
                PreferenceHelper.getInstance(SplashActivity.this).save("twilio_number", number);
                new AppSettingsPresenter(SplashActivity.this, new AppSettingsPresenter.OnGetAppSettingsListener() {
                    @Override
                    public void onSuccessGetAppSettings(AppSettingsResponse r) {
                        redirectToMain();
                    }

                    @Override
                    public void onFailedGetAppSettings(String err) {
                        redirectToMain();
                    }
                });

            }
        }.execute();
    }

    private void getApplyNowMsgConfig() {
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... voids) {
                APIConnections.getApplyNowMessageConfig();
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                checkIfNearestOfficeIsShown();
            }
        }.execute();
    }

    private void getReferIntroConfig() {
        // When offline, the refer-a-friend config request is skipped and the chain goes straight
        // on.
        if (BasicUtils.isNetworkAvailable(this)) {

            new AsyncTask<Void, Void, Void>() {
                @Override
                protected Void doInBackground(Void... voids) {
                    APIConnections.getApplyNowReferAFriendConfig(SplashActivity.this);
                    return null;
                }

                @Override
                protected void onPostExecute(Void v) {
                    initApp();
                }
            }.execute();
        } else {
            initApp();
        }
    }

    private void getFreshFbToken() {
        FirebaseInstanceId.getInstance().getInstanceId()
                .addOnSuccessListener(instanceIdResult -> {
                    // getting new token
                    String newToken = instanceIdResult.getToken();
                    PreferenceHelper.getInstance(SplashActivity.this).save("com.lanletia.helpers.FIREBASE_TOKEN.ameri", newToken);
                    getClientDashboard();
                })
                // Without a fresh token the chain goes on with the one stored before.
                .addOnFailureListener(e -> getClientDashboard());
    }

    /**
     * Only forwards to getApplyNowMsgConfig, which continues the chain.
     */
    private void initApp() {
        getApplyNowMsgConfig();
    }
}

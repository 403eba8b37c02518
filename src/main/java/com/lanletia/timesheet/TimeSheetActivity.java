/*
 * Hosts the timesheet screens in one activity. On create it reads the timesheet from the intent,
 * builds a fragment switcher over the content frame, and asks the profile presenter whether the
 * user's email is verified before showing the first timesheet fragment. Public methods and the
 * static instance let other code get device coordinates, show dialogs and subscribe to a
 * once-a-minute tick. Back presses are routed by the current fragment's tag rather than a back
 * stack. Location permission is only requested after refreshCompanyTimeSheetInfo finds a location
 * that needs geofencing, and a denial closes the activity.
 */
package com.lanletia.timesheet;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.provider.Settings;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import androidx.transition.Transition;
import androidx.transition.TransitionInflater;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.lanletia.R;
import com.lanletia.helpers.Commons;
import com.lanletia.models.EmailVerified;
import com.lanletia.models.GetTimeSheetData;
import com.lanletia.models.TimeSheet;
import com.lanletia.models.TimeSheetCompanyLocation;
import com.lanletia.presenter.ProfileInfoPresenter;

public class TimeSheetActivity extends AppCompatActivity {

    /**
     * Assigned in the constructor, so getInstance returns the most recently constructed activity.
     */
    public static TimeSheetActivity _instance;
    /**
     * Replaced on every onCreate; onBackPressed and the email check both drive navigation through
     * it.
     */
    public static TimeSheetFragManager _fragmentManager;
    public TimeSheet timeSheet;
    /**
     * Handed to TimeRecordsFragment under "time_sheet_data" when backing out of the submission or
     * time card screen; nothing in this class assigns it.
     */
    public GetTimeSheetData currentTsData;
    /**
     * Forwarded to TimeSheetFragment as "time_sheet_id" once the email check passes, only when
     * non-empty.
     */
    private String timeSheetIdFromNotification;

    /**
     * Matched in onRequestPermissionsResult to recognise the location request.
     */
    private final int ACCESS_LOCATION_CODE = 100;

    private FusedLocationProviderClient mFusedLocationClient;
    private BroadcastReceiver timeReceiver;
    private OnTimeChangeListener onTimeChangeListener;

    /**
     * Decides whether back from TimeRecordsFragment returns to ArchiveFragment or to
     * TimeSheetFragment.
     */
    public boolean isFromArchive = false;
    /**
     * Only ever set to true here, never reset.
     */
    public boolean isRequiredGeoFencing = false;

    public interface OnTimeChangeListener {
        void onTimeChanged();
    }

    public static TimeSheetActivity getInstance() {
        return _instance;
    }

    public TimeSheetActivity() {
        _instance = this;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_time_sheet);
        mFusedLocationClient = LocationServices.getFusedLocationProviderClient(this);

        // The intent must carry extras with a "time_sheet" entry; getExtras() returning null would
        // throw here.
        timeSheet = (TimeSheet) getIntent().getExtras().getSerializable("time_sheet");
        timeSheetIdFromNotification = getIntent().getStringExtra("time_sheet_id");

        _fragmentManager = new TimeSheetFragManager(this, R.id.frame_content);

        // false means a successful check shows the first fragment instead of finishing.
        emailCheckerPresenter(false);

        initTimeBroadcastReceiver();
    }

    /**
     * Any single manager or user location with geofencing makes the flag true and triggers the
     * permission request. Because the flag is never cleared, a later call whose lists have no
     * geofenced locations still leaves it true. Both lists must be non-null.
     */
    public void refreshCompanyTimeSheetInfo() {
        for (TimeSheetCompanyLocation tscl : timeSheet.getTimesheetManagerAt()) {
            if (tscl.isRequiredGeoFencing()) {
                isRequiredGeoFencing = true;
            }
        }

        for (TimeSheetCompanyLocation tscl : timeSheet.getTimeSheetUserAt()) {
            if (tscl.isRequiredGeoFencing()) {
                isRequiredGeoFencing = true;
            }
        }

        if (isRequiredGeoFencing) {
            initLocationPermission();
        }
    }

    /**
     * Only one listener is held; each call replaces the previous one, and null stops
     * notifications.
     */
    public void setTimeListenerBroadcastReceiver(OnTimeChangeListener onTimeChangeListener){
        this.onTimeChangeListener = onTimeChangeListener;
    }

    /**
     * ACTION_TIME_TICK is sent by the system once a minute and only reaches receivers registered
     * in code, which is why it is not declared elsewhere.
     */
    private void initTimeBroadcastReceiver() {
        IntentFilter intentFilter = new IntentFilter(Intent.ACTION_TIME_TICK);

        timeReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                Log.d("asdff", "TICK TOCK!");

                if (onTimeChangeListener != null) {
                    onTimeChangeListener.onTimeChanged();
                }
            }
        };

        // Registered from onCreate, so ticks keep arriving while the activity is stopped until
        // onDestroy unregisters it.
        registerReceiver(timeReceiver, intentFilter);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (timeReceiver != null) {
            unregisterReceiver(timeReceiver);
        }
    }

    /**
     * Uses fragment.getContext(), so the fragment must already be attached.
     */
    public void initTransition(Fragment fragment) {
        TransitionInflater inflater = TransitionInflater.from(fragment.getContext());
        Transition enter = inflater.inflateTransition(R.transition.slide_in_right);
        Transition exit = inflater.inflateTransition(R.transition.slide_out_right);

        fragment.setEnterTransition(enter);
        fragment.setExitTransition(exit);
    }

    public void showMsgDialog(String msg) {
        Commons.displayAlertDialog(this, " ", msg, true, () -> {

        });
    }

    public void showNoClockOutDialog(String msg) {
        Commons.getTimesheetNoClockOut(this, msg);
    }

    public void showMaterialDialog(String msg) {
        Commons.displayMaterialAlertDialog(this, "", msg, true, () -> {
        });
    }

    /**
     * Tags are full class names because switchTo keys by getName(). Submission and time card go
     * back to records with currentTsData, new and archive go to the timesheet list, and records go
     * to archive or the list depending on isFromArchive. Anything else, including
     * TimeSheetFragment itself, takes the default back, which closes the activity.
     */
    @Override
    public void onBackPressed() {
        if (_fragmentManager.getCurrentFragment() != null) {
            switch (_fragmentManager.getCurrentFragment()) {
                case "com.lanletia.timesheet.TimeSheetSubmissionFragment":
                case "com.lanletia.timesheet.TimeCardFragment":
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("time_sheet_data", currentTsData);
                    _fragmentManager.switchTo(TimeRecordsFragment.class, bundle);
                    break;
                case "com.lanletia.timesheet.NewTimeSheetFragment":
                case "com.lanletia.timesheet.ArchiveFragment":
                    _fragmentManager.switchTo(TimeSheetFragment.class, null);
                    break;
                case "com.lanletia.timesheet.TimeRecordsFragment":
                    if (isFromArchive) {
                        Bundle newBundle = new Bundle();
                        newBundle.putSerializable("time_sheet_user", timeSheet);
                        _fragmentManager.switchTo(ArchiveFragment.class, newBundle);
                    } else {
                        _fragmentManager.switchTo(TimeSheetFragment.class, null);
                    }
                    break;
                default:
                    super.onBackPressed();
            }
        } else {
            super.onBackPressed();
        }
    }

    private void initLocationPermission() {
        String[] permissions = {
                Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION
        };

        // Requests only when neither permission is granted, so holding coarse alone skips the
        // prompt. Below Android M permissions come with installation and nothing is asked.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M &&
                checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(permissions, ACCESS_LOCATION_CODE);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (requestCode == ACCESS_LOCATION_CODE) {
            // Any denied entry finishes the activity. An empty grantResults, as when the prompt is
            // interrupted, passes the loop and leaves it open.
            for (int grantResult:grantResults) {
                if (grantResult != PackageManager.PERMISSION_GRANTED) {
                    finish();
                    return;
                }
            }
        }
    }

    /**
     * Three outcomes: geofencing required but neither GPS nor network provider on shows the
     * settings dialog and never calls the listener; geofencing not required answers (0.0, 0.0) at
     * once whatever the providers; otherwise one fused location fix is requested. The parameter
     * shadows the field of the same name.
     */
    public void getDeviceLongLat(boolean isRequiredGeoFencing, OnGetDeviceCurrentLocationListener listener) {
        boolean hasGPS;
        LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        hasGPS = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) || locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);

        if (!hasGPS && isRequiredGeoFencing) {
            dialogWithOpenIntent(getString(R.string.location_is_needed));
        } else if (!isRequiredGeoFencing) {
            listener.onGetDeviceCurrentLocationListener(0.0, 0.0);
        } else {
            getCurrentLocation(listener);
        }
    }

    /**
     * Confirming the dialog opens the system location settings screen; the caller must ask again
     * afterwards.
     */
    public void dialogWithOpenIntent(String msg) {
        Commons.displayAlertDialog(this, " ", msg, true, () -> {
            Intent open = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
            startActivity(open);
        });
    }

    public interface OnGetDeviceCurrentLocationListener {
        void onGetDeviceCurrentLocationListener(Double latitude,Double longitude);
    }

    private void getCurrentLocation(OnGetDeviceCurrentLocationListener listener) {
        Commons.showProgressDialog(this, getString(R.string.please_wait));

        // High accuracy with zero intervals asks for a fix as soon as possible, and one update
        // makes the request end after the first result, so the callback fires at most once.
        LocationRequest locationRequest = new LocationRequest();
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        locationRequest.setInterval(0);
        locationRequest.setFastestInterval(0);
        locationRequest.setNumUpdates(1);

        // If neither location permission is held, this hides the spinner and returns without
        // requesting, and the listener is never called.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            Commons.hideProgressDialog();
            return;
        }

        LocationCallback locationCallBack = new LocationCallback() {
            @Override
            public void onLocationResult(LocationResult locationResult) {
                super.onLocationResult(locationResult);
                // The spinner shown at the start is hidden before the listener runs.
                Commons.hideProgressDialog();
                Double latitude = locationResult.getLastLocation().getLatitude();
                Double longitude = locationResult.getLastLocation().getLongitude();

                listener.onGetDeviceCurrentLocationListener(latitude, longitude);
            }
        };
        // Looper.myLooper() delivers the callback on the calling thread, so this must be called
        // from a thread with a looper such as the main thread.
        mFusedLocationClient.requestLocationUpdates(locationRequest,locationCallBack, Looper.myLooper());
    }

    /**
     * With sendEmail true, success just finishes the activity; with false it either prompts for
     * verification or opens the first fragment. The isFinishing checks skip dialog and fragment
     * work once the activity is closing.
     */
    private void emailCheckerPresenter(boolean sendEmail) {
        Commons.showProgressDialog(this, getString(R.string.please_wait));
        ProfileInfoPresenter profileInfoPresenter = new ProfileInfoPresenter(this);

        profileInfoPresenter.emailVerificationChecker(sendEmail, new ProfileInfoPresenter.OnEmailVerificationCheckerListener() {
            @Override
            public void onSuccessCheckingEmail(EmailVerified emailVerified) {
                if (!isFinishing()) {
                    Commons.hideProgressDialog();
                    if (sendEmail) {
                        finish();
                    } else {
                        if (!emailVerified.getVerified()) {
                            showEmailVerificationDialog();
                        } else {
                            Bundle bundle = null;
                            // A null bundle lets switchTo leave any existing arguments untouched.
                            if (timeSheetIdFromNotification != null && !timeSheetIdFromNotification.isEmpty()) {
                                bundle = new Bundle();
                                bundle.putString("time_sheet_id", timeSheetIdFromNotification);
                            }
                            _fragmentManager.switchTo(TimeSheetFragment.class, bundle);
                        }
                    }
                }
            }

            @Override
            public void onFailedCheckingEmail(String msg) {
                if (!isFinishing()) {
                    Commons.hideProgressDialog();
                    showMsgDialog(msg);
                }
            }
        });
    }

    /**
     * Confirming reruns the check with sendEmail true, which ends in finish() on success.
     */
    public void showEmailVerificationDialog() {
        Commons.displayAlertDialog(this, " ", getString(R.string.you_need_to_verify_your_email_before_you_can_use_timesheet), true, () -> {
            emailCheckerPresenter(true);
        });
    }
}

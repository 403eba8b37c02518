/*
 * Shows the signed-in user's profile and lets them edit it, resend the email verification, and
 * choose nearest-office job filtering. onCreate loads the stored user, wires the views in init,
 * and then fetches the profile field definitions. Those definitions feed the edit dialog and the
 * initial load of extra profile data, which is shown in a list ordered by the field definitions.
 * Saving the dialog sends the edited user and answers to the backend, then updates the views, the
 * local database and the list. If the backend does not know the user ID, it creates the user and
 * retries the save. Leaving the screen returns RESULT_OK only when the nearest-office preference
 * or the chosen office changed.
 */
package com.lanletia.fragments;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lanletia.AppController;
import com.lanletia.MainActivity;
import com.lanletia.R;
import com.lanletia.adapters.OtherProfileDataAdapter;
import com.lanletia.helpers.Commons;
import com.lanletia.helpers.EditProfileDialog;
import com.lanletia.helpers.PreferenceHelper;
import com.lanletia.models.Contact;
import com.lanletia.models.EmailVerified;
import com.lanletia.models.ProfileSettingsField;
import com.lanletia.models.User;
import com.lanletia.network.APIConnections;
import com.lanletia.presenter.CreateUserPresenter;
import com.lanletia.presenter.ProfileInfoPresenter;
import com.lanletia.presenter.ProfileSettingsPresenter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class SettingsActivity extends AppCompatActivity implements View.OnClickListener {

    //region Variable
    private String mCurrentPhotoPath;
    /**
     * Neither of these two request codes is read anywhere in this class; only
     * CHANGED_NEAREST_OFFICE is matched in onActivityResult.
     */
    final int REQUEST_IMAGE_CAPTURE = 1;
    final int REQUEST_PERMISSION_CAMERA = 2;
    private ImageView ivBack;
    private Button btnChangeNearestOffice;
    private User user;
    private AlertDialog editDialog;
    /**
     * Written by the update callback on the background thread and read afterwards in
     * onPostExecute; errorMsg below is paired with it.
     */
    private boolean success;
    private CheckBox cb;
    /**
     * Value of the "nearest_office" preference as it stood at the end of onCreate; onBackPressed
     * compares the current value against it to decide the result code.
     */
    private boolean previousCheckBoxState;
    private RelativeLayout rlOffice,rlState;
    /**
     * Set once NearestOfficeActivity returns RESULT_OK; it is not cleared again while this
     * activity lives.
     */
    private boolean hasChangedState;
    private String currentTempFile;
    private ProgressDialog pd;
    TextView ivProfEditBtn;
    private TextView tvResendEmail;
    private RecyclerView rvOtherData;
    /**
     * Profile answers keyed by field slug; merged from the user meta fetch and replaced wholesale
     * by the map the edit dialog returns on save.
     */
    private Map<String,String> answers = new HashMap<>();
    /**
     * The adapter holds this exact instance, so it is always changed in place (clear and putAll)
     * rather than reassigned.
     */
    private LinkedHashMap<String, String> profileMap = new LinkedHashMap<>();
    private TextView tvUserName, tvUserEmail, tvUserPhone;
    private OtherProfileDataAdapter adapter;
    boolean isEmailVerified=false;
    private List<ProfileSettingsField> listOfSettingsField;
    /**
     * Email as loaded in onCreate; it is not updated after a save, so every later save compares
     * against this original value.
     */
    private String currentEmail;
    private FrameLayout frameOnBoard;
    private PreferenceHelper pref;
    private boolean isVerified;
    private String errorMsg;
    private final int CHANGED_NEAREST_OFFICE = 1111;
    //endregion

    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);
        user = AppController.getInstance().getDBAccess().getUser();
        currentEmail= user.email;
        init();
        // false means load the profile data now without opening the edit dialog.
        callProfileSettingsPresenter(false);
        // Read after init, because init can write this preference back when it restores the
        // checkbox.
        previousCheckBoxState = pref.getBoolean("nearest_office");
    }

    @Override
    protected void onResume() {
        super.onResume();
        if(pref.contains("state_office")) {
            // The label includes the state office name saved under "state_office", refreshed on
            // each resume so a change made in NearestOfficeActivity shows on return.
            cb.setText(String.format(getString(R.string.show_job_state), pref.getString("state_office")));
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            if (requestCode == CHANGED_NEAREST_OFFICE) {
                hasChangedState = true;
            }
        }
    }
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.iv_profile_edit_btn) {
            callProfileSettingsPresenter(true);
        } else if (v.getId() == R.id.btn_office) {
            Intent intent = new Intent(SettingsActivity.this, NearestOfficeActivity.class);
            startActivityForResult(intent, CHANGED_NEAREST_OFFICE);
        }else if(v.getId() == R.id.tv_resend_email){
            callResendEmailVerification();
        }
        else if (v.getId() == R.id.iv_back) {
            onBackPressed();
        }
    }

    @Override
    public void onBackPressed() {
        boolean bNow = pref.getBoolean("nearest_office");
        // With no change, no result is set, so the caller gets the default RESULT_CANCELED.
        if (previousCheckBoxState != bNow || hasChangedState) {
            setResult(RESULT_OK);
        }
        super.onBackPressed();
    }

    private void callResendEmailVerification(){
        Commons.showProgressDialog(this, getString(R.string.please_wait));
        ProfileInfoPresenter profileInfoPresenter = new ProfileInfoPresenter(this);
        profileInfoPresenter.emailVerificationChecker(true, new ProfileInfoPresenter.OnEmailVerificationCheckerListener() {
            @Override
            public void onSuccessCheckingEmail(EmailVerified emailVerified) {
                // Guards against touching views or showing a dialog once the activity is
                // finishing.
                if(!isFinishing()) {
                    Commons.hideProgressDialog();
                    if (emailVerified.getVerified()) {
                        tvResendEmail.setText(getString(R.string.verified));
                        tvResendEmail.setEnabled(false);
                    } else {
                        // An unverified result means the verification email was requested again,
                        // so the user is told to check their inbox.
                        showMsgDialog(getString(R.string.please_check_your_email_for_our_message));
                    }
                }
            }

            @Override
            public void onFailedCheckingEmail(String message) {
                if(!isFinishing()) {
                    Commons.hideProgressDialog();
                    showMsgDialog(message);
                }
            }
        });
    }

    private void init(){
        // Preferences are obtained with the MainActivity instance as context, so that activity
        // must already exist.
        pref = PreferenceHelper.getInstance(MainActivity.getInstance());
        rvOtherData = findViewById(R.id.rv_other_data);
        adapter = new OtherProfileDataAdapter(profileMap);
        rvOtherData.setLayoutManager(new LinearLayoutManager(SettingsActivity.this));
        rvOtherData.setAdapter(adapter);
        ivProfEditBtn = findViewById(R.id.iv_profile_edit_btn);
        ivBack = findViewById(R.id.iv_back);
        btnChangeNearestOffice=findViewById(R.id.btn_office);
        cb=findViewById(R.id.cb_profile);
        ivBack.setOnClickListener(this);
        ivProfEditBtn.setOnClickListener(this);
        btnChangeNearestOffice.setOnClickListener(this);

        // The listener is attached before setChecked below, so restoring a saved true writes true
        // back again, leaving the stored value unchanged.
        cb.setOnCheckedChangeListener((buttonView, isChecked) -> pref.save("nearest_office",isChecked));
        if(pref.contains("nearest_office")){
            if(pref.getBoolean("nearest_office")){
                cb.setChecked(true);
            }
        }
        rlOffice=findViewById(R.id.rl_local);
        rlState=findViewById(R.id.rl_filter);
        setOfficeLocationCheckBoxVisibility();
        frameOnBoard = findViewById(R.id.frameOnboardOverlay);
        // The onboarding overlay appears until it is tapped once; the tap stores the flag, so
        // later visits hide it immediately.
        if(!pref.contains("hide_on_board_profile")){
            frameOnBoard.setOnClickListener(v -> {
                pref.save("hide_on_board_profile",true);
                frameOnBoard.setVisibility(View.GONE);
            });
        }else{
            frameOnBoard.setVisibility(View.GONE);
        }

        tvUserName = findViewById(R.id.tv_user_full_name);
        tvUserEmail = findViewById(R.id.tv_user_email);
        tvUserPhone = findViewById(R.id.tv_user_phone);
        tvResendEmail = findViewById(R.id.tv_resend_email);
        tvResendEmail.setOnClickListener(this);
    }

    void loadData() {
        if(user == null){
            tvUserName.setText(getString(R.string.enter_name));
            tvUserEmail.setText(getString(R.string.enter_e_mail_address));
            tvUserPhone.setText(getString(R.string.enter_phone));
        }
        else{
            System.out.println("USER IS NOT NULL");
            String userName = user.firstName + " " + user.lastName;
            String userEmail = user.email;
            String userPhone = user.phone;
            tvUserName.setText(userName);
            tvUserEmail.setText(userEmail);
            tvUserPhone.setText(userPhone);
            System.out.println("USERNAME: " + userName);
            // With empty first and last names the joined string is a single space, e.g. "" + " " +
            // "" gives " ", which gets the placeholder instead.
            if(userName.equals(" ")){
                tvUserName.setText(getString(R.string.enter_name));
            }
            if(userEmail.equals("")){
                tvUserEmail.setText(getString(R.string.enter_e_mail_address));
            }
            if(userPhone.equals("")){
                tvUserPhone.setText(getString(R.string.enter_phone));
            }
        }
    }

    /**
     * The dialog is rebuilt each time settings are fetched; its callback receives the edited user
     * and the full answer map, which replaces answers before the save starts.
     */
    private void initEditDialog(List<ProfileSettingsField> listOfSettingsField) {
        EditProfileDialog editProfileDialog = new EditProfileDialog();
        editDialog= editProfileDialog.EditProfileDialog(this, listOfSettingsField, answers, (user,answerMap) -> {
            showProgressDialog();
            answers = answerMap;
            updateUser(user);
        });
    }

    private void updateUser(User user) {
        // The API call is started from doInBackground, and onPostExecute then reads success and
        // errorMsg as set by the listener.
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                // Update profile to the backend
                APIConnections.updateUserApi(SettingsActivity.this, user, answers, new APIConnections.OnUpdateUserListener() {
                    @Override
                    public void onSuccessUpdateUser() {
                        success = true;
                    }

                    @Override
                    public void onFailedUpdateUser(String message) {
                        success = false;
                        errorMsg = message;
                    }
                });
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                if (success) {
                    hideProgressDialog();
                    // This compares against the email still on screen, so it must run before
                    // tvUserEmail is overwritten below; a changed email resets the verified state
                    // and re-enables the resend link.
                    if(!tvUserEmail.getText().toString().equals(user.getEmail())){
                        isEmailVerified=false;
                        tvResendEmail.setEnabled(true);
                        tvResendEmail.setText(getString(R.string.resend_verification_email));
                    }
                    tvUserName.setText(user.getFirstName() + " " + user.getLastName());
                    tvUserEmail.setText(user.getEmail());
                    tvUserPhone.setText(user.getPhone());
                    // Keeps the local database copy in step with what the backend accepted.
                    AppController.getInstance().getDBAccess().updateUser(user.userID, user.getFirstName(), user.getLastName(), user.getEmail(), user.getPhone());
                    // The list is rebuilt from the saved answers only, then reordered to match the
                    // field definitions and stripped of keys that have no matching field.
                    profileMap.clear();
                    for(String key:answers.keySet()){
                        profileMap.put(key,answers.get(key));
                    }
                    LinkedHashMap<String, String> newMap = arrangePosition(profileMap);
                    profileMap.clear();
                    profileMap.putAll(newMap);
                    adapter.notifyDataSetChanged();
                    // Keeps the resend link disabled when the email was already verified and has
                    // not changed.
                    if(isEmailVerified)
                        tvResendEmail.setEnabled(false);
                    tvResendEmail.setVisibility(View.VISIBLE);
                    String newEmail = tvUserEmail.getText().toString();
                    // After an email change, an existing client dashboard is dropped and
                    // MainActivity switches to the job search screen.
                    if(!currentEmail.equals(newEmail)) {
                        if(MainActivity.getInstance().clientDashboard!=null) {
                            MainActivity.getInstance().clientDashboard = null;
                            MainActivity._fragmentManager.switchTo(MainJobListSearchOnly.class, null);
                        }
                    }
                    Toast.makeText(MainActivity.getInstance(), getString(R.string.changes_saved_successfully), Toast.LENGTH_LONG).show();
                } else {
                    // if ID is not exist - call create user api - if success, get user id, store to the database then update user
                    // else show the error
                    if(errorMsg.equals("User ID is not exist.")){
                        callCreateUserApi(user);
                    }
                    else {
                        // Any other failure shows its message and the edit is not retried.
                        hideProgressDialog();
                        Toast.makeText(MainActivity.getInstance(), errorMsg, Toast.LENGTH_LONG).show();
                    }
                }
            }
        }.execute();
    }

    /**
     * Any dialog already showing is dismissed first, so pd refers to one dialog at a time; it
     * cannot be cancelled by the user and is built on the MainActivity context.
     */
    private void showProgressDialog() {
        if (pd != null && pd.isShowing())
            pd.dismiss();
        pd = new ProgressDialog(MainActivity.getInstance());
        pd.setCancelable(false);
        pd.setMessage("Updating profile...");
        pd.show();
    }

    private void hideProgressDialog() {
        if (pd != null && pd.isShowing())
            pd.dismiss();
    }

    /**
     * Office controls depend on how many offices the backend lists. With no offices or exactly
     * one, the office button, checkbox and both rows are hidden. With two or more, the office
     * button and office row are shown, and the checkbox and state row are also shown unless
     * "IS_SHOW_NEAREST_JOB" is stored as false.
     */
    private void setOfficeLocationCheckBoxVisibility() {
        showProgressDialog();
        new AsyncTask<Void, Void, List<Contact>>(){
            @Override
            protected List<Contact> doInBackground(Void... voids) {
                return APIConnections.getOfficeLocation().getContactList();
            }

            @Override
            protected void onPostExecute(List<Contact> contacts) {
                hideProgressDialog();
                // Because this branch requires at least one contact, the size <= 1 test below
                // matches exactly one office.
                if(contacts.size() > 0){
                    if(contacts.size() <= 1){
                        btnChangeNearestOffice.setVisibility(View.GONE);
                        cb.setVisibility(View.GONE);
                        rlOffice.setVisibility(View.GONE);
                        rlState.setVisibility(View.GONE);
                    }else{
                        if(pref.contains("IS_SHOW_NEAREST_JOB")) {
                            if(pref.getBoolean("IS_SHOW_NEAREST_JOB")){
                                cb.setVisibility(View.VISIBLE);
                                rlState.setVisibility(View.VISIBLE);
                            }else{
                                cb.setVisibility(View.GONE);
                                rlState.setVisibility(View.GONE);
                            }
                        }else{
                            cb.setVisibility(View.VISIBLE);
                            rlState.setVisibility(View.VISIBLE);
                        }
                        btnChangeNearestOffice.setVisibility(View.VISIBLE);
                        rlOffice.setVisibility(View.VISIBLE);
                    }
                }else{
                    btnChangeNearestOffice.setVisibility(View.GONE);
                    cb.setVisibility(View.GONE);
                    rlOffice.setVisibility(View.GONE);
                    rlState.setVisibility(View.GONE);
                }
            }
        }.execute();
    }

    private void initProfileDialog(boolean isShown) {
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... voids) {
                // A failed meta fetch still builds the dialog, using an empty answer map, so the
                // edit button keeps working.
                APIConnections.getUsersMeta(user, new APIConnections.OnGetUserMetaListener() {
                    @Override
                    public void onSuccessGetUserMeta(HashMap<String, String> listOfAnswers) {
                        callProfileSetting(isShown, listOfAnswers);
                    }

                    @Override
                    public void onFailedGetUserMeta() {
                        callProfileSetting(isShown, new HashMap<>());
                    }
                });
                return null;
            }
        }.execute();
    }

    private void callProfileSetting(boolean isShown, HashMap<String, String> listOfAnswers) {
        // Listener callbacks may arrive off the main thread, so the dialog work is posted to the
        // UI thread.
        runOnUiThread(() -> {
            // An empty result leaves the existing answers as they are, instead of adding nothing
            // on top of them.
            if(listOfAnswers.size() > 0){
                answers.putAll(listOfAnswers);
            }
            Commons.hideProgressDialog();
            // Settings may never have loaded, for example when the fetch failed; an empty list
            // still gives a dialog to build.
            if (listOfSettingsField == null) {
                listOfSettingsField = new ArrayList<>();
            }
            initEditDialog(listOfSettingsField);
            if (isShown) {
                editDialog.show();
            }
        });
    }

    /**
     * true opens the dialog once it is built (the edit button); false only prepares it and also
     * loads the profile data (the first load from onCreate).
     */
    private void callProfileSettingsPresenter(boolean isShown) {
        Commons.showProgressDialog(this, getString(R.string.please_wait));
        new ProfileSettingsPresenter(this, new ProfileSettingsPresenter.OnGetProfileSettingsListener() {
            @Override
            public void onSuccessGetProfileSettings(List<ProfileSettingsField> listOfProfileSettings) {
                listOfSettingsField =listOfProfileSettings;
                initProfileDialog(isShown);
                if(!isShown) {
                    profileDataPresenter();
                }
            }

            @Override
            public void onFailedGetProfileSettings(String message) {
                // On failure listOfSettingsField keeps its earlier value, null on the first load,
                // and the dialog is still prepared from whatever answers exist.
                Commons.hideProgressDialog();
                initProfileDialog(isShown);
                if(!isShown) {
                    profileDataPresenter();
                }
            }
        });
    }

    private void profileDataPresenter() {
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... voids) {
                APIConnections.getProfileData(SettingsActivity.this, user.getUserID(), new APIConnections.OnGetProfileDataListener() {
                    @Override
                    public void onSuccessGetProfileData(HashMap<String, String> otherProfileDataList, boolean isVerified) {
                        MainActivity.getInstance().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // The resend link is only shown when the user has an email; a
                                // verified flag marks it verified and disables it.
                                if (user != null && !user.getEmail().isEmpty()) {
                                    tvResendEmail.setVisibility(View.VISIBLE);
                                    if (isVerified) {
                                        isEmailVerified = true;
                                        tvResendEmail.setEnabled(false);
                                        tvResendEmail.setText(getString(R.string.verified));
                                    }
                                }
                                loadData();
                                // Fetched data is merged into the existing map and then reordered,
                                // so a key already present takes the fetched value.
                                profileMap.putAll(otherProfileDataList);
                                LinkedHashMap<String, String> newMap = arrangePosition(profileMap);
                                profileMap.clear();
                                profileMap.putAll(newMap);
                                adapter.notifyDataSetChanged();
                            }
                        });
                    }

                    @Override
                    public void onFailedGetProfileData(String message) {
                        MainActivity.getInstance().runOnUiThread(() -> {
                            loadData();
                            Toast.makeText(SettingsActivity.this, message, Toast.LENGTH_LONG).show();
                        });
                    }
                });
                return null;
            }
        }.execute();
    }

    /**
     * Builds a new map in the order of listOfSettingsField, keeping only keys that equal a field
     * slug. For example, fields [city, age] and data {age=30, zip=1, city=X} give {city=X,
     * age=30}; zip is dropped. Each field is checked against every key, so the cost is fields
     * times keys.
     */
    private LinkedHashMap<String, String> arrangePosition(LinkedHashMap<String, String> otherProfileData) {
        LinkedHashMap<String, String> sortedOtherProfileDataList = new LinkedHashMap<>();
        for(ProfileSettingsField profileSettingsField :listOfSettingsField){
            for(String slug : otherProfileData.keySet()){
                if (profileSettingsField.getSlug().equals(slug)) {
                    sortedOtherProfileDataList.put(profileSettingsField.getSlug(), otherProfileData.get(slug));
                }
            }
        }
        return sortedOtherProfileDataList;
    }

    private void callCreateUserApi(User user) {
        // An empty id is passed when no nearest office has been selected.
        String id = "";
        if(pref.contains("selected_nearest_office")){
            id = pref.getString("selected_nearest_office");
        }
        new CreateUserPresenter(this, id, new CreateUserPresenter.OnCreateUserListener() {
            @Override
            public void onSuccessCreateUser() {
                // The new ID is read from this preference key once creation succeeds, then the
                // local user record is replaced before the save is retried.
                String id = pref.getString("com.lanletia.helpers.USER_ID.ameri");
                user.setUserID(id);
                AppController.getInstance().getDBAccess().clearUser();
                AppController.getInstance().getDBAccess().storeUser(user);
                // Retries the whole save with the new ID; the progress dialog stays up until that
                // attempt finishes.
                updateUser(user);
            }
            @Override
            public void onFailedCreateUser(String message) {
                hideProgressDialog();
                Toast.makeText(SettingsActivity.this, message, Toast.LENGTH_LONG).show();
            }
        });
    }

    public void showMsgDialog(String msg) {
        // The title is empty and the confirm callback does nothing, so the dialog only shows the
        // message.
        Commons.displayAlertDialog(this, "", msg, true, () -> {
        });
    }
}

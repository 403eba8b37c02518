/*
 * Shows and edits the signed-in user's profile: name, email and phone in the header, extra profile
 * fields in a list, email-verification resend, a camera-taken profile photo and nearest-office
 * settings. onCreateView loads the locally stored user and wires the views in init. It then
 * fetches the profile field definitions, followed by the user's saved answers (to build the edit
 * dialog) and the profile data (to fill the list). profileMap is the adapter's backing map and is
 * always refilled in place. answers carries field values between the edit dialog, the update API
 * and the list. Saving goes through updateUser, which creates the user and retries when the server
 * reports an unknown user ID.
 */
package com.lanletia.fragments;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lanletia.AppController;
import com.lanletia.MainActivity;
import com.lanletia.R;
import com.lanletia.adapters.OtherProfileDataAdapter;
import com.lanletia.helpers.BasicUtils;
import com.lanletia.helpers.Commons;
import com.lanletia.helpers.EditProfileDialog;
import com.lanletia.helpers.ImageUtils;
import com.lanletia.helpers.PreferenceHelper;
import com.lanletia.models.Contact;
import com.lanletia.models.EmailVerified;
import com.lanletia.models.ProfileSettingsField;
import com.lanletia.models.User;
import com.lanletia.network.APIConnections;
import com.lanletia.presenter.CreateUserPresenter;
import com.lanletia.presenter.ProfileInfoPresenter;
import com.lanletia.presenter.ProfileSettingsPresenter;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class SettingsFragment extends Fragment implements View.OnClickListener {

    public static final String TAG = "com.lanletia.fragments.SettingsFragment_v1";

    private Button btnChangeNearestOffice;
    TextView ivProfEditBtn;
    private CheckBox cb;
    private PreferenceHelper pref;
    private AlertDialog editDialog;
    private RecyclerView rvOtherData;
    private String errorMsg;
    private TextView tvUserName, tvUserEmail, tvUserPhone, tvResendEmail;
    /**
     * Stored in the local database as the photo location. It holds the same path as
     * currentTempFile but with a "file:" prefix, while currentTempFile is the plain path handed to
     * the resizer.
     */
    private String mCurrentPhotoPath;
    private String currentTempFile;
    /**
     * Request code matched in onActivityResult to resize and save the captured photo.
     * REQUEST_PERMISSION_CAMERA is matched in onRequestPermissionsResult, so the two callbacks
     * never see each other's codes.
     */
    final int REQUEST_IMAGE_CAPTURE = 1;
    final int REQUEST_PERMISSION_CAMERA = 2;
    /**
     * Must differ from REQUEST_IMAGE_CAPTURE because both arrive in onActivityResult.
     */
    private final int CHANGED_NEAREST_OFFICE = 1111;
    /**
     * success is written by the update listener and read in updateUser's onPostExecute to pick the
     * success, create-user or error branch.
     */
    private boolean success, isVerified;
    private ProgressDialog pd;
    /**
     * Field slug to answer value. It is filled from the user meta, replaced by the edit dialog's
     * map on save, sent to the update API and copied into profileMap.
     */
    private Map<String, String> answers = new HashMap<>();
    /**
     * A LinkedHashMap so that insertion order is display order. The adapter keeps this exact
     * instance, so it is only ever cleared and refilled, never reassigned.
     */
    private LinkedHashMap<String, String> profileMap = new LinkedHashMap<>();
    private OtherProfileDataAdapter adapter;
    private FrameLayout frameOnBoard;
    private RelativeLayout rlOffice, rlState;
    /**
     * Set when the profile data reports the email as verified and cleared when an update changes
     * the email. After an update it decides whether the resend link stays disabled.
     */
    boolean isEmailVerified = false;
    private View view;
    /**
     * Field definitions from the presenter. They drive the edit dialog and the display order in
     * arrangePosition, and stay null until the presenter succeeds.
     */
    private List<ProfileSettingsField> listOfSettingsField;
    private User user;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.activity_profile, container, false);

        // Colours the action bar with the profile background colour.
        BasicUtils.setActionBar((((AppCompatActivity) getActivity()).getSupportActionBar()), new ColorDrawable(getResources().getColor(R.color.profile_main_bg)));

        MainActivity.getInstance().setToolbar(false, true, getString(R.string.screen_profile));

        // May be null when nothing is stored locally. loadData shows placeholders in that case,
        // and onActivityResult refuses to save a photo.
        user = AppController.getInstance().getDBAccess().getUser();
        
        // Must run before the fetch below, because its callbacks write to the views and the
        // adapter that init assigns.
        init(view);

        // false loads the data without opening the edit dialog, and also triggers the profile data
        // fetch.
        callProfileSettingsPresenter(false);

        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // Fails fast if the host activity lacks the listener. mCallback is used after a photo save
        // and after a profile update.
        try {
            mCallback = (CallBackListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString()
                    + " must implement CallBackListener");
        }
    }

    /**
     * Host activity notified when the profile photo or details change
     */
    CallBackListener mCallback;

    /**
     * Lets the host refresh its own copy of the photo or the details after this fragment changes
     * them.
     */
    public interface CallBackListener {
        void onUpdateProfilePhoto();

        void onUpdateProfileDetails();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A photo is saved only when a user is loaded, since saveAndLoadPhoto writes against
        // user.userID.
        if (requestCode == REQUEST_IMAGE_CAPTURE && resultCode == Activity.RESULT_OK) {

            if (user != null) {
                saveAndLoadPhoto();
            } else {
                Toast.makeText(MainActivity.getInstance(), "User data is not yet available", Toast.LENGTH_LONG).show();
            }

        } else if (requestCode == CHANGED_NEAREST_OFFICE && resultCode == Activity.RESULT_OK) {
            // Rebuilds the checkbox label from the stored state office after the office picker
            // returns.
            cb.setText(String.format(getString(R.string.show_job_state), pref.getString("state_office")));
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case REQUEST_PERMISSION_CAMERA: {
                // Continues to the camera only when the first result is a grant. A denial or an
                // empty result does nothing.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    startCameraIntent();
                }
                return;
            }
        }
    }

    @Override
    public void onClick(View view) {
        // The edit button re-runs the settings fetch with true, so the dialog opens only once
        // fresh fields and answers have arrived.
        switch (view.getId()) {
            case R.id.iv_profile_edit_btn:
                callProfileSettingsPresenter(true);
                break;
            case R.id.tv_resend_email:
                callResendEmailVerification();
                break;
            case R.id.iv_profile_photo:
                editPhoto();
                break;
            case R.id.btn_office:
                startActivityForResult(new Intent(getActivity(), NearestOfficeActivity.class), CHANGED_NEAREST_OFFICE);
                break;
        }
    }

    private void callResendEmailVerification() {
        Commons.showProgressDialog(view.getContext(), getString(R.string.please_wait));
        ProfileInfoPresenter profileInfoPresenter = new ProfileInfoPresenter(view.getContext());
        // Passing true asks the presenter to check verification as part of the resend. A verified
        // result turns the link into a disabled "verified" label; otherwise the user is told to
        // check their mail.
        profileInfoPresenter.emailVerificationChecker(true, new ProfileInfoPresenter.OnEmailVerificationCheckerListener() {
            @Override
            public void onSuccessCheckingEmail(EmailVerified emailVerified) {
                // isAdded guards against getString on a fragment that was detached before the
                // network reply, which would throw.
                if (isAdded()) {
                    Commons.hideProgressDialog();
                    if (emailVerified.getVerified()) {
                        tvResendEmail.setText(getString(R.string.verified));
                        tvResendEmail.setEnabled(false);
                    } else {
                        showMsgDialog(getString(R.string.please_check_your_email_for_our_message));
                    }
                }
            }

            @Override
            public void onFailedCheckingEmail(String message) {
                if (isAdded()) {
                    Commons.hideProgressDialog();
                    showMsgDialog(message);
                }
            }
        });
    }

    /**
     * Binds the views, restores the checkbox and onboarding state from preferences, and starts the
     * office-count check.
     */
    void init(View view) {
        pref = PreferenceHelper.getInstance(MainActivity.getInstance());
        rvOtherData = view.findViewById(R.id.rv_other_data);
        // The adapter is bound to the still-empty profileMap; later fills only need
        // notifyDataSetChanged.
        adapter = new OtherProfileDataAdapter(profileMap);
        rvOtherData.setLayoutManager(new LinearLayoutManager(view.getContext()));
        rvOtherData.setAdapter(adapter);
        ivProfEditBtn = view.findViewById(R.id.iv_profile_edit_btn);
        btnChangeNearestOffice = view.findViewById(R.id.btn_office);
        cb = view.findViewById(R.id.cb_profile);

        // Without a stored state office the label keeps its layout text.
        if (pref.contains("state_office")) {
            cb.setText(String.format(getString(R.string.show_job_state), pref.getString("state_office")));
        }

        ivProfEditBtn.setOnClickListener(this);
        btnChangeNearestOffice.setOnClickListener(this);
        view.findViewById(R.id.iv_profile_photo).setOnClickListener(this);
        // The listener is attached before the stored state is restored below, so restoring a
        // checked box writes the same true value back.
        cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                pref.save("nearest_office", isChecked);
            }
        });

        if (pref.contains("nearest_office") && pref.getBoolean("nearest_office")) {
            cb.setChecked(true);
        }

        rlOffice = view.findViewById(R.id.rl_local);
        rlState = view.findViewById(R.id.rl_filter);
        // Starts a network task whose result toggles btnChangeNearestOffice, cb, rlOffice and
        // rlState, so all four must be assigned above this call.
        setOfficeLocationCheckBoxVisibility();

        frameOnBoard = view.findViewById(R.id.frameOnboardOverlay);
        // The onboarding overlay shows until it is tapped once; the tap stores a flag that hides
        // it on later visits.
        if (!pref.contains("hide_on_board_profile")) {
            frameOnBoard.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    pref.save("hide_on_board_profile", true);
                    frameOnBoard.setVisibility(View.GONE);
                }
            });
        } else {
            frameOnBoard.setVisibility(View.GONE);
        }

        tvUserName = view.findViewById(R.id.tv_user_full_name);
        tvUserEmail = view.findViewById(R.id.tv_user_email);
        tvUserPhone = view.findViewById(R.id.tv_user_phone);
        tvResendEmail = view.findViewById(R.id.tv_resend_email);
        tvResendEmail.setOnClickListener(this);

        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle("");
    }

    /**
     * Fills the header from user, using placeholder prompts for missing values.
     */
    void loadData() {

        if (user == null) {
            tvUserName.setText(getString(R.string.enter_name));
            tvUserEmail.setText(getString(R.string.enter_e_mail_address));
            tvUserPhone.setText(getString(R.string.enter_phone));
        } else {
            System.out.println("USER IS NOT NULL");
            String userName = user.firstName + " " + user.lastName;
            String userEmail = user.email;
            String userPhone = user.phone;

            tvUserName.setText(userName);
            tvUserEmail.setText(userEmail);
            tvUserPhone.setText(userPhone);
            System.out.println("USERNAME: " + userName);
            // Empty first and last names join to a single space. For example, "" + " " + "" gives
            // " ", which shows the name prompt instead.
            if (userName.equals(" "))
                tvUserName.setText(getString(R.string.enter_name));
            if (userEmail.equals(""))
                tvUserEmail.setText(getString(R.string.enter_e_mail_address));
            if (userPhone.equals("")) {
                tvUserPhone.setText(getString(R.string.enter_phone));
            }

        }
    }

    private void initEditDialog(List<ProfileSettingsField> listOfSettingsField) {
        // Rebuilt on every callProfileSetting run, so it reflects the latest field list and
        // answers. On save, the dialog's map replaces answers before updateUser sends them.
        editDialog = new EditProfileDialog().EditProfileDialog(getContext(), listOfSettingsField, answers, (user, map) -> {
            showProgressDialog();
            answers = map;
            updateUser(user);
        });
    }

    private void saveAndLoadPhoto() {

        // Resizing the file and writing the database happen off the main thread. The host is
        // notified in onPostExecute, on the main thread.
        new AsyncTask<Void, Void, Void>() {
            protected Void doInBackground(Void... nothing) {
                ImageUtils.resize(currentTempFile);
                ((AppController) MainActivity.getInstance().getApplication()).getDBAccess().updateUserPhoto(user.userID, mCurrentPhotoPath);
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                mCallback.onUpdateProfilePhoto();
            }
        }.execute();
    }

    private void editPhoto() {
        // From Marshmallow on, camera access is a runtime permission. When it is missing, the flow
        // continues in onRequestPermissionsResult; older versions go straight to the camera.
        if (BasicUtils.checkIfMarshmallowOrLater()) {
            if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(new String[]{Manifest.permission.CAMERA}, REQUEST_PERMISSION_CAMERA);
            } else {
                startCameraIntent();
            }
        } else {
            startCameraIntent();
        }
    }

    private void startCameraIntent() {
        File photoFile = null;
        try {
            // If file creation throws, photoFile stays null and no camera intent is started.
            photoFile = ImageUtils.createImageFile(getActivity());
            mCurrentPhotoPath = "file:" + photoFile.getAbsolutePath();
        } catch (IOException ex) {
            ex.printStackTrace();
        }

        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if (photoFile != null) {
            // The authority passed is the package name, so a FileProvider must be declared with
            // that authority for this call to succeed.
            Uri photoURI = FileProvider.getUriForFile(getActivity(),
                    getActivity().getApplicationContext().getPackageName(),
                    photoFile);
            // Both paths are recorded before launching, since onActivityResult only gets the
            // result code and relies on these fields.
            currentTempFile = photoFile.getAbsolutePath();

            takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
            startActivityForResult(takePictureIntent, REQUEST_IMAGE_CAPTURE);
        }
    }

    private void updateUser(final User user) {
        // The API call runs in doInBackground. onPostExecute, on the main thread, branches on the
        // success and errorMsg values that the listener sets.
        new AsyncTask<Void, Void, Void>() {
            protected Void doInBackground(Void... nothing) {
                APIConnections.updateUserApi(view.getContext(), user, answers, new APIConnections.OnUpdateUserListener() {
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
                    // The new email is compared with the one shown. For example, shown "a@x" and
                    // saved "b@x" clears the verified flag and re-enables the resend link.
                    if (!tvUserEmail.getText().toString().equals(user.getEmail())) {
                        isEmailVerified = false;
                        tvResendEmail.setEnabled(true);
                        tvResendEmail.setText(getString(R.string.resend_verification_email));
                    }
                    tvUserName.setText(user.getFirstName() + " " + user.getLastName());
                    tvUserEmail.setText(user.getEmail());
                    tvUserPhone.setText(user.getPhone());
                    // Keeps the local user record in line with what the server accepted.
                    AppController.getInstance().getDBAccess().updateUser(user.userID, user.getFirstName(), user.getLastName(), user.getEmail(), user.getPhone());

                    // profileMap is refilled in place rather than reassigned. It stays the same
                    // instance that was handed to the adapter in init, which
                    // notifyDataSetChanged then refreshes.
                    profileMap.clear();
                    // The saved answers become the list contents.
                    for (String key : answers.keySet()) {
                        profileMap.put(key, answers.get(key));
                    }

                    // Reorders by field definition and drops keys without a field. The result is
                    // then copied back so the adapter's instance is kept.
                    LinkedHashMap<String, String> arrangedMap = arrangePosition(profileMap);
                    profileMap.clear();
                    profileMap.putAll(arrangedMap);

                    adapter.notifyDataSetChanged();
                    // With the email unchanged and already verified, the link stays disabled.
                    if (isEmailVerified)
                        tvResendEmail.setEnabled(false);
                    tvResendEmail.setVisibility(View.VISIBLE);
                    mCallback.onUpdateProfileDetails();
                } else if (errorMsg.equals("User ID is not exist.")) {
                    callCreateUserApi(user);
                } else {

                    hideProgressDialog();
                    Toast.makeText(MainActivity.getInstance(), errorMsg, Toast.LENGTH_LONG).show();
                }
            }
        }.execute();
    }

    private void showProgressDialog() {
        // Dismisses any dialog still showing before replacing the reference, so an older one
        // cannot be left on screen with no way to close it.
        if (pd != null && pd.isShowing()) {
            pd.dismiss();
        }
        pd = new ProgressDialog(MainActivity.getInstance());
        // Not cancelable, so the user waits for the update to finish.
        pd.setCancelable(false);
        pd.setMessage("Updating profile...");
        pd.show();
    }

    private void hideProgressDialog() {
        if (pd != null && pd.isShowing()) {
            pd.dismiss();
        }
    }

    private void hideKeyboard() {
    }

    /**
     * Uses the office count to decide what to show. With zero or one office, all office controls
     * are hidden. With more, the office button and section show, and the checkbox and state row
     * follow IS_SHOW_NEAREST_JOB (shown when unset). For example, 3 offices with the flag false
     * show the button but hide the checkbox.
     */
    private void setOfficeLocationCheckBoxVisibility() {
        showProgressDialog();
        new AsyncTask<Void, Void, List<Contact>>() {
            @Override
            protected List<Contact> doInBackground(Void... voids) {
                return APIConnections.getOfficeLocation().getContactList();
            }

            @Override
            protected void onPostExecute(List<Contact> contacts) {
                hideProgressDialog();
                if (contacts.size() > 0) {
                    if (contacts.size() <= 1) {
                        btnChangeNearestOffice.setVisibility(View.GONE);
                        cb.setVisibility(View.GONE);
                        rlOffice.setVisibility(View.GONE);
                        rlState.setVisibility(View.GONE);
                    } else {
                        if (pref.contains("IS_SHOW_NEAREST_JOB")) {
                            if (!pref.getBoolean("IS_SHOW_NEAREST_JOB")) {
                                cb.setVisibility(View.GONE);
                                rlState.setVisibility(View.GONE);
                            } else {
                                cb.setVisibility(View.VISIBLE);
                                rlState.setVisibility(View.VISIBLE);
                            }
                        } else {
                            cb.setVisibility(View.VISIBLE);
                            rlState.setVisibility(View.VISIBLE);
                        }

                        btnChangeNearestOffice.setVisibility(View.VISIBLE);
                        rlOffice.setVisibility(View.VISIBLE);
                    }
                } else {
                    btnChangeNearestOffice.setVisibility(View.GONE);
                    cb.setVisibility(View.GONE);
                    rlOffice.setVisibility(View.GONE);
                    rlState.setVisibility(View.GONE);
                }
            }
        }.execute();
    }

    /**
     * Loads the user's saved meta answers in the background. Both outcomes reach
     * callProfileSetting, with an empty map on failure, so the edit dialog is always built.
     */
    private void initProfileDialog(boolean isShowDialog) {
        new AsyncTask<Void, Void, Void>() {

            @Override
            protected Void doInBackground(Void... voids) {
                return APIConnections.getUsersMeta(user, new APIConnections.OnGetUserMetaListener() {
                    @Override
                    public void onSuccessGetUserMeta(HashMap<String, String> mapMeta) {
                        callProfileSetting(isShowDialog, mapMeta);
                    }

                    @Override
                    public void onFailedGetUserMeta() {
                        callProfileSetting(isShowDialog, new HashMap<>());
                    }
                });
            }
        }.execute();

    }

    private void callProfileSetting(final boolean isShowDialog, HashMap<String, String> map) {
        ((Activity) view.getContext()).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // putAll only adds or overwrites keys, so existing answers survive a meta result
                // that lacks them.
                if (map.size() > 0) {
                    answers.putAll(map);
                }
                // Hides the dialog that callProfileSettingsPresenter opened through Commons, which
                // is separate from pd.
                Commons.hideProgressDialog();
                // Substitutes an empty list when the settings fetch failed, so the dialog can
                // still be built.
                if (listOfSettingsField == null) {
                    listOfSettingsField = new ArrayList<>();
                }
                initEditDialog(listOfSettingsField);
                if (isShowDialog) {
                    editDialog.show();
                }
            }
        });
    }

    private void callProfileSettingsPresenter(boolean isShowDialog) {
        // The Commons dialog stays up on success until callProfileSetting hides it; on failure it
        // is hidden at once.
        Commons.showProgressDialog(view.getContext(), getString(R.string.please_wait));
        new ProfileSettingsPresenter(view.getContext(), new ProfileSettingsPresenter.OnGetProfileSettingsListener() {
            @Override
            public void onSuccessGetProfileSettings(List<ProfileSettingsField> listOfSettingsField) {
                SettingsFragment.this.listOfSettingsField = listOfSettingsField;
                initProfileDialog(isShowDialog);
                // Only the first load (false) also fetches the profile data. The edit button's
                // refetch only refreshes the dialog.
                if (!isShowDialog) {
                    profileDataPresenter();
                }
            }

            @Override
            public void onFailedGetProfileSettings(String message) {
                Commons.hideProgressDialog();
                initProfileDialog(isShowDialog);
                if (!isShowDialog) {
                    profileDataPresenter();
                }
            }
        });
    }

    /**
     * Fetches the profile field values and the verification state in the background, posting every
     * view change to the UI thread.
     */
    private void profileDataPresenter() {
        new AsyncTask<Void, Void, Void>() {

            @Override
            protected Void doInBackground(Void... voids) {


                APIConnections.getProfileData(view.getContext(), user.getUserID(), new APIConnections.OnGetProfileDataListener() {
                    @Override
                    public void onSuccessGetProfileData(final HashMap<String, String> map, final boolean isVerified) {
                        MainActivity.getInstance().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // The resend link appears only when the user has an email. A
                                // verified result disables it and sets isEmailVerified for later
                                // updates.
                                if (user != null && !user.getEmail().isEmpty()) {
                                    tvResendEmail.setVisibility(View.VISIBLE);
                                    if (isVerified) {
                                        isEmailVerified = true;
                                        tvResendEmail.setEnabled(false);
                                        tvResendEmail.setText(getString(R.string.verified));
                                    }

                                }

                                loadData();
                                // Merged with what is already there. arrangePosition then orders
                                // the entries by the field list and drops keys without a field.
                                profileMap.putAll(map);
                                LinkedHashMap<String, String> arrangedMap = arrangePosition(profileMap);
                                profileMap.clear();
                                profileMap.putAll(arrangedMap);
                                adapter.notifyDataSetChanged();
                            }
                        });

                    }

                    @Override
                    public void onFailedGetProfileData(final String msg) {
                        MainActivity.getInstance().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                loadData();
                                Toast.makeText(view.getContext(), msg, Toast.LENGTH_LONG).show();
                            }
                        });

                    }
                });
                return null;
            }
        }.execute();
    }

    /**
     * Builds a new map ordered by listOfSettingsField, taking each field's value when its slug is
     * a key in the input. For example, fields [city, age] with {age=30, city=Rome, x=1} give
     * {city=Rome, age=30}. Keys matching no field are dropped, and a repeated slug keeps its first
     * position.
     */
    private LinkedHashMap<String, String> arrangePosition(LinkedHashMap<String, String> profileMap) {
        LinkedHashMap<String, String> arrangedMap = new LinkedHashMap<>();
        for (ProfileSettingsField field : listOfSettingsField) {
            for (String key : profileMap.keySet()) {
                if (field.getSlug().equals(key)) {
                    arrangedMap.put(field.getSlug(), profileMap.get(key));
                }
            }
        }
        return arrangedMap;
    }

    private void callCreateUserApi(final User user) {
        // The office id is the stored nearest office, or empty when none was chosen.
        String officeId = "";
        if (pref.contains("selected_nearest_office"))
            officeId = pref.getString("selected_nearest_office");
        new CreateUserPresenter(view.getContext(), officeId, new CreateUserPresenter.OnCreateUserListener() {
            @Override
            public void onSuccessCreateUser() {
                // The new ID is read from preferences after creation succeeds. The local user is
                // then replaced and the update retried with that ID.
                String id = pref.getString("com.lanletia.helpers.USER_ID.ameri");
                System.out.println("USER CREATED: " + id);
                user.setUserID(id);
                AppController.getInstance().getDBAccess().clearUser();
                AppController.getInstance().getDBAccess().storeUser(user);
                updateUser(user);
            }

            @Override
            public void onFailedCreateUser(String message) {
                // Hides the update dialog left open by updateUser's create-user branch.
                hideProgressDialog();
                Toast.makeText(view.getContext(), message, Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Shows an untitled alert whose confirm action does nothing.
     */
    public void showMsgDialog(String message) {
        Commons.displayAlertDialog(view.getContext(), "", message, true, () -> {
        });
    }
}

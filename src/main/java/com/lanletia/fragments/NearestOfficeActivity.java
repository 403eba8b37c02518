/*
 * Lets the user pick an office from a list fetched from the server, remembers the choice, and then
 * either finishes first-time account setup or updates the existing account's location. A
 * background task fills contacts, and onPostExecute binds them to a RecyclerView whose selection
 * callback does all the follow-up work. That callback rewrites the local contact table, saves the
 * choice to preferences, and branches on isFromMain. With isFromMain set, the flow runs user
 * creation, an optional yes/no dialog and an optional device-contact insert, then opens
 * MainActivity. Otherwise it posts the new location and returns RESULT_OK when the server reports
 * success.
 */
package com.lanletia.fragments;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentProviderOperation;
import android.content.Intent;
import android.content.OperationApplicationException;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.RemoteException;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lanletia.AppController;
import com.lanletia.MainActivity;
import com.lanletia.R;
import com.lanletia.adapters.NearestOfficeAdapter;
import com.lanletia.database.DBAccess;
import com.lanletia.helpers.BasicUtils;
import com.lanletia.helpers.Commons;
import com.lanletia.helpers.PreferenceHelper;
import com.lanletia.models.Contact;
import com.lanletia.models.User;
import com.lanletia.network.APIConnections;
import com.lanletia.presenter.CreateUserPresenter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class NearestOfficeActivity extends AppCompatActivity {

    private RecyclerView rvOffices;
    private NearestOfficeAdapter adapter;
    private TextView tvCancel;
    /**
     * Replaced wholesale by the server result in the background task; each element's selected flag
     * is what the adapter shows as checked.
     */
    private List<Contact> contacts;
    /**
     * Filled once in onPostExecute with entries whose corporate flag is 1, and written back to the
     * database on every selection.
     */
    private List<Contact> corporateOffice;
    private PreferenceHelper pref;
    /**
     * Null until a stored id matches a loaded contact or the user taps a row; onBackPressed uses
     * null to block leaving during first-time setup.
     */
    private Contact selectedContact;
    private ProgressBar pbLoading;
    /**
     * Only the presence of the is_from_main extra matters; its value is never read.
     */
    private boolean isFromMain = false;
    /**
     * The same name is used both to look for an existing device contact and to create one, so the
     * two stay in step.
     */
    private String CONTACT_NAME;
    private final int REQUEST_READ_WRITE_CONTACT_PERMISSION = 2;
    /**
     * One field is reused for the yes/no dialog and the permission dialog, so each click handler
     * dismisses whichever dialog was shown last.
     */
    private Dialog dialog;
    /**
     * Set only after user creation succeeds, just before the permission dialog can be built with
     * it.
     */
    private String contactNumber;
    private AlertDialog alertDialog;
    /**
     * Shared progress dialog for both the user creation call and the location update.
     */
    ProgressDialog pd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_nearest_office);
        initViews();
    }

    private void initViews() {
        Bundle data = getIntent().getExtras();
        CONTACT_NAME = "Text from " + getString(R.string.app_name);
        pd = BasicUtils.progressDialog(this, "Please wait...");
        isFromMain = data != null && data.containsKey("is_from_main");
        pref = PreferenceHelper.getInstance(this);
        contacts = new ArrayList<>();
        corporateOffice = new ArrayList<>();
        tvCancel = findViewById(R.id.tv_cancel);
        pbLoading = findViewById(R.id.pb_loading);
        // In first-time setup the cancel button is hidden, and back presses are filtered in
        // onBackPressed.
        if (isFromMain) {
            tvCancel.setVisibility(View.GONE);
        }
        rvOffices = findViewById(R.id.rv_location);
        tvCancel.setOnClickListener((view) -> onBackPressed());
        setList();
    }

    /**
     * Loads offices off the main thread and only then builds the adapter, so the list stays hidden
     * behind the progress bar until data arrives.
     */
    private void setList() {
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

            @Override
            protected Void doInBackground(Void... voids) {
                // Runs on a worker thread; the new list is read only in onPostExecute, after this
                // returns.
                contacts = APIConnections.getOfficeLocation().getContactList();
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                // If the activity closed while loading, no views are touched.
                if (isFinishing()) return;
                // An empty result leaves the progress bar visible and the list hidden, with no
                // adapter set.
                if (contacts.size() > 0) {
                    for (Contact contact : contacts) {
                        if (contact.getIsCorporateOffice() == 1) {
                            corporateOffice.add(contact);
                        }
                        // Restores an earlier choice: if the saved id equals this contact's id,
                        // the row starts checked and becomes selectedContact.
                        if (pref.contains("selected_nearest_office") && pref.getString("selected_nearest_office").equals(contact.getId())) {
                            selectedContact = contact;
                            contact.setSelected(true);
                        }
                    }
                    rvOffices.setLayoutManager(new LinearLayoutManager(NearestOfficeActivity.this));
                    adapter = new NearestOfficeAdapter(NearestOfficeActivity.this, contacts, new NearestOfficeAdapter.OnCheckChanged() {
                        @Override
                        public void onSelectLocation(Contact contact) {
                            selectedContact = contact;
                            // Keeps exactly one row selected: the tapped id is checked and any
                            // other checked row is cleared, with only changed rows refreshed.
                            for (int i = 0; i < contacts.size(); i++) {
                                Contact contact1 = contacts.get(i);
                                if (contact1.getId().equals(contact.getId())) {
                                    contacts.get(i).setSelected(true);
                                    adapter.notifyItemChanged(i);
                                } else if (contact1.isSelected()) {
                                    contacts.get(i).setSelected(false);
                                    adapter.notifyItemChanged(i);
                                }
                            }
                            DBAccess dbAccess = AppController.getInstance().getDBAccess();
                            // The table is emptied and rebuilt, so it ends up holding every
                            // corporate office plus the chosen office when that office is not
                            // corporate. A corporate choice is already in that list, so it is not
                            // stored twice.
                            dbAccess.deleteContacts();
                            // corporate offices are always stored
                            if (corporateOffice.size() > 0) {
                                for (Contact corporate : corporateOffice) {
                                    dbAccess.storeContacts(corporate);
                                }
                            }
                            // Both branches save the same preference keys; the only difference is
                            // the extra database insert for a non-corporate office.
                            if (selectedContact.getIsCorporateOffice() == 0) {
                                pref.save("selected_nearest_office", selectedContact.getId());
                                pref.save("state_office", selectedContact.getState());
                                pref.save("selected_office_phone", selectedContact.getPhone());
                                pref.save("selected_office_email", selectedContact.getEmail());
                                pref.save("SELECTED_OFFICE_WEBSITE_URL", selectedContact.getWebsiteUrl());
                                dbAccess.storeContacts(selectedContact);
                            } else {
                                pref.save("selected_nearest_office", selectedContact.getId());
                                pref.save("state_office", selectedContact.getState());
                                pref.save("selected_office_phone", selectedContact.getPhone());
                                pref.save("selected_office_email", selectedContact.getEmail());
                                pref.save("SELECTED_OFFICE_WEBSITE_URL", selectedContact.getWebsiteUrl());
                            }

                            if (isFromMain) {
                                if (BasicUtils.isNetworkAvailable(NearestOfficeActivity.this)) {
                                    initialUserCreation(selectedContact.getId(), selectedContact);
                                } else {
                                    Toast.makeText(NearestOfficeActivity.this, "Please check internet connection then try again.", Toast.LENGTH_LONG).show();
                                    // Offline during first-time setup, the activity closes without
                                    // creating the user.
                                    finish();
                                }
                            } else {
                                if (BasicUtils.isNetworkAvailable(NearestOfficeActivity.this)) {
                                    // Outside first-time setup an offline tap only shows a toast
                                    // and leaves the screen open for another try.
                                    updateUserLocation(selectedContact);
                                } else {
                                    Toast.makeText(NearestOfficeActivity.this, "Please check internet connection then try again.", Toast.LENGTH_LONG).show();
                                }
                            }
                            // Queues a refresh of the last row on the main looper, so it runs
                            // after this callback has returned.
                            new Handler().post(() -> adapter.notifyItemChanged(adapter.getItemCount() - 1));
                        }
                    });
                    pbLoading.setVisibility(View.GONE);
                    rvOffices.setVisibility(View.VISIBLE);
                    rvOffices.setAdapter(adapter);
                }
            }
        }.execute();
    }

    private void showYesNoDialog(String state) {
        dialog = Commons.getDialogYesNo(this, state, yesClick, noClick);
        dialog.show();
    }

    /**
     * Yes saves the nearest_office flag as true; in first-time setup it then goes on to the
     * contact permission prompt.
     */
    private View.OnClickListener yesClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            pref.save("nearest_office", true);
            dialog.dismiss();
            if (isFromMain) {
                showContactPermission();
            } else {
                finish();
            }
        }
    };
    /**
     * No saves nothing. Outside first-time setup, RESULT_CANCELED in onFinish simply closes the
     * activity.
     */
    private View.OnClickListener noClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            dialog.dismiss();
            if (isFromMain) {
                showContactPermission();
            } else {
                onFinish(Activity.RESULT_CANCELED);
            }
        }
    };

    /**
     * The positive button asks for contact permissions; the negative button skips to MainActivity
     * through RESULT_OK.
     */
    private void showContactPermission() {
        dialog = Commons.getContactPermissionDialog(this, contactNumber, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                requestPermission();
            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                onFinish(Activity.RESULT_OK);
            }
        });
        dialog.show();
    }

    private void requestPermission() {
        // Runtime permissions exist only from API 23, so on older versions no request is made
        // here.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            requestPermissions(new String[]{Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS}, REQUEST_READ_WRITE_CONTACT_PERMISSION);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the first result, READ_CONTACTS, is checked before inserting. MainActivity is
        // opened whether or not permission was granted.
        if (requestCode == REQUEST_READ_WRITE_CONTACT_PERMISSION && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            insertContact();
        }
        onFinish(Activity.RESULT_OK);
    }

    private void insertContact() {
        boolean contactExist = false;
        // Reads every phone row with all columns, to scan for a contact that has both the expected
        // name and number.
        Cursor managedCursor = getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, null, null, null);
        // Loop over cursor and compare CONTACT_NAME and the stored number with the contacts
        while (managedCursor.moveToNext()) {
            String name = managedCursor.getString(managedCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));
            String number = managedCursor.getString(managedCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));

            // A match needs both the display name and the saved number; a contact with the same
            // name but a different number still leads to a new insert.
            if (CONTACT_NAME.equals(name) && pref.getString("twilio_number").equals(number)) {
                contactExist = true;
                break;
            }
        }
        managedCursor.close();
        if (!contactExist) {
            ArrayList<ContentProviderOperation> ops = new ArrayList<>();

            // Index 0 in the batch; the two data inserts refer back to it, so they attach to the
            // raw contact the first operation creates.
            int rawContactInsertIndex = ops.size();
            // Null account type and name create a local contact that belongs to no sync account.
            ops.add(ContentProviderOperation.newInsert(ContactsContract.RawContacts.CONTENT_URI)
                    .withValue(ContactsContract.RawContacts.ACCOUNT_TYPE, null)
                    .withValue(ContactsContract.RawContacts.ACCOUNT_NAME, null)
                    .build());

            ops.add(ContentProviderOperation
                    .newInsert(
                            ContactsContract.Data.CONTENT_URI)
                    .withValueBackReference(
                            ContactsContract.CommonDataKinds.StructuredName.RAW_CONTACT_ID,
                            rawContactInsertIndex)
                    .withValue(
                            ContactsContract.Data.MIMETYPE,
                            ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE)
                    .withValue(ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME, CONTACT_NAME)
                    .build());

            ops.add(ContentProviderOperation
                    .newInsert(ContactsContract.Data.CONTENT_URI)
                    .withValueBackReference(
                            ContactsContract.CommonDataKinds.Phone.RAW_CONTACT_ID,
                            rawContactInsertIndex)
                    .withValue(ContactsContract.Data.MIMETYPE,
                            ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE)
                    .withValue(ContactsContract.CommonDataKinds.Phone.NUMBER, pref.getString("twilio_number"))
                    .withValue(ContactsContract.CommonDataKinds.Phone.TYPE,
                            ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE)
                    .build());
            // The three inserts are applied as one batch; a failure here is not reported, and the
            // caller goes on to onFinish either way.
            try {
                getContentResolver().
                        applyBatch(ContactsContract.AUTHORITY, ops);
            } catch (RemoteException | OperationApplicationException e) {
            }
        }
    }

    /**
     * Shows the progress dialog and hands creation to CreateUserPresenter; the outcome comes back
     * through the listener on this activity.
     */
    private void initialUserCreation(String id, Contact selectedContact) {
        pd.show();
        new CreateUserPresenter(this, id, new CreateUserPresenter.OnCreateUserListener() {
            @Override
            public void onSuccessCreateUser() {
                pd.dismiss();
                // Stored as the string "true", not a boolean.
                pref.save("user_already_created", "true");
                contactNumber = pref.getString("twilio_number");
                String userId = pref.getString("com.lanletia.helpers.USER_ID.ameri");
                System.out.println("USER CREATED: " + userId);
                // The local user record holds only the new id, with empty name, email and phone.
                User user = new User();
                user.setFirstName("");
                user.setLastName("");
                user.setEmail("");
                user.setPhone("");
                user.setUserID(userId);
                AppController.getInstance().getDBAccess().storeUser(user);
                // When IS_SHOW_NEAREST_JOB is set, the yes/no dialog uses the chosen office's
                // state; otherwise the flow goes straight to MainActivity.
                if (pref.getBoolean("IS_SHOW_NEAREST_JOB")) {
                    showYesNoDialog(selectedContact.getState());
                } else {
                    onFinish(Activity.RESULT_OK);
                }
            }

            @Override
            public void onFailedCreateUser(String message) {
                pd.dismiss();
                Toast.makeText(NearestOfficeActivity.this, message, Toast.LENGTH_LONG).show();
                onFinish(Activity.RESULT_CANCELED);
            }
        });
    }

    /**
     * RESULT_OK means open MainActivity; any other value just closes this activity.
     */
    private void onFinish(int result) {
        if (result == Activity.RESULT_OK) {
            openMainAct();
        } else {
            finish();
        }
    }

    private void openMainAct() {
        // Writes "false" under the first-launch key, built from a prefix plus a string resource,
        // before MainActivity starts.
        String prefName = "ameri" + getString(R.string.prefs_key_first_launch);
        PreferenceHelper.getInstance(this)
                .save(prefName, "false");

        startActivity(new Intent(this, MainActivity.class));
        finish();
    }

    @Override
    public void onBackPressed() {
        // In first-time setup, back does nothing until an office is chosen; the alert's callback
        // is empty, so the screen stays.
        if (selectedContact == null && isFromMain) {
            Commons.displayMaterialAlertDialog(this, "Alert", "Please select atleast one", true, () -> {
            });
        } else {
            onFinish(Activity.RESULT_CANCELED);
        }
    }

    /**
     * Posts the chosen location on a background task and, on success, returns RESULT_OK to the
     * caller.
     */
    private void updateUserLocation(Contact contact) {
        pd.show();
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... voids) {
                // Shown again on the UI thread; the network call below blocks this worker thread,
                // not the UI.
                runOnUiThread(pd::show);
                updateUserApi(contact);
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                if (pd != null && pd.isShowing()) {
                    pd.dismiss();
                }
                // success is a field written by updateUserApi on the worker thread and read here
                // on the main thread after it finishes.
                if (success) {
                    setResult(Activity.RESULT_OK);
                    finish();
                } else {
                    Toast.makeText(NearestOfficeActivity.this, "Something went wrong try again", Toast.LENGTH_LONG).show();
                }
            }
        }.execute();
    }

    /**
     * Starts false and is set only from a successful response body that parses.
     */
    boolean success = false;

    /**
     * Builds the member update body from the stored user, saved alerts and the chosen office, then
     * sends it synchronously. It must therefore run off the main thread.
     */
    private void updateUserApi(Contact contact) {
        OkHttpClient client = ((AppController) MainActivity.getInstance().getApplication()).getMyHttpClient();
        User user = AppController.getInstance().getDBAccess().getUser();
        List<String> alerts = AppController.getInstance().getDBAccess().getAlerts();
        MediaType JSON = MediaType.parse("application/json; charset=utf-8");
        JSONObject userobj = new JSONObject();
        try {
            // Alerts are joined with commas and the trailing comma is cut off, so ["a","b"]
            // becomes "a,b,", then "a,b". With no alerts, the keywords field is left out.
            if (alerts.size() > 0) {
                StringBuilder al = new StringBuilder();
                for (String alert : alerts) {
                    al.append(alert).append(",");
                }
                String string = al.toString();
                string = string.substring(0, string.length() - 1);
                userobj.put("keywords", string);
            }
            // The push token is read from preferences and sent as firebase_token.
            String deviceId = PreferenceHelper.getInstance(MainActivity.getInstance()).
                    getString("com.lanletia.helpers.FIREBASE_TOKEN.ameri");
            userobj.put("first_name", user.firstName);
            userobj.put("last_name", user.lastName);
            userobj.put("email", user.email);
            userobj.put("password", "");
            userobj.put("profile_img", "");
            userobj.put("resume", user.resume);
            userobj.put("company_id", "ameri");
            userobj.put("location_id", contact.getId());
            userobj.put("platform", "android");
            userobj.put("firebase_token", deviceId);
            userobj.put("user_id", user.userID);
            userobj.put("latitude", contact.getGeoLat());
            userobj.put("longitude", contact.getGeoLong());
            userobj.put("os_version", String.valueOf(Build.VERSION.SDK_INT));
            // users_meta is added only when the shared profile metadata object exists and has at
            // least one key.
            JSONObject jsonObject = AppController.getInstance().profileMetaObject;
            if (jsonObject != null && jsonObject.length() > 0) {
                userobj.put("users_meta", jsonObject);
            }
        } catch (JSONException je) {
            je.printStackTrace();
        }
        // String.valueOf calls JSONObject.toString, so the body is the serialized JSON text.
        RequestBody body = RequestBody.create(JSON, String.valueOf(userobj));
        String url = "https://api.example/app/updatemember/" + user.userID;
        Request request = new Request.Builder().url(url).post(body).build();
        try {
            // execute blocks until the response arrives. A non-2xx status or an IOException leaves
            // success unchanged.
            Response response = client.newCall(request).execute();
            if (response.isSuccessful()) {
                String jsonData = response.body().string();
                try {
                    // The outcome comes from the boolean success field in the response JSON; a
                    // missing field throws and leaves success unchanged.
                    success = new JSONObject(jsonData).getBoolean("success");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}

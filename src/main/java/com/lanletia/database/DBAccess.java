/*
 * Wraps SQLUtilityHelper with one group of methods per table: the user row, offices and matches
 * stored as Gson JSON, alert keywords, jobs with their city and state split into columns, and the
 * apply-now configs. Each call gets the writable database through the helper. The multi-step
 * writes (replacing the user, saving a job list, rebuilding city/states) run in a transaction, so
 * either all of their statements land or none do. The city/state table is derived:
 * updateCityStates rebuilds it from whatever jobs are stored, so it is current only after the jobs
 * have been stored.
 */
package com.lanletia.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.lanletia.models.ApplyNowMessageConfig;
import com.lanletia.models.Contact;
import com.lanletia.models.Job;
import com.lanletia.models.Match;
import com.lanletia.models.User;

import java.util.ArrayList;
import java.util.List;

import static com.lanletia.database.SQLUtilityHelper.*;

/**
 * Reads and writes the app's local data. All values go to SQLite as bound parameters.
 */
public class DBAccess {

    /**
     * SQLiteOpenHelper opens the file on the first db() call, and that call also creates or
     * upgrades the schema.
     */
    private final SQLUtilityHelper helper;
    private final Gson gson = new Gson();

    public DBAccess(Context context) {
        helper = new SQLUtilityHelper(context);
    }

    /**
     * SQLiteOpenHelper caches the opened database, so calling this on every access reuses one
     * connection.
     */
    private SQLiteDatabase db() {
        return helper.getWritableDatabase();
    }

    // ---- user (one row at most) ----

    /**
     * Returns the stored user, or an empty User (all fields null) when none is stored.
     */
    public User getUser() {
        User user = new User();
        // The limit "1" reads just the first row; storeUser keeps at most one row anyway.
        try (Cursor c = db().query(TABLE_USER, null, null, null, null, null, null, "1")) {
            if (c.moveToFirst()) {
                user.userID = c.getString(c.getColumnIndexOrThrow(USER_ID));
                user.firstName = c.getString(c.getColumnIndexOrThrow(USER_FIRST_NAME));
                user.lastName = c.getString(c.getColumnIndexOrThrow(USER_LAST_NAME));
                user.email = c.getString(c.getColumnIndexOrThrow(USER_EMAIL));
                user.phone = c.getString(c.getColumnIndexOrThrow(USER_PHONE));
                user.resume = c.getString(c.getColumnIndexOrThrow(USER_RESUME));
                user.photo = c.getString(c.getColumnIndexOrThrow(USER_PHOTO));
            }
        }
        return user;
    }

    public boolean isUserEmpty() {
        return DatabaseUtils.queryNumEntries(db(), TABLE_USER) == 0;
    }

    /**
     * Replaces the stored user with the given one.
     */
    public void storeUser(User user) {
        ContentValues values = new ContentValues();
        values.put(USER_ID, user.userID);
        values.put(USER_FIRST_NAME, user.firstName);
        values.put(USER_LAST_NAME, user.lastName);
        values.put(USER_EMAIL, user.email);
        values.put(USER_PHONE, user.phone);
        // String.valueOf stores the value as text in the TEXT column, and a null stays null.
        values.put(USER_RESUME, user.resume == null ? null : String.valueOf(user.resume));
        values.put(USER_PHOTO, user.photo);
        SQLiteDatabase db = db();
        // The delete and the insert share one transaction, so a failure between them rolls back to
        // the old user.
        db.beginTransaction();
        try {
            db.delete(TABLE_USER, null, null);
            db.insert(TABLE_USER, null, values);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    public void clearUser() {
        db().delete(TABLE_USER, null, null);
    }

    public void updateUser(String userId, String firstName, String lastName, String email, String phone) {
        ContentValues values = new ContentValues();
        values.put(USER_FIRST_NAME, firstName);
        values.put(USER_LAST_NAME, lastName);
        values.put(USER_EMAIL, email);
        values.put(USER_PHONE, phone);
        // Changes only the row with this id. Photo and resume are left as they are, and if no
        // stored row has the id, nothing changes.
        db().update(TABLE_USER, values, USER_ID + " = ?", new String[]{userId});
    }

    public void updateUserPhoto(String userId, String photoPath) {
        ContentValues values = new ContentValues();
        values.put(USER_PHOTO, photoPath);
        db().update(TABLE_USER, values, USER_ID + " = ?", new String[]{userId});
    }

    // ---- contacts (offices) ----

    public void storeContacts(Contact contact) {
        ContentValues values = new ContentValues();
        values.put(CONTACT_ID, contact.getId());
        values.put(CONTACT_JSON, gson.toJson(contact));
        // CONFLICT_REPLACE on the id primary key makes a second store of the same office overwrite
        // the first.
        db().insertWithOnConflict(TABLE_CONTACTS, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public void deleteContacts() {
        db().delete(TABLE_CONTACTS, null, null);
    }

    public List<Contact> getDBContacts() {
        List<Contact> contacts = new ArrayList<>();
        // Ordered by rowid, that is, in insertion order.
        try (Cursor c = db().query(TABLE_CONTACTS, new String[]{CONTACT_JSON}, null, null, null, null, "rowid")) {
            while (c.moveToNext()) {
                contacts.add(gson.fromJson(c.getString(0), Contact.class));
            }
        }
        return contacts;
    }

    /**
     * Returns the stored office with this id, or an empty Contact when there is none (or no id):
     * updateUserKeywords reads it unchecked, and a user may have no office.
     */
    public Contact getSelectedContact(String officeId) {
        if (officeId == null) return new Contact();
        try (Cursor c = db().query(TABLE_CONTACTS, new String[]{CONTACT_JSON}, CONTACT_ID + " = ?",
                new String[]{officeId}, null, null, null)) {
            if (c.moveToFirst()) {
                return gson.fromJson(c.getString(0), Contact.class);
            }
        }
        return new Contact();
    }

    // ---- alerts (keywords) ----

    public ArrayList<String> getAlerts() {
        ArrayList<String> alerts = new ArrayList<>();
        try (Cursor c = db().query(TABLE_ALERTS, new String[]{ALERT_KEYWORD}, null, null, null, null, "rowid")) {
            while (c.moveToNext()) {
                alerts.add(c.getString(0));
            }
        }
        return alerts;
    }

    public void storeAlert(String keyword) {
        ContentValues values = new ContentValues();
        values.put(ALERT_KEYWORD, keyword);
        // The keyword column is UNIQUE, so storing an existing keyword is skipped without error
        // and not duplicated.
        db().insertWithOnConflict(TABLE_ALERTS, null, values, SQLiteDatabase.CONFLICT_IGNORE);
    }

    public void deleteAlert(String keyword) {
        // Removes only an exact, case-sensitive match of the keyword.
        db().delete(TABLE_ALERTS, ALERT_KEYWORD + " = ?", new String[]{keyword});
    }

    // ---- jobs ----

    public void storeJobList(ArrayList<Job> jobs) {
        SQLiteDatabase db = db();
        db.beginTransaction();
        try {
            for (Job job : jobs) {
                // One transaction covers the whole list, so a long list commits once and not row
                // by row.
                storeJob(db, job.getId(), job.isRead(), job);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    public void storeJobs(Match match) {
        // Uses db() directly, outside any transaction.
        storeJob(db(), match.getId(), match.isRead(), match);
    }

    /**
     * Keeps the whole job as JSON; its city and state (JSON keys job_city, job_state) get columns
     * of their own for the city/state list.
     */
    private void storeJob(SQLiteDatabase db, String id, boolean read, Object job) {
        // Going through Gson's tree lets the city and state be read by their JSON names. Gson
        // omits null fields by default, so a job with no city has no job_city key and its column
        // gets null.
        JsonObject json = gson.toJsonTree(job).getAsJsonObject();
        ContentValues values = new ContentValues();
        values.put(JOB_ID, id);
        values.put(JOB_CITY, json.has("job_city") ? json.get("job_city").getAsString() : null);
        values.put(JOB_STATE, json.has("job_state") ? json.get("job_state").getAsString() : null);
        // Stored as 1 or 0, which matches the value 1 that markAsReadLocalJobMatch writes.
        values.put(JOB_READ, read ? 1 : 0);
        values.put(JOB_JSON, json.toString());
        // A job id that is already stored is replaced, JSON and read flag included.
        db.insertWithOnConflict(TABLE_JOBS, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /**
     * Deletes the stored jobs, before they are fetched again.
     */
    public void deleteEntries() {
        db().delete(TABLE_JOBS, null, null);
    }

    /**
     * Rebuilds the city/state list from the stored jobs.
     */
    public void updateCityStates() {
        SQLiteDatabase db = db();
        db.beginTransaction();
        try {
            db.delete(TABLE_CITY_STATES, null, null);
            // DISTINCT drops repeated pairs. A job with only a city or only a state is kept with
            // the other column null, and a job with neither is left out. For example, jobs (A,X),
            // (A,X) and (B,null) give two rows.
            db.execSQL("INSERT INTO " + TABLE_CITY_STATES + " (" + CITY + ", " + STATE + ") SELECT DISTINCT "
                    + JOB_CITY + ", " + JOB_STATE + " FROM " + TABLE_JOBS + " WHERE " + JOB_CITY + " IS NOT NULL OR "
                    + JOB_STATE + " IS NOT NULL");
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    // ---- matches ----

    public void storeMatches(Match match) {
        ContentValues values = new ContentValues();
        values.put(MATCH_JOB_ID, match.getId());
        values.put(MATCH_READ, match.isRead() ? 1 : 0);
        values.put(MATCH_JSON, gson.toJson(match));
        // Keyed by job id, so storing the same match again replaces its row and its read flag.
        db().insertWithOnConflict(TABLE_MATCHES, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public void removeMatches() {
        db().delete(TABLE_MATCHES, null, null);
    }

    /**
     * Marks the job read in both tables so the matches and jobs agree. An id that has no row in
     * one table simply updates nothing there.
     */
    public void markAsReadLocalJobMatch(String jobId) {
        SQLiteDatabase db = db();
        ContentValues matchValues = new ContentValues();
        matchValues.put(MATCH_READ, 1);
        db.update(TABLE_MATCHES, matchValues, MATCH_JOB_ID + " = ?", new String[]{jobId});
        ContentValues jobValues = new ContentValues();
        jobValues.put(JOB_READ, 1);
        db.update(TABLE_JOBS, jobValues, JOB_ID + " = ?", new String[]{jobId});
    }

    // ---- apply-now message configs ----

    public void storeApplyNowMsgConfig(ApplyNowMessageConfig config) {
        ContentValues values = new ContentValues();
        values.put(CONFIG_TYPE, config.getType());
        values.put(CONFIG_TITLE, config.getTitle());
        values.put(CONFIG_MESSAGE_LINE_1, config.getMessageLine1());
        values.put(CONFIG_MESSAGE_LINE_2, config.getMessageLine2());
        // type is the primary key, so a new config of a type replaces the old one.
        db().insertWithOnConflict(TABLE_APPLY_NOW_MSG_CONFIG, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public void deleteApplyNowMsgConfig() {
        db().delete(TABLE_APPLY_NOW_MSG_CONFIG, null, null);
    }

    /**
     * Returns the stored config of this type (SQLUtilityHelper.APPLY_NOW, ERROR_MESSAGE or
     * GLOBAL_ERROR_MESSAGE), or null when none is stored.
     */
    public ApplyNowMessageConfig getApplyNowMsgConfig(String type) {
        try (Cursor c = db().query(TABLE_APPLY_NOW_MSG_CONFIG, null, CONFIG_TYPE + " = ?", new String[]{type},
                null, null, null)) {
            if (c.moveToFirst()) {
                ApplyNowMessageConfig config = new ApplyNowMessageConfig();
                config.setType(c.getString(c.getColumnIndexOrThrow(CONFIG_TYPE)));
                config.setTitle(c.getString(c.getColumnIndexOrThrow(CONFIG_TITLE)));
                config.setMessageLine1(c.getString(c.getColumnIndexOrThrow(CONFIG_MESSAGE_LINE_1)));
                config.setMessageLine2(c.getString(c.getColumnIndexOrThrow(CONFIG_MESSAGE_LINE_2)));
                return config;
            }
        }
        // Callers get null when no config of this type is stored.
        return null;
    }
}

/*
 * Declares the table and column names that DBAccess shares and builds the schema. onCreate runs
 * when the database file is first created. onUpgrade runs when DATABASE_VERSION is above the
 * stored version; it drops the seven tables and recreates them, so all local data is lost. Primary
 * keys on contacts, matches, jobs and configs and the UNIQUE keyword give DBAccess's replace and
 * ignore inserts their effect, while user and city_states have no key.
 */
package com.lanletia.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The app's SQLite database: the stored user, offices (contacts), alert keywords, matches, jobs,
 * the apply-now message configs and the city/state list built from the jobs.
 */
public class SQLUtilityHelper extends SQLiteOpenHelper {

    public static final String DATABASE_NAME = "lanletia.db";
    /**
     * Raising this runs onUpgrade on existing installs, which wipes all tables.
     */
    public static final int DATABASE_VERSION = 1;

    // Types of the apply-now message configs (the keys of message_config[0] in the API reply).
    public static final String APPLY_NOW = "apply_now";
    public static final String ERROR_MESSAGE = "error_message";
    public static final String GLOBAL_ERROR_MESSAGE = "global_error_message";

    /**
     * This table has no key; DBAccess keeps it to one row by deleting before each insert.
     */
    public static final String TABLE_USER = "user";
    public static final String USER_ID = "user_id";
    public static final String USER_FIRST_NAME = "first_name";
    public static final String USER_LAST_NAME = "last_name";
    public static final String USER_EMAIL = "email";
    public static final String USER_PHONE = "phone";
    public static final String USER_RESUME = "resume";
    public static final String USER_PHOTO = "photo";

    // Offices are kept whole as JSON, keyed by their id.
    public static final String TABLE_CONTACTS = "contacts";
    public static final String CONTACT_ID = "id";
    public static final String CONTACT_JSON = "json";

    public static final String TABLE_ALERTS = "alerts";
    public static final String ALERT_KEYWORD = "keyword";

    public static final String TABLE_MATCHES = "matches";
    public static final String MATCH_JOB_ID = "job_id";
    public static final String MATCH_READ = "read";
    public static final String MATCH_JSON = "json";

    public static final String TABLE_JOBS = "jobs";
    /**
     * Same column name as CONTACT_ID and MATCH_JSON's sibling names; each constant belongs to its
     * own table.
     */
    public static final String JOB_ID = "id";
    public static final String JOB_CITY = "job_city";
    public static final String JOB_STATE = "job_state";
    public static final String JOB_READ = "read";
    public static final String JOB_JSON = "json";

    public static final String TABLE_APPLY_NOW_MSG_CONFIG = "apply_now_msg_config";
    public static final String CONFIG_TYPE = "type";
    public static final String CONFIG_TITLE = "title";
    public static final String CONFIG_MESSAGE_LINE_1 = "message_line_1";
    public static final String CONFIG_MESSAGE_LINE_2 = "message_line_2";

    /**
     * Derived data, rebuilt by DBAccess.updateCityStates. It has no key, so unique pairs come from
     * SELECT DISTINCT in that rebuild.
     */
    public static final String TABLE_CITY_STATES = "city_states";
    public static final String CITY = "city";
    public static final String STATE = "state";

    public SQLUtilityHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + TABLE_USER + " (" + USER_ID + " TEXT, " + USER_FIRST_NAME + " TEXT, "
                + USER_LAST_NAME + " TEXT, " + USER_EMAIL + " TEXT, " + USER_PHONE + " TEXT, "
                + USER_RESUME + " TEXT, " + USER_PHOTO + " TEXT)");
        db.execSQL("CREATE TABLE " + TABLE_CONTACTS + " (" + CONTACT_ID + " TEXT PRIMARY KEY, " + CONTACT_JSON + " TEXT)");
        // UNIQUE makes a conflict-ignoring insert of a repeated keyword do nothing.
        db.execSQL("CREATE TABLE " + TABLE_ALERTS + " (" + ALERT_KEYWORD + " TEXT UNIQUE)");
        db.execSQL("CREATE TABLE " + TABLE_MATCHES + " (" + MATCH_JOB_ID + " TEXT PRIMARY KEY, "
                + MATCH_READ + " INTEGER, " + MATCH_JSON + " TEXT)");
        db.execSQL("CREATE TABLE " + TABLE_JOBS + " (" + JOB_ID + " TEXT PRIMARY KEY, " + JOB_CITY + " TEXT, "
                + JOB_STATE + " TEXT, " + JOB_READ + " INTEGER, " + JOB_JSON + " TEXT)");
        db.execSQL("CREATE TABLE " + TABLE_APPLY_NOW_MSG_CONFIG + " (" + CONFIG_TYPE + " TEXT PRIMARY KEY, "
                + CONFIG_TITLE + " TEXT, " + CONFIG_MESSAGE_LINE_1 + " TEXT, " + CONFIG_MESSAGE_LINE_2 + " TEXT)");
        db.execSQL("CREATE TABLE " + TABLE_CITY_STATES + " (" + CITY + " TEXT, " + STATE + " TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        for (String table : new String[]{TABLE_USER, TABLE_CONTACTS, TABLE_ALERTS, TABLE_MATCHES, TABLE_JOBS,
                TABLE_APPLY_NOW_MSG_CONFIG, TABLE_CITY_STATES}) {
            // IF EXISTS lets the loop run even where a table was never created.
            db.execSQL("DROP TABLE IF EXISTS " + table);
        }
        onCreate(db);
    }
}

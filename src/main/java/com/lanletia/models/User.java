package com.lanletia.models;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;

/**
 * The app's user, kept in the local database. Callers use both the public fields and the getters
 * and setters. photo is the file: uri of the profile photo taken on this device.
 */
public class User {
    public String userID;
    public String firstName;
    public String lastName;
    public String email;
    public String phone;
    public String resume;
    public String photo;

    public String getUserID() {
        return userID;
    }

    public void setUserID(String userID) {
        this.userID = userID;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    /**
     * The users_meta answers as a map of slug to value.
     */
    public HashMap<String, String> getExtraField(JSONObject usersMeta) throws JSONException {
        HashMap<String, String> extraField = new HashMap<>();
        Iterator<String> keys = usersMeta.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            extraField.put(key, usersMeta.getString(key));
        }
        return extraField;
    }
}

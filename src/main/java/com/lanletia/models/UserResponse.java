/*
 * Gson reply holding a success flag and a member item that carries the user's keywords.
 */
package com.lanletia.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Gson reply of app/user/info, read for the user's keywords.
 */
public class UserResponse {
    @SerializedName("success")
    @Expose
    private boolean success;
    @SerializedName("member_item")
    @Expose
    private MemberItem memberItem;

    public boolean getSuccess() {
        return success;
    }

    public MemberItem getMemberItem() {
        return memberItem;
    }

    public static class MemberItem {
        /**
         * May be null.
         */
        @SerializedName("keywords")
        @Expose
        private List<String> keywords;

        /**
         * Returns the list as parsed, so a reply without the key gives null rather than an empty
         * list; check it before iterating.
         */
        public List<String> getKeywords() {
            return keywords;
        }
    }
}

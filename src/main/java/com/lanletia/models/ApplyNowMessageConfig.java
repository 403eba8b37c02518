/*
 * Holds one message shown after applying: a title, two message lines and a type, each a plain
 * string with a getter and a setter and no other logic.
 */
package com.lanletia.models;

/**
 * A stored message shown after applying. type is one of SQLUtilityHelper.APPLY_NOW,
 * ERROR_MESSAGE or GLOBAL_ERROR_MESSAGE.
 */
public class ApplyNowMessageConfig {
    private String title;
    private String messageLine1;
    private String messageLine2;
    /**
     * Nothing here checks the value, so any string, or null, is kept as given.
     */
    private String type;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getMessageLine1() {
        return messageLine1;
    }

    public void setMessageLine1(String messageLine1) {
        this.messageLine1 = messageLine1;
    }

    public String getMessageLine2() {
        return messageLine2;
    }

    public void setMessageLine2(String messageLine2) {
        this.messageLine2 = messageLine2;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        // Stores the value as passed, without checking it against the allowed types.
        this.type = type;
    }
}

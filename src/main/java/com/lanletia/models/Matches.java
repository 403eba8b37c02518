/*
 * Groups one alert keyword with its total count, its unread count and the Match objects loaded for
 * it. The caller builds each group through the constructor.
 */
package com.lanletia.models;

import java.util.List;

/**
 * One alert keyword of the matches list with its counts and the loaded jobs under it.
 */
public class Matches {
    private String jobTitle;
    private int count;
    private int unreadCount;
    /**
     * The list passed in is stored as is, so adding jobs through getChildList changes this group
     * directly.
     */
    private List<Match> childList;
    private boolean selected;

    public Matches(String jobTitle, int count, int unreadCount, List<Match> childList) {
        this.jobTitle = jobTitle;
        this.count = count;
        this.unreadCount = unreadCount;
        this.childList = childList;
    }

    public String getJobTitle() {
        return jobTitle;
    }

    public int getCount() {
        return count;
    }

    public int getUnreadCount() {
        return unreadCount;
    }

    /**
     * Only the unread count and the selected flag change after construction. The title, the total
     * and the child list reference stay as given.
     */
    public void setUnreadCount(int unreadCount) {
        this.unreadCount = unreadCount;
    }

    public List<Match> getChildList() {
        return childList;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}

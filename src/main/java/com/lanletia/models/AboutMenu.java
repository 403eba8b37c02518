/*
 * Immutable holder of one about menu entry. It keeps the display name, the web address and an int
 * sub-menu flag, all set once through the constructor and read through getters.
 */
package com.lanletia.models;

/**
 * One entry of the about menu, filled by hand from api/about-menu.
 */
public class AboutMenu {
    private String menuName;
    private String websiteAddress;
    private int isSubMenu;

    public AboutMenu(String menuName, String websiteAddress, String iconUrl, int isSubMenu) {
        this.menuName = menuName;
        this.websiteAddress = websiteAddress;
        this.isSubMenu = isSubMenu;
    }

    public String getMenuName() {
        return menuName;
    }

    public String getWebsiteAddress() {
        return websiteAddress;
    }

    public int getIsSubMenu() {
        return isSubMenu;
    }
}

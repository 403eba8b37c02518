package com.lanletia.models;

/**
 * One entry of the about menu, filled by hand from api/about-menu.
 */
public class AboutMenu {
    private String menuName;
    private String websiteAddress;
    private String iconUrl;
    private int isSubMenu;

    public AboutMenu(String menuName, String websiteAddress, String iconUrl, int isSubMenu) {
        this.menuName = menuName;
        this.websiteAddress = websiteAddress;
        this.iconUrl = iconUrl;
        this.isSubMenu = isSubMenu;
    }

    public String getMenuName() {
        return menuName;
    }

    public void setMenuName(String menuName) {
        this.menuName = menuName;
    }

    public String getWebsiteAddress() {
        return websiteAddress;
    }

    public void setWebsiteAddress(String websiteAddress) {
        this.websiteAddress = websiteAddress;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public int getIsSubMenu() {
        return isSubMenu;
    }

    public void setIsSubMenu(int isSubMenu) {
        this.isSubMenu = isSubMenu;
    }
}

/*
 * Describes one office as a mutable bean with no JSON annotations and no constructor, so each
 * value is set through its own setter. Address, coordinates and contact details are all strings.
 * The corporate flag is an int, and selected carries picker state alongside the stored data.
 */
package com.lanletia.models;

/**
 * One office of the company, filled by hand from api/location and kept in the local database.
 * selected is a UI flag of the office picker.
 */
public class Contact {
    private String id;
    private String name;
    private String address;
    private String addressTwo;
    private String city;
    private String state;
    private String zip;
    private String phone;
    /**
     * Latitude and longitude are kept as text. A caller needing numbers must parse them, and
     * Double.parseDouble throws on null or non-numeric text.
     */
    private String geoLat;
    private String geoLong;
    private String websiteUrl;
    private String email;
    /**
     * 1 for the corporate office, else 0.
     */
    private int isCorporateOffice;
    private boolean showNearestJob;
    private String updatedAt;
    /**
     * False for each new Contact, so no office counts as picked until setSelected(true) is called.
     */
    private boolean selected;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getAddressTwo() {
        return addressTwo;
    }

    public void setAddressTwo(String addressTwo) {
        this.addressTwo = addressTwo;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public void setZip(String zip) {
        this.zip = zip;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getGeoLat() {
        return geoLat;
    }

    public void setGeoLat(String geoLat) {
        this.geoLat = geoLat;
    }

    public String getGeoLong() {
        return geoLong;
    }

    public void setGeoLong(String geoLong) {
        this.geoLong = geoLong;
    }

    public String getWebsiteUrl() {
        return websiteUrl;
    }

    public void setWebsiteUrl(String websiteUrl) {
        this.websiteUrl = websiteUrl;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    /**
     * Callers compare the result with 1, since the field holds 1 or 0 rather than a boolean; a
     * Contact never given a value reads 0, the same as a non-corporate office.
     */
    public int getIsCorporateOffice() {
        return isCorporateOffice;
    }

    public void setIsCorporateOffice(int isCorporateOffice) {
        this.isCorporateOffice = isCorporateOffice;
    }

    public void setShowNearestJob(boolean showNearestJob) {
        this.showNearestJob = showNearestJob;
    }

    public void setUpdatedAt(String updatedAt) {
        this.updatedAt = updatedAt;
    }

    public boolean isSelected() {
        return selected;
    }

    /**
     * Only changes this object's flag. Turning it on for one office does not clear it on others,
     * so a single-choice picker must reset the previous selection itself.
     */
    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}

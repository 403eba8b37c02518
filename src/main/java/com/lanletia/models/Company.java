/*
 * Holds a company's identity values and its list of offices as a plain object with no JSON
 * annotations. The constructor sets the five identity values. The office list starts null and is
 * attached afterwards through setContactList.
 */
package com.lanletia.models;

import java.util.List;

/**
 * The company and its offices, filled by hand from api/location.
 */
public class Company {
    private String id;
    private String name;
    private String companyCode;
    private String channel;
    private String twilioNumber;
    private List<Contact> contactList;

    public Company(String id, String name, String companyCode, String channel, String twilioNumber) {
        this.id = id;
        this.name = name;
        this.companyCode = companyCode;
        this.channel = channel;
        this.twilioNumber = twilioNumber;
    }

    public List<Contact> getContactList() {
        return contactList;
    }

    /**
     * Stores the caller's list itself, so later changes to that list show through getContactList.
     */
    public void setContactList(List<Contact> contactList) {
        this.contactList = contactList;
    }
}

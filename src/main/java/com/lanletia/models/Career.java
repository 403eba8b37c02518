/*
 * Mutable holder for one career resource, whose fields are set one at a time through setters.
 * Values stay exactly as given, with no checks or conversion. The constants hold the JSON key name
 * for each field.
 */
package com.lanletia.models;

/**
 * A career resource, filled by hand from api/career-resources. The constants are its JSON keys.
 */
public class Career {
    /**
     * Unlike the other key values, this one itself begins with an underscore.
     */
    public static final String _ID = "_id";
    public static final String _TITLE = "title";
    public static final String _DESCRIPTION = "description";
    public static final String _FILENAME = "filename";
    public static final String _COMPANY_ID = "company_id";
    public static final String _CREATED_AT = "created_at";
    public static final String _UPDATED_AT = "updated_at";
    public static final String _TYPE = "type";
    public static final String _ORDER = "order";

    private String id;
    private String title;
    private String description;
    private String filename;
    private String companyID;
    /**
     * Both dates are kept as raw strings, with no parsing or format check.
     */
    private String created_at;
    private String updated_at;
    private String type;
    /**
     * A primitive int, so order reads 0 until setOrder is called.
     */
    private int order;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getFilename() {
        return filename;
    }

    public void setFilename(String filename) {
        this.filename = filename;
    }

    public void setCompanyID(String companyID) {
        this.companyID = companyID;
    }

    public void setCreated_at(String created_at) {
        this.created_at = created_at;
    }

    public String getUpdated_at() {
        return updated_at;
    }

    public void setUpdated_at(String updated_at) {
        this.updated_at = updated_at;
    }

    public void setType(String type) {
        this.type = type;
    }

    public int getOrder() {
        return order;
    }

    public void setOrder(int order) {
        this.order = order;
    }
}

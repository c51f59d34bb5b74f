/*
 * A plain bean of three strings with direct getters and setters and no checks; each field is null
 * until its setter runs, since nothing initialises it.
 */
package com.galmebex.edn.cens.app.model;

/**
 * Contact-us reply: name, type and value hold status, statusText and appId.
 */
public class ContactResponse {
    private String name;
    private String type;
    private String value;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}

/*
 * A plain bean of three strings with direct getters and setters and no checks or derived values;
 * each field stays null until its setter runs.
 */
package com.galmebex.edn.cens.app.model;

/**
 * Forgot-password reply: name, email and phone hold status, statusText and appId.
 */
public class ForgotPasswordResponse {
    private String name;
    private String email;
    private String phone;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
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
}

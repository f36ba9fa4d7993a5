/*
 * Mutable record of the logged-in user's identifiers, PIN, token, verification flag and formatted
 * phone number; password defaults to a shared constant.
 */
package com.norlerel.androidui.model.domain;

import com.prilero.androidshared.utils.NorlerelConstants;

public class LoggedInUser {
    public String id;
    public String phoneNumber;
    public String password = NorlerelConstants.PASSWORD;
    public String PIN;
    public String token;
    public boolean verified;
    public String formattedPhoneNumber;
}

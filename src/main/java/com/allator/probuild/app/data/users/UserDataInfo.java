/*
 * Plain mutable holder of three strings, each with a getter and setter. Nothing is validated or
 * defaulted, so a field reads null until its setter runs. @Keep stops code shrinking from removing
 * or renaming the class and its members.
 */
package com.allator.probuild.app.data.users;

import androidx.annotation.Keep;

/**
 * A user's name and phone number, as stored (encrypted) or after decryption.
 */
@Keep
public class UserDataInfo {
    private String firstName;
    private String lastName;
    private String phoneNumber;

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }
}

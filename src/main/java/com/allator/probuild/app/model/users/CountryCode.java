package com.allator.probuild.app.model.users;

import androidx.annotation.NonNull;

import java.util.Objects;

/**
 * One entry of the phone number screen's country list: the country's name, its ISO code and its
 * dial code. Two entries are equal when their ISO codes are, so a probe holding only the code
 * finds the entry in a list.
 */
public class CountryCode {

    private final String name;
    private final String code;
    private final String dialCode;

    public CountryCode(String name, String code, String dialCode) {
        this.name = name;
        this.code = code;
        this.dialCode = dialCode;
    }

    public String getName() {
        return name;
    }

    public String getCode() {
        return code;
    }

    public String getDialCode() {
        return dialCode;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof CountryCode && Objects.equals(code, ((CountryCode) other).code);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(code);
    }

    @NonNull
    @Override
    public String toString() {
        return name + " (+" + dialCode + ")";
    }
}

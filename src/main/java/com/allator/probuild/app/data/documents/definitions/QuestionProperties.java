/*
 * Holds input settings for a question: how to capitalize, which keyboard kind to show, whether
 * input spans several lines, and an optional unit.
 */
package com.allator.probuild.app.data.documents.definitions;

import androidx.annotation.Keep;

@Keep
public class QuestionProperties {
    /**
     * Values for capitalizeType; the field starts null, which matches none of them.
     */
    public final static String CAPITALIZE_TYPE_ALL = "all";
    public final static String CAPITALIZE_TYPE_SENTENCES = "sentences";
    public final static String CAPITALIZE_TYPE_WORDS = "words";

    /**
     * Values for keyboardType; it too is null until set.
     */
    public final static String KEYBOARD_TYPE_ADDRESS = "address";
    public final static String KEYBOARD_TYPE_EMAIL = "email";
    public final static String KEYBOARD_TYPE_PHONE = "phone";
    public final static String KEYBOARD_TYPE_URL = "url";

    private String capitalizeType;
    private String keyboardType;
    private boolean multiline;
    /**
     * Has no initializer, unlike the nested objects in Configuration, so getUnit returns null
     * until setUnit is called.
     */
    private ValueUnit unit;

    public String getCapitalizeType() {
        return capitalizeType;
    }

    public String getKeyboardType() {
        return keyboardType;
    }

    public ValueUnit getUnit() {
        return unit;
    }

    public boolean isMultiline() {
        return multiline;
    }

    public void setCapitalizeType(String capitalizeType) {
        this.capitalizeType = capitalizeType;
    }

    public void setKeyboardType(String keyboardType) {
        this.keyboardType = keyboardType;
    }

    public void setMultiline(boolean multiline) {
        this.multiline = multiline;
    }

    public void setUnit(ValueUnit unit) {
        this.unit = unit;
    }
}

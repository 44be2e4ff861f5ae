/*
 * Holds one element's answer in the form set by its data type string. String, decimal, integer,
 * boolean and timestamp types keep a coerced value; client key, contract key and file map are
 * separate fields. Values are stored as JSON encrypted by the StringEncryptor and read back by
 * decryption and primitive JSON parsing. Each setter returns whether anything changed, which
 * callers use to decide whether to save and emit.
 */
package app.documents.elements;

import com.allator.probuild.app.data.documents.data.FileData;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.allator.probuild.app.data.documents.definitions.ValueUnit;
import com.allator.probuild.app.util.ByteUtils;
import com.allator.probuild.app.util.DateTimeUtils;

import app.crypto2.CryptoException;
import app.crypto2.StringEncryptor;

import java.text.ParseException;
import java.util.Date;
import java.util.TreeMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ElementAnswer {
    private static final Gson GSON = new GsonBuilder().create();
    private static final Logger LOG = LoggerFactory.getLogger(ElementAnswer.class);
    private final StringEncryptor encryptor;

    private final String dataType;
    private Object value;
    private String clientKey;
    private String contractKey;
    private TreeMap<String, FileData> files = new TreeMap<>();

    public ElementAnswer(String dataType, StringEncryptor encryptor) {
        this.dataType = dataType;
        this.encryptor = encryptor;
    }

    /**
     * Gives null for null input, unlisted types and unconvertible or unparsable input. Examples:
     * integer from 2.9 gives 2L by truncation, and decimal from "3.5" gives 3.5. Boolean from the
     * number 2 gives false because only 1 counts as true, and from any string but "true" (any
     * case) gives false.
     */
    private Object coerce(String dataType, Object value) {
        try {
            if (value != null) {
                switch (dataType) {
                    case "string":
                        if (value instanceof String)
                            return value;
                        else
                            return value.toString();

                    case "decimal":
                        if (value instanceof Double)
                            return value;
                        else if (value instanceof Number)
                            return ((Number) value).doubleValue();
                        else if (value instanceof String)
                            return Double.valueOf((String) value);
                        else if (value instanceof Boolean)
                            return ((Boolean) value) ? 1.0 : 0.0;
                        break;

                    case "integer":
                        if (value instanceof Long)
                            return value;
                        else if (value instanceof Number)
                            return ((Number) value).longValue();
                        else if (value instanceof String)
                            return Long.valueOf((String) value);
                        else if (value instanceof Boolean)
                            return ((Boolean) value) ? 1L : 0L;
                        break;

                    case "boolean":
                        if (value instanceof Boolean)
                            return value;
                        else if (value instanceof Number)
                            return ((Number) value).longValue() == 1;
                        else if (value instanceof String)
                            return Boolean.valueOf((String) value);
                        break;

                    // Timestamps stay as ISO 8601 text: a Date is formatted, other types give
                    // null.
                    case "timestamp":
                        if (value instanceof String)
                            return value;
                        else if (value instanceof Date)
                            return DateTimeUtils.formatIso8601((Date) value);
                        break;
                }
            }
        } catch (NumberFormatException nbe) {
            LOG.error("Failed to parse value " + value + " into " + dataType, nbe);
        }

        return null;
    }

    /**
     * Null-safe equality; both sides have been coerced to the data type before it is called.
     */
    private boolean isSameValue(Object newValue) {
        return (value == null && newValue == null) || (value != null && newValue != null && value.equals(newValue));
    }

    /**
     * Reverses encryptValue's JSON encoding: the stored text "abc" with its JSON quotes gives abc,
     * and 12 for an integer gives 12L. Arrays, objects, unlisted types and malformed text give
     * null.
     */
    private Object parseAnswer(String answer) {
        if (answer != null) {
            try {
                JsonElement parse = (new JsonParser()).parse(answer);

                if (parse.isJsonPrimitive()) {
                    switch (dataType) {
                        case "string":
                            return parse.getAsString();

                        case "decimal":
                            return parse.getAsDouble();

                        case "integer":
                            return parse.getAsLong();

                        case "boolean":
                            return parse.getAsBoolean();

                        case "timestamp":
                            return parse.getAsString();

                        default:
                            break;
                    }
                }
            } catch (Exception e) {
                LOG.error("Failed to parse value answer.", e);
            }
        }

        return null;
    }

    /**
     * If the default leaves the value unchanged, as when it is null or coerces to null, a
     * timestamp element takes the current time instead.
     */
    public void setDefaultValue(Object value) {
        if (!setValue(value)) {
            switch (dataType) {
                case "timestamp":
                    setValue(DateTimeUtils.nowIso8601());
                    break;
            }
        }
    }

    /**
     * Returns false untouched for null input or a decryption failure; decrypted text that cannot
     * be parsed sets the value to null.
     */
    public boolean decryptValue(Object encrypted) {
        if (encrypted != null) {
            try {
                return setValue(parseAnswer(encryptor.decrypt(encrypted.toString())));
            } catch (CryptoException e) {
                LOG.error("Failed to decrypt answer.", e);
            }
        }

        return false;
    }

    /**
     * Returns null for a null value or an encryption failure, otherwise the encrypted JSON of the
     * value.
     */
    public String encryptValue() {
        if (value != null) {
            try {
                String json = GSON.toJson(value);
                return encryptor.encrypt(json);
            } catch (CryptoException e) {
                LOG.error("Failed to encrypt answer.", e);
            }
        }

        return null;
    }

    /**
     * Boolean answers always count as present, even when null. For client or contract, only value
     * is checked, and coerce never sets it for those types.
     */
    public boolean hasValue() {
        switch (dataType) {
            case "string":
            case "timestamp":
                return !TextUtils.isEmpty(getString());

            case "file":
                return !files.isEmpty();

            case "boolean":
                return true;

            default:
                return value != null;
        }
    }

    public String getClientKey() {
        return clientKey;
    }

    public String getContractKey() {
        return contractKey;
    }

    public Object defaultValue() {
        switch (dataType) {
            case "string":
                return "";

            case "decimal":
                return 0d;

            case "integer":
                return 0;

            case "boolean":
                return Boolean.FALSE;
        }

        return null;
    }

    public TreeMap<String, FileData> getFiles() {
        return files;
    }

    public Object getValue() {
        return value;
    }

    /**
     * Coerces on read, so a stored "true" or 1 yields true without changing what is stored.
     */
    public Boolean getBoolean() {
        return (Boolean) coerce("boolean", value);
    }

    public Date getDate() {
        try {
            String date = getString();
            if (date != null)
                return DateTimeUtils.parseIso8601(date);
        } catch (ParseException e) {
            LOG.error("Failed to parse " + value, e);
        }

        return null;
    }

    public Double getDecimal() {
        return (Double) coerce("decimal", value);
    }

    /**
     * The unit symbol goes before or after the text as isPrefix says. Double and Float values go
     * through formatDecimal and others through getString; a null value leaves only the symbol.
     */
    public String formatValue(ValueUnit unit) {
        StringBuilder sb = new StringBuilder();

        if (unit != null && unit.isPrefix())
            sb.append(unit.getSymbol());

        if (value instanceof Double || value instanceof Float)
            sb.append(ByteUtils.formatDecimal((Number) value));
        else {
            String text = getString();
            if (text != null)
                sb.append(text);
        }

        if (unit != null && !unit.isPrefix())
            sb.append(unit.getSymbol());

        return sb.toString();
    }

    public String getString() {
        return (String) coerce("string", value);
    }

    /**
     * The candidate is coerced first, so an integer answer of 3 matches "3".
     */
    public boolean matchesValue(Object matchValue) {
        return isSameValue(coerce(dataType, matchValue));
    }

    public boolean setClientKey(String clientKey) {
        if (!TextUtils.equals(this.clientKey, clientKey)) {
            this.clientKey = clientKey;
            return true;
        }

        return false;
    }

    public boolean setContractKey(String contractKey) {
        if (!TextUtils.equals(this.contractKey, contractKey)) {
            this.contractKey = contractKey;
            return true;
        }

        return false;
    }

    /**
     * The caller's map is kept as given, not copied.
     */
    public boolean setFiles(TreeMap<String, FileData> files) {
        if (!this.files.equals(files)) {
            this.files = files;
            return true;
        }

        return false;
    }

    /**
     * Coerces before comparing, so input that cannot be converted sets the value to null and
     * counts as a change if a value was held.
     */
    public boolean setValue(Object newValue) {
        newValue = coerce(dataType, newValue);

        if (!isSameValue(newValue)) {
            this.value = newValue;
            return true;
        }

        return false;
    }
}

/*
 * Describes how one element of a document definition behaves: a widget type and a data type drawn
 * from the string constants below, a label, a default value, dropdown options, input properties,
 * report settings and several key strings. Most members are plain get/set; getOrderedOptions is
 * the only one that computes, copying the option values and sorting them by each Option's
 * orderWeight. The options, properties and report fields start as new objects, so a fresh
 * Configuration returns non-null values for them until a setter replaces them.
 */
package com.allator.probuild.app.data.documents.definitions;

import androidx.annotation.Keep;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

@Keep
public class Configuration {
    /**
     * Values stored in dataType.
     */
    public final static String DATA_TYPE_BOOLEAN = "boolean";
    public final static String DATA_TYPE_CLIENT = "client";
    public final static String DATA_TYPE_CONTRACT = "contract";
    public final static String DATA_TYPE_DECIMAL = "decimal";
    public final static String DATA_TYPE_FILE = "file";
    public final static String DATA_TYPE_INTEGER = "integer";
    public final static String DATA_TYPE_STRING = "string";
    public final static String DATA_TYPE_TIMESTAMP = "timestamp";

    /**
     * Values stored in type; "client" and "contract" appear in both sets, so a string alone does
     * not tell which field it came from.
     */
    public final static String TYPE_CALCULATION = "calculation";
    public final static String TYPE_CLIENT = "client";
    public final static String TYPE_CONTRACT = "contract";
    public final static String TYPE_DATE = "date";
    public final static String TYPE_DATETIME = "datetime";
    public final static String TYPE_DROPDOWN = "dropdown";
    public final static String TYPE_PHOTO = "photo";
    public final static String TYPE_SIGNATURE = "signature";
    public final static String TYPE_SKETCH = "sketch";
    public final static String TYPE_SUMMARY = "summary";
    public final static String TYPE_SWITCH = "switch";
    public final static String TYPE_TEXT = "text";
    public final static String TYPE_TIME = "time";

    private String dataType;
    /**
     * Typed Object, so the default can be any kind of value; nothing here checks it against
     * dataType.
     */
    private Object defaultValue;
    private String documentDefinitionKey;
    private String label;
    private String labelQuestionKey;
    private String operation;
    private String operationElementKey;
    /**
     * Keyed by string; HashMap order is unspecified, so callers needing display order use
     * getOrderedOptions.
     */
    private HashMap<String, Option> options = new HashMap<>();
    private String photoQuestionKey;
    private String primaryQuestionKey;
    private QuestionProperties properties = new QuestionProperties();
    private String repeatElementKey;
    private QuestionReport report = new QuestionReport();
    private String secondaryQuestionKey;
    private String textQuestionKey;
    private String type;

    public String getDataType() {
        return dataType;
    }

    public Object getDefaultValue() {
        return defaultValue;
    }

    public String getDocumentDefinitionKey() {
        return documentDefinitionKey;
    }

    public String getLabel() {
        return label;
    }

    public String getLabelQuestionKey() {
        return labelQuestionKey;
    }

    public String getOperation() {
        return operation;
    }

    public String getOperationElementKey() {
        return operationElementKey;
    }

    /**
     * Returns the live map, so edits through it change this configuration.
     */
    public HashMap<String, Option> getOptions() {
        return options;
    }

    /**
     * Copies the values into a new list and sorts by orderWeight ascending; Collections.sort is
     * stable, so options with equal weight keep the HashMap's unspecified iteration order. An
     * empty map gives an empty list, and changing the list leaves options untouched, though the
     * Option objects are shared. For example, weights 20, 5, 10 come back as 5, 10, 20.
     */
    public List<Option> getOrderedOptions() {
        final List<Option> optionsList = new ArrayList<>(options.values());
        Collections.sort(optionsList);
        return optionsList;
    }

    public String getPhotoQuestionKey() {
        return photoQuestionKey;
    }

    public String getPrimaryQuestionKey() {
        return primaryQuestionKey;
    }

    public QuestionProperties getProperties() {
        return properties;
    }

    public String getRepeatElementKey() {
        return repeatElementKey;
    }

    public QuestionReport getReport() {
        return report;
    }

    public String getSecondaryQuestionKey() {
        return secondaryQuestionKey;
    }

    public String getTextQuestionKey() {
        return textQuestionKey;
    }

    public String getType() {
        return type;
    }

    public void setDataType(String dataType) {
        this.dataType = dataType;
    }

    public void setDefaultValue(Object defaultValue) {
        this.defaultValue = defaultValue;
    }

    public void setDocumentDefinitionKey(String documentDefinitionKey) {
        this.documentDefinitionKey = documentDefinitionKey;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setLabelQuestionKey(String labelQuestionKey) {
        this.labelQuestionKey = labelQuestionKey;
    }

    public void setOperation(String operation) {
        this.operation = operation;
    }

    public void setOperationElementKey(String operationElementKey) {
        this.operationElementKey = operationElementKey;
    }

    public void setOptions(HashMap<String, Option> options) {
        this.options = options;
    }

    public void setPhotoQuestionKey(String photoQuestionKey) {
        this.photoQuestionKey = photoQuestionKey;
    }

    public void setPrimaryQuestionKey(String primaryQuestionKey) {
        this.primaryQuestionKey = primaryQuestionKey;
    }

    public void setProperties(QuestionProperties properties) {
        this.properties = properties;
    }

    public void setRepeatElementKey(String repeatElementKey) {
        this.repeatElementKey = repeatElementKey;
    }

    public void setReport(QuestionReport report) {
        this.report = report;
    }

    public void setSecondaryQuestionKey(String secondaryQuestionKey) {
        this.secondaryQuestionKey = secondaryQuestionKey;
    }

    public void setTextQuestionKey(String textQuestionKey) {
        this.textQuestionKey = textQuestionKey;
    }

    public void setType(String type) {
        this.type = type;
    }
}

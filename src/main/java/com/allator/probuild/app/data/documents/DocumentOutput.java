/*
 * Describes one output of a document definition: a display name, a filename, a type (with html the
 * only named constant), an HTML template, flag maps of library and team resources, and whether it
 * is viewable. Outputs sort by orderWeight, as DocumentDefinitionInfo.getOrderedOutputs relies on.
 */
package com.allator.probuild.app.data.documents;

import androidx.annotation.Keep;

import com.google.firebase.database.Exclude;

import java.util.HashMap;

@Keep
public class DocumentOutput implements Comparable<DocumentOutput> {
    public static final String TYPE_HTML = "html";

    private String filename;
    private String htmlTemplate;
    private HashMap<String, Boolean> libraryResources;
    private String name;
    /**
     * A primitive long, so an output with no weight set reads as 0 and sorts among other zero
     * weights.
     */
    private long orderWeight;
    private String type;
    private HashMap<String, Boolean> teamResources;
    private boolean viewable;

    /**
     * Both resource maps start empty so their getters return usable maps on a fresh object. The
     * setters can replace either one, with null too.
     */
    public DocumentOutput() {
        libraryResources = new HashMap<>();
        teamResources = new HashMap<>();
    }

    public String getFilename() {
        return filename;
    }

    public String getHtmlTemplate() {
        return htmlTemplate;
    }

    public HashMap<String, Boolean> getLibraryResources() {
        return libraryResources;
    }

    public String getName() {
        return name;
    }

    public long getOrderWeight() {
        return orderWeight;
    }

    public HashMap<String, Boolean> getTeamResources() {
        return teamResources;
    }

    public String getType() {
        return type;
    }

    public boolean isViewable() {
        return viewable;
    }

    public void setFilename(String filename) {
        this.filename = filename;
    }

    public void setHtmlTemplate(String htmlTemplate) {
        this.htmlTemplate = htmlTemplate;
    }

    public void setLibraryResources(HashMap<String, Boolean> libraryResources) {
        this.libraryResources = libraryResources;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setOrderWeight(long orderWeight) {
        this.orderWeight = orderWeight;
    }

    public void setTeamResources(HashMap<String, Boolean> teamResources) {
        this.teamResources = teamResources;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setViewable(boolean viewable) {
        this.viewable = viewable;
    }

    /**
     * Long.compare avoids the overflow that subtraction would cause. For example, Long.MIN_VALUE
     * minus 1 wraps to a positive value, but compare still returns a negative result. Two
     * different outputs with equal weights compare as 0, so a sorted set keyed by this ordering
     * would keep only one of them.
     */
    @Override
    @Exclude
    public int compareTo(DocumentOutput o) {
        return Long.compare(orderWeight, o.orderWeight);
    }
}

/*
 * Models a project post: its type, author, message, role flags, per-user states and attachments
 * held in a sorted map. Helper methods scan that map to tell whether photos exist, to pull out the
 * document attachment, or to build photo-only views in key order. The author is stored in two
 * fields that setCreatedBy keeps equal, and getCreatedBy falls back to userKey when createdBy is
 * unset.
 */
package com.allator.probuild.app.data.projects;

import android.text.TextUtils;

import com.allator.probuild.app.data.chats.UserState;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class Post {

    public static final String TYPE_BASIC = "basic";
    public static final String TYPE_DOCUMENT = "document";

    /**
     * Maps a role name to a flag; only entries whose value is true appear in getRolesList.
     */
    private HashMap<String, Boolean> roles = new HashMap<>();
    private String type;
    private String createdBy;
    private String userKey;
    private String createdAt;
    private String message;

    private HashMap<String, UserState> userStates = new HashMap<>();
    /**
     * The TreeMap keeps attachments sorted by natural String key order, and every helper below
     * walks them in that order.
     */
    private TreeMap<String, Attachment> attachments = new TreeMap<>();

    private String receivedServerSide;

    /**
     * Stops at the first PhotoAttachment; an empty map gives false.
     */
    public boolean containsPhotos() {
        for (Attachment attachment : attachments.values()) {
            if (attachment instanceof PhotoAttachment) {
                return true;
            }
        }
        return false;
    }

    public TreeMap<String, Attachment> getAttachments() {
        return attachments;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public String getCreatedBy() {
        if (createdBy == null) {//falls back to userKey when createdBy is unset
            return userKey;
        } else {
            return createdBy;
        }
    }

    /**
     * Helper getter for document type posts to just pull out the one attachment.
     */
    public DocumentAttachment getDocumentAttachment() {
        // Returns the first DocumentAttachment in key order, or null if there is none, so callers
        // must check for null even on document-type posts.
        for (Attachment attachment : attachments.values()) {
            if (attachment instanceof DocumentAttachment) {
                return (DocumentAttachment) attachment;
            }
        }
        return null;
    }

    public String getMessage() {
        return message;
    }

    /**
     * The containsPhotos check only skips building the filtered map when there are no photos.
     * Either way the result is a new mutable list, empty when no photos exist. Entries keep key
     * order: for keys a, b and c with photos at a and c, the list holds a then c.
     */
    public List<Map.Entry<String, PhotoAttachment>> getPhotoAttachmentEntries() {
        if (containsPhotos()) {
            return new ArrayList<>(getPhotoAttachments().entrySet());
        }
        return new ArrayList<>();
    }

    /**
     * Builds a new TreeMap on each call, so edits to it do not reach the post's attachments,
     * though the PhotoAttachment objects themselves are shared.
     */
    public TreeMap<String, PhotoAttachment> getPhotoAttachments() {
        TreeMap<String, PhotoAttachment> filteredMap = new TreeMap<>();
        for (Map.Entry<String, Attachment> entry : attachments.entrySet()) {
            if (entry.getValue() instanceof PhotoAttachment) {
                filteredMap.put(entry.getKey(), ((PhotoAttachment) entry.getValue()));
            }
        }
        return filteredMap;
    }

    public String getReceivedServerSide() {
        return receivedServerSide;
    }

    public HashMap<String, Boolean> getRoles() {
        return roles;
    }

    public List<String> getRolesList() {
        List<String> rolesList = new ArrayList<>();
        for (Map.Entry<String, Boolean> entry : roles.entrySet()) {
            // getValue is unboxed here, so a null Boolean value throws a NullPointerException.
            if (entry.getValue()) {
                rolesList.add(entry.getKey());
            }
        }
        return rolesList;
    }

    public String getType() {
        return type;
    }

    public HashMap<String, UserState> getUserStates() {
        return userStates;
    }

    /**
     * TextUtils.equals handles null, so a null type counts as neither basic nor document.
     */
    public boolean isBasicType() {
        return TextUtils.equals(type, TYPE_BASIC);
    }

    public boolean isDocumentType() {
        return TextUtils.equals(type, TYPE_DOCUMENT);
    }

    public void setAttachments(TreeMap<String, Attachment> attachments) {
        this.attachments = attachments;
    }

    public void setCreatedAt(String createdAt) {
        this.createdAt = createdAt;
    }

    /**
     * Writes both fields so that getCreatedBy and userKey agree; passing null clears both.
     */
    public void setCreatedBy(String createdBy) {
        this.createdBy = createdBy;
        this.userKey = createdBy;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setReceivedServerSide(String receivedServerSide) {
        this.receivedServerSide = receivedServerSide;
    }

    public void setRoles(HashMap<String, Boolean> roles) {
        this.roles = roles;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setUserStates(HashMap<String, UserState> userStates) {
        this.userStates = userStates;
    }
}

/*
 * Holds one snapshot of a stored file's transfer: its path, its current and previous
 * TransferState, byte counts, and whether copies exist on the device and on the server. The path
 * is parsed once into a ProviderUri when the object is built, and the key-matching and avatar
 * methods read that parsed form. The finished checks compare previousState with where the file now
 * lives, and isSettled, getProgress and isReadyToTransfer build on those checks. Instances are
 * immutable and compare equal by path alone.
 */
package com.allator.probuild.barestorage;

import android.text.TextUtils;

import app.database2.ProviderUri;

public class ActiveFileStatus {

    /**
     * Stage of a transfer; previousState holds the stage before the current one, and the finished
     * checks read it.
     */
    public enum TransferState {
        IDLE,
        CREATED,
        DOWNLOADING,
        UPLOADING,
        DELETING,
    }

    private final String path;
    private final ProviderUri pathKeyMapper;
    private final TransferState previousState;
    private final TransferState state;
    private final long bytesTransferred;
    private final long totalByteCount;
    private final boolean onDevice;
    private final boolean onServer;

    ActiveFileStatus(String path, TransferState state, TransferState previousState, boolean onDevice, boolean onServer) {
        this(path, state, previousState, 0, 0, onDevice, onServer);
    }

    /**
     * Leaves previousState null and both byte counts zero, so none of the finished checks can be
     * true for this snapshot.
     */
    ActiveFileStatus(String path, TransferState state, boolean onDevice, boolean onServer) {
        this(path, state, null, 0, 0, onDevice, onServer);
    }

    /**
     * previousState is null here too, so getProgress can only report the byte ratio.
     */
    ActiveFileStatus(String path, TransferState state, long bytesTransferred, long totalByteCount, boolean onDevice, boolean onServer) {
        this(path, state, null, bytesTransferred, totalByteCount, onDevice, onServer);
    }

    ActiveFileStatus(String path, TransferState state, TransferState previousState,
                     long bytesTransferred, long totalByteCount, boolean onDevice, boolean onServer) {
        this.path = path;
        this.pathKeyMapper = ProviderUri.fromUriString(path);
        this.state = state;
        this.previousState = previousState;
        this.bytesTransferred = bytesTransferred;
        this.totalByteCount = totalByteCount;
        this.onDevice = onDevice;
        this.onServer = onServer;
    }

    public String getPath() {
        return path;
    }

    public ProviderUri getPathKeyMapper() {
        return pathKeyMapper;
    }

    /**
     * Returns 1.0 once settled, whatever the counts. With no known total it returns 0.0 rather
     * than dividing by zero; otherwise it returns the fraction, e.g. 512 of 2048 bytes gives 0.25.
     */
    public double getProgress() {
        if (isSettled()) {
            return 1.0;
        }
        if (totalByteCount <= 0) {
            return 0.0;
        }
        return (double) bytesTransferred / totalByteCount;
    }

    /**
     * Strips the seven-character "avatar_" prefix from the resource id, so "avatar_u42" gives
     * "u42"; any other id, or a null one, gives null.
     */
    public String getAvatarId() {
        String code = pathKeyMapper.getResourceId();
        if (code != null && code.startsWith("avatar_")) {
            return code.substring(7);
        }
        return null;
    }

    /**
     * A delete counts as done only once neither the device nor the server holds the file.
     */
    public boolean isDeleteFinished() {
        return previousState == TransferState.DELETING && !onDevice && !onServer;
    }

    /**
     * Identity rests on the path only, matching hashCode, so two snapshots of the same file at
     * different stages are equal, for example in a set.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        ActiveFileStatus that = (ActiveFileStatus) o;
        return path.equals(that.path);
    }

    public boolean matchesDocumentKey(String key) {
        return (pathKeyMapper.getMatchCode() == 6 || pathKeyMapper.getMatchCode() == 7)
                && TextUtils.equals(key, pathKeyMapper.getDocumentKey());
    }

    public boolean isDownloadFinished() {
        return previousState == TransferState.DOWNLOADING && onDevice;
    }

    public boolean isDownloading() {
        return state == TransferState.DOWNLOADING;
    }

    @Override
    public int hashCode() {
        return path.hashCode();
    }

    public boolean isIdle() {
        return state == TransferState.IDLE;
    }

    /**
     * CREATED is ready when the file exists locally but not yet on the server, DELETING once the
     * local copy is gone, and IDLE only right after a finished download; the two remaining states
     * are never ready.
     */
    public boolean isReadyToTransfer() {
        switch (state) {
            case CREATED:
                return onDevice && !onServer;
            case DELETING:
                return !onDevice;
            case IDLE:
                return isDownloadFinished();
        }
        return false;
    }

    public boolean matchesChatKey(String chatId) {
        return pathKeyMapper.getMatchCode() == 5
                && TextUtils.equals(chatId, pathKeyMapper.getChatKey());
    }

    public boolean isOnDevice() {
        return onDevice;
    }

    /**
     * Any one of the three finished checks is enough.
     */
    public boolean isSettled() {
        return isDownloadFinished() || isUploadFinished() || isDeleteFinished();
    }

    public boolean isAvatar() {
        return pathKeyMapper.getMatchCode() == 1
                && pathKeyMapper.getResourceId().startsWith("avatar_");
    }

    public boolean isUploadFinished() {
        return previousState == TransferState.UPLOADING && onServer;
    }

    public boolean isUploading() {
        return state == TransferState.UPLOADING;
    }

    @Override
    public String toString() {
        return "ActiveFileStatus{" +
                "path='" + path + '\'' +
                ", pathKeyMapper=" + pathKeyMapper +
                ", state=" + state +
                ", previousState=" + previousState +
                ", bytesTransferred=" + bytesTransferred +
                ", totalByteCount=" + totalByteCount +
                ", onDevice=" + onDevice +
                ", onServer=" + onServer +
                '}';
    }

}

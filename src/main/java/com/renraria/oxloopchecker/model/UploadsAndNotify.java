/*
 * Stores a deleted marker and three flags for notifying the checker, admin and owner about answer
 * uploads. All four fields are booleans that start false, and each setter overwrites only its own
 * field without checks.
 */
package com.renraria.oxloopchecker.model;

import java.io.Serializable;

public class UploadsAndNotify implements Serializable {
    private boolean deleted; //default value is false
    /**
     * These three flags are independent of deleted; setting deleted does not clear any of them.
     */
    private boolean uploadAnsNotifyChecker;
    private boolean uploadAnsNotifyAdmin;
    private boolean uploadAnsNotifyOwner;

    public boolean isDeleted() {
        return deleted;
    }

    public void setDeleted(boolean deleted) {
        this.deleted = deleted;
    }

    public boolean isUploadAnsNotifyChecker() {
        return uploadAnsNotifyChecker;
    }

    public void setUploadAnsNotifyChecker(boolean uploadAnsNotifyChecker) {
        this.uploadAnsNotifyChecker = uploadAnsNotifyChecker;
    }

    public boolean isUploadAnsNotifyAdmin() {
        return uploadAnsNotifyAdmin;
    }

    public void setUploadAnsNotifyAdmin(boolean uploadAnsNotifyAdmin) {
        this.uploadAnsNotifyAdmin = uploadAnsNotifyAdmin;
    }

    public boolean isUploadAnsNotifyOwner() {
        return uploadAnsNotifyOwner;
    }

    public void setUploadAnsNotifyOwner(boolean uploadAnsNotifyOwner) {
        this.uploadAnsNotifyOwner = uploadAnsNotifyOwner;
    }
}

/*
 * Holds seven separate on/off switches for report notifications: in-app flags for students,
 * parents, admins, owners and professors, and SMS flags for students and parents only. Each field
 * is a plain boolean with a getter and setter and no checks, so a new instance starts with every
 * switch off. Nothing here ties one flag to another, so the student SMS flag can be on while the
 * student in-app flag is off. The class is Serializable, so the whole object can be written out
 * with Java serialization.
 */
package com.renraria.oxloopchecker.model;

import java.io.Serializable;

/**
 * No method here combines flags, so callers must read each getter on its own and decide how the
 * results interact.
 */
public class ReportNotificationSettings implements Serializable {
    private boolean studentNotificationEnabled;
    private boolean parentNotificationEnabled;
    private boolean adminNotificationEnabled;
    private boolean ownerNotificationEnabled;
    private boolean studentSMSEnabled;
    private boolean parentSMSEnabled;
    private boolean professorNotificationEnabled;

    public boolean isStudentNotificationEnabled() {
        return studentNotificationEnabled;
    }

    public void setStudentNotificationEnabled(boolean studentNotificationEnabled) {
        this.studentNotificationEnabled = studentNotificationEnabled;
    }

    public boolean isParentNotificationEnabled() {
        return parentNotificationEnabled;
    }

    public void setParentNotificationEnabled(boolean parentNotificationEnabled) {
        this.parentNotificationEnabled = parentNotificationEnabled;
    }

    public boolean isAdminNotificationEnabled() {
        return adminNotificationEnabled;
    }

    public void setAdminNotificationEnabled(boolean adminNotificationEnabled) {
        this.adminNotificationEnabled = adminNotificationEnabled;
    }

    public boolean isOwnerNotificationEnabled() {
        return ownerNotificationEnabled;
    }

    public void setOwnerNotificationEnabled(boolean ownerNotificationEnabled) {
        this.ownerNotificationEnabled = ownerNotificationEnabled;
    }

    public boolean isProfessorNotificationEnabled() {
        return professorNotificationEnabled;
    }

    public void setProfessorNotificationEnabled(boolean professorNotificationEnabled) {
        this.professorNotificationEnabled = professorNotificationEnabled;
    }

    public boolean isStudentSMSEnabled() {
        return studentSMSEnabled;
    }

    public void setStudentSMSEnabled(boolean studentSMSEnabled) {
        this.studentSMSEnabled = studentSMSEnabled;
    }

    public boolean isParentSMSEnabled() {
        return parentSMSEnabled;
    }

    public void setParentSMSEnabled(boolean parentSMSEnabled) {
        this.parentSMSEnabled = parentSMSEnabled;
    }
}

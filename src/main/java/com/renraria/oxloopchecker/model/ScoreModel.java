/*
 * Groups one score result: the assessment, user, institution and subjective checker it relates to,
 * plus a status flag, an error code and a total answered count. Only getters and setters are
 * present, so nothing keeps status and errorCode consistent with each other.
 */
package com.renraria.oxloopchecker.model;

import java.io.Serializable;

public class ScoreModel implements Serializable {
    private AssessmentModel assessment;
    private String errorCode;
    /**
     * Defaults to false, so an object whose status was never set looks the same as one set to
     * false.
     */
    private boolean status;
    /**
     * Starts at 0, and the setter accepts any int, including negative values.
     */
    private int totalAnsweredCount;
    private UserModel user;
    private InstModel inst;
    private SubjectiveCheckerModel subjectiveChecker;

    public AssessmentModel getAssessment() {
        return assessment;
    }

    public void setAssessment(AssessmentModel assessment) {
        this.assessment = assessment;
    }

    public UserModel getUser() {
        return user;
    }

    public void setUser(UserModel user) {
        this.user = user;
    }

    public InstModel getInst() {
        return inst;
    }

    public void setInst(InstModel inst) {
        this.inst = inst;
    }

    public String getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(String errorCode) {
        this.errorCode = errorCode;
    }

    public boolean isStatus() {
        return status;
    }

    public void setStatus(boolean status) {
        this.status = status;
    }

    public SubjectiveCheckerModel getSubjectiveChecker() {
        return subjectiveChecker;
    }

    public void setSubjectiveChecker(SubjectiveCheckerModel subjectiveChecker) {
        this.subjectiveChecker = subjectiveChecker;
    }

    public int getTotalAnsweredCount() {
        return totalAnsweredCount;
    }

    public void setTotalAnsweredCount(int totalAnsweredCount) {
        this.totalAnsweredCount = totalAnsweredCount;
    }
}

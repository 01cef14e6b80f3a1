/*
 * Bundles a status flag with message and error code, a QuizModel, UserModel and InstModel, a list
 * of AssessmentModel entries and several counters. All fields go through plain accessors with no
 * validation, so the counters are not derived from the list. Whoever builds the object must fill
 * them in.
 */
package com.renraria.oxloopchecker.model;

import java.io.Serializable;
import java.util.List;

public class ExamModel implements Serializable {

    private String message;
    private QuizModel quiz;
    private String tempStr;
    /**
     * count and totalAnsweredCount are stored as given and never recomputed from assessmentList,
     * so an empty list can sit beside a count of 10.
     */
    private int count;
    private int toBeMapppedFileCount;
    private UserModel user;
    private InstModel inst;
    private String errorCode;
    /**
     * A primitive boolean, so an instance whose status was never set reports false.
     */
    private boolean status;
    private String query;
    private List<AssessmentModel> assessmentList;
    private int totalAnsweredCount;

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public QuizModel getQuiz() {
        return quiz;
    }

    public void setQuiz(QuizModel quiz) {
        this.quiz = quiz;
    }

    public String getTempStr() {
        return tempStr;
    }

    public void setTempStr(String tempStr) {
        this.tempStr = tempStr;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public int getToBeMapppedFileCount() {
        return toBeMapppedFileCount;
    }

    public void setToBeMapppedFileCount(int toBeMapppedFileCount) {
        this.toBeMapppedFileCount = toBeMapppedFileCount;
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

    public String getQuery() {
        return query;
    }

    public void setQuery(String query) {
        this.query = query;
    }

    /**
     * Returns the stored list itself, or null if none was set; changes made to it alter this
     * object.
     */
    public List<AssessmentModel> getAssessmentList() {
        return assessmentList;
    }

    public void setAssessmentList(List<AssessmentModel> assessmentList) {
        this.assessmentList = assessmentList;
    }

    public int getTotalAnsweredCount() {
        return totalAnsweredCount;
    }

    public void setTotalAnsweredCount(int totalAnsweredCount) {
        this.totalAnsweredCount = totalAnsweredCount;
    }
}

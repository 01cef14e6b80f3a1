/*
 * Holds one checker's scoring record on a sheet, mapped field for field from the server's JSON by
 * Gson. The app reads it for display and score handling. Only obtainedMarks can be changed
 * locally, through its setter. checkerUploadedDate and checkedSolution together show whether a
 * checked file exists.
 */
package com.renraria.oxloopchecker.model;

import java.io.Serializable;

/**
 * The checker's record on one answer sheet. Marks travel as text: obtainedMarks and totalMarks
 * are parsed as numbers where they are used, and obtainedMarks is null until a score is given.
 * checkedSolution names the checked file uploaded by the checker and is null until one is.
 */
public class SubjectiveCheckerModel implements Serializable {
    private String _id;
    private String checkerId;
    /**
     * The _id of the answer sheet this record belongs to.
     */
    private String quizTakenId;
    /**
     * Primitive, so a record without startTime reads as 0 rather than null.
     */
    private long startTime;
    private String totalMarks;
    /**
     * Text, not a number. CustomDocumentUploadTest expects the server to hold "5.0" after a typed
     * mark of 5, so any comparison with totalMarks needs both strings parsed first.
     */
    private String obtainedMarks;
    private String checkerComment;
    private String grade;
    private String checkedSolution;
    /**
     * Boxed, so it stays null until a checked file is uploaded.
     */
    private Long checkerUploadedDate;

    public String get_id() {
        return _id;
    }

    public String getCheckerId() {
        return checkerId;
    }

    public String getQuizTakenId() {
        return quizTakenId;
    }

    public long getStartTime() {
        return startTime;
    }

    public String getTotalMarks() {
        return totalMarks;
    }

    public String getObtainedMarks() {
        return obtainedMarks;
    }

    /**
     * The only setter. It stores the text as given, with no check that it parses as a number or
     * stays within totalMarks.
     */
    public void setObtainedMarks(String obtainedMarks) {
        this.obtainedMarks = obtainedMarks;
    }

    public String getCheckerComment() {
        return checkerComment;
    }

    public String getGrade() {
        return grade;
    }

    public String getCheckedSolution() {
        return checkedSolution;
    }

    public Long getCheckerUploadedDate() {
        return checkerUploadedDate;
    }
}

/*
 * Holds data that Gson fills by reflection from the response JSON, so the field names must match
 * the JSON keys. There are no setters, so nothing in the app changes a received answer.
 */
package com.renraria.oxloopchecker.model;

import java.io.Serializable;

/**
 * The answer to a claim, a result update or an upload. errorCode is REQUEST_SUCCESS on success;
 * message carries the server's text for an error such as ALREADY_ACCEPTED_BY_OTHER_CHECKER.
 * assessment is the answer sheet as the server now holds it, and may be null on an error.
 */
public class AssignMeModel implements Serializable {
    private String errorCode;
    private String message;
    private AssessmentModel assessment;

    public String getErrorCode() {
        return errorCode;
    }

    public String getMessage() {
        return message;
    }

    public AssessmentModel getAssessment() {
        return assessment;
    }
}

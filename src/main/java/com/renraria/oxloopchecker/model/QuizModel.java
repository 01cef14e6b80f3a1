/*
 * Describes one quiz as a flat serializable record. It holds identity and authorship fields,
 * descriptive text, scoring defaults, timing kept both as Strings and as separate longs, sharing
 * and access settings, stored paths, a file reference, a checker list and three nested
 * notification settings objects. AssessmentModel and ExamModel can each hold one. Every getter and
 * setter stores exactly what it is given, and none parses, converts or cross-checks values. Pairs
 * such as quizStartTime and dquizStartTime, or the sharing counts and checkerList, agree only if
 * callers set both.
 */
package com.renraria.oxloopchecker.model;

import java.io.Serializable;
import java.util.List;

/**
 * No serialVersionUID is declared, so the JVM computes one from the fields, and changing the field
 * set makes earlier serialized copies unreadable. Nested ResultTypeModel, CheckerModel,
 * ContentMetaInfoObject and settings objects must also be Serializable when non-null.
 */
public class QuizModel implements Serializable {
    /**
     * Null until set; stored as given, with no check against any other id.
     */
    private String cloneOfQuizId;
    private String _id;
    private boolean deleted;
    private String cuid;
    private String uuid;
    /**
     * ctime and utime read 0 when never set, so an unset value cannot be told apart from an
     * explicit zero.
     */
    private long ctime;
    private long utime;
    private String cname;
    private String uname;
    private String inst_id;
    private String roleid;
    private String title;
    private String descr;
    private String difficultyLevel;
    private String queType;
    private String reportType;
    /**
     * examType and practiceMode also exist on AssessmentModel as separate fields; setting them
     * here does not change an assessment's copies.
     */
    private String examType;
    private ResultTypeModel resultType;
    private boolean aeditor;
    private boolean displaySection;
    private boolean practiceMode;
    private boolean resultDisplayScore;
    /**
     * completed is a stored flag, false until set; nothing here derives it from timing or counts.
     */
    private boolean completed;
    /**
     * Point defaults are stored as given with no sign rule, so a negative-points value may arrive
     * as 0.25 or -0.25, and callers must agree which.
     */
    private double defaultPoints;
    private double defaultNegPoints;
    /**
     * examDuration is a long while AssessmentModel.quizDuration is an int; casting a duration
     * above 2147483647 to int wraps to a negative number.
     */
    private long examDuration;
    /**
     * An int, so fractional totals cannot be stored here. AssessmentModel uses a Double, and
     * casting 1.5 from there gives 1.
     */
    private int totalMarks;
    /**
     * quizDate, quizStartTime and quizEndTime are Strings that nothing here parses. The dquiz
     * fields below hold separate longs, and setting one form never updates the other.
     */
    private String quizDate;
    private String quizStartTime;
    private String quizEndTime;
    private long dquizDate;
    private long dquizStartTime;
    private long dquizEndTime;
    /**
     * Plain int with no range check; negative values are accepted as given.
     */
    private int flexibleHours;
    private String uiFileType;
    /**
     * strictExamTime and sharedNscheduled are independent booleans that default to false; no
     * setter links them to the time fields.
     */
    private boolean strictExamTime;
    private boolean sharedNscheduled;
    /**
     * Like checkerList, this list is null until set and returned by reference, so edits through
     * the getter change the model.
     */
    private List<ContentMetaInfoObject> contentMetaInfoList;
    /**
     * The four path strings are independent and none is derived from another, so a caller changing
     * absPath must update the others itself.
     */
    private String absPath;
    private String absParentPath;
    private String showAbsParentPath;
    private String showAbsPath;
    private boolean shared;

    private String gfsqueid;
    /**
     * Defaults to 0 when unset, which reads the same as an explicit size of 0; gfsqueid is stored
     * separately and not checked against it.
     */
    private long gfsqueFileSize;
    private int subjectiveTimeToUpload;

    /**
     * Access settings are free-form Strings; no set of allowed values is enforced, so any string,
     * including null, is stored.
     */
    private String checkerAccess;
    private String studentAccess;
    private List<CheckerModel> checkerList;

    /**
     * These counts are stored as given and never recomputed from checkerList or any other field.
     */
    private int sharedWithNoOfStudent;
    private int sharedWithNoOfBatches;

    /**
     * pastDate and showForUploadScore are stored flags; neither is computed from the dquiz times
     * or the clock.
     */
    private boolean pastDate;
    private boolean showForUploadScore;

    /**
     * The three settings objects are null until set; callers must check before reading their
     * members.
     */
    private UploadsAndNotify uploadAnsNotify;
    private ReportNotificationSettings reportNotificationSettings;
    private ScheduleNotificationSettings scheduleNotificationSettings;
    
    private String gfssolid;

	public String get_id() {
        return _id;
    }

    public void set_id(String _id) {
        this._id = _id;
    }

    public boolean isDeleted() {
        return deleted;
    }

    public void setDeleted(boolean deleted) {
        this.deleted = deleted;
    }

    public String getCuid() {
        return cuid;
    }

    public void setCuid(String cuid) {
        this.cuid = cuid;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public long getCtime() {
        return ctime;
    }

    public void setCtime(long ctime) {
        this.ctime = ctime;
    }

    public long getUtime() {
        return utime;
    }

    public void setUtime(long utime) {
        this.utime = utime;
    }

    public String getCname() {
        return cname;
    }

    public void setCname(String cname) {
        this.cname = cname;
    }

    public String getUname() {
        return uname;
    }

    public void setUname(String uname) {
        this.uname = uname;
    }

    public String getInst_id() {
        return inst_id;
    }

    public void setInst_id(String inst_id) {
        this.inst_id = inst_id;
    }

    public String getRoleid() {
        return roleid;
    }

    public void setRoleid(String roleid) {
        this.roleid = roleid;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescr() {
        return descr;
    }

    public void setDescr(String descr) {
        this.descr = descr;
    }

    public String getDifficultyLevel() {
        return difficultyLevel;
    }

    public void setDifficultyLevel(String difficultyLevel) {
        this.difficultyLevel = difficultyLevel;
    }

    public String getQueType() {
        return queType;
    }

    public void setQueType(String queType) {
        this.queType = queType;
    }

    public boolean isAeditor() {
        return aeditor;
    }

    public void setAeditor(boolean aeditor) {
        this.aeditor = aeditor;
    }

    public boolean isDisplaySection() {
        return displaySection;
    }

    public void setDisplaySection(boolean displaySection) {
        this.displaySection = displaySection;
    }

    public boolean isPracticeMode() {
        return practiceMode;
    }

    public void setPracticeMode(boolean practiceMode) {
        this.practiceMode = practiceMode;
    }

    public boolean isResultDisplayScore() {
        return resultDisplayScore;
    }

    public void setResultDisplayScore(boolean resultDisplayScore) {
        this.resultDisplayScore = resultDisplayScore;
    }

    public boolean isCompleted() {
        return completed;
    }

    public void setCompleted(boolean completed) {
        this.completed = completed;
    }

    public double getDefaultPoints() {
        return defaultPoints;
    }

    public void setDefaultPoints(double defaultPoints) {
        this.defaultPoints = defaultPoints;
    }

    public double getDefaultNegPoints() {
        return defaultNegPoints;
    }

    public void setDefaultNegPoints(double defaultNegPoints) {
        this.defaultNegPoints = defaultNegPoints;
    }

    public long getExamDuration() {
        return examDuration;
    }

    public void setExamDuration(long examDuration) {
        this.examDuration = examDuration;
    }

    public int getTotalMarks() {
        return totalMarks;
    }

    public void setTotalMarks(int totalMarks) {
        this.totalMarks = totalMarks;
    }

    public String getQuizDate() {
        return quizDate;
    }

    public void setQuizDate(String quizDate) {
        this.quizDate = quizDate;
    }

    public String getQuizStartTime() {
        return quizStartTime;
    }

    public void setQuizStartTime(String quizStartTime) {
        this.quizStartTime = quizStartTime;
    }

    public String getQuizEndTime() {
        return quizEndTime;
    }

    public void setQuizEndTime(String quizEndTime) {
        this.quizEndTime = quizEndTime;
    }

    public long getDquizDate() {
        return dquizDate;
    }

    public void setDquizDate(long dquizDate) {
        this.dquizDate = dquizDate;
    }

    public long getDquizStartTime() {
        return dquizStartTime;
    }

    public void setDquizStartTime(long dquizStartTime) {
        this.dquizStartTime = dquizStartTime;
    }

    public long getDquizEndTime() {
        return dquizEndTime;
    }

    public void setDquizEndTime(long dquizEndTime) {
        this.dquizEndTime = dquizEndTime;
    }

    public int getFlexibleHours() {
        return flexibleHours;
    }

    public void setFlexibleHours(int flexibleHours) {
        this.flexibleHours = flexibleHours;
    }

    public String getUiFileType() {
        return uiFileType;
    }

    public void setUiFileType(String uiFileType) {
        this.uiFileType = uiFileType;
    }


    public String getExamType() {
        return examType;
    }

    public void setExamType(String examType) {
        this.examType = examType;
    }

    public String getReportType() {
        return reportType;
    }

    public void setReportType(String reportType) {
        this.reportType = reportType;
    }

    /**
     * Returns the nested ResultTypeModel or null; resultDisplayScore is a separate flag not tied
     * to it.
     */
    public ResultTypeModel getResultType() {
        return resultType;
    }

    public void setResultType(ResultTypeModel resultType) {
        this.resultType = resultType;
    }

    public boolean isStrictExamTime() {
        return strictExamTime;
    }

    public void setStrictExamTime(boolean strictExamTime) {
        this.strictExamTime = strictExamTime;
    }

    public boolean isSharedNscheduled() {
        return sharedNscheduled;
    }

    public void setSharedNscheduled(boolean sharedNscheduled) {
        this.sharedNscheduled = sharedNscheduled;
    }


    public List<ContentMetaInfoObject> getContentMetaInfoList() {
        return contentMetaInfoList;
    }

    public void setContentMetaInfoList(List<ContentMetaInfoObject> contentMetaInfoList) {
        this.contentMetaInfoList = contentMetaInfoList;
    }

    public String getAbsPath() {
        return absPath;
    }

    public void setAbsPath(String absPath) {
        this.absPath = absPath;
    }

    public String getAbsParentPath() {
        return absParentPath;
    }

    public void setAbsParentPath(String absParentPath) {
        this.absParentPath = absParentPath;
    }

    public String getShowAbsParentPath() {
        return showAbsParentPath;
    }

    public void setShowAbsParentPath(String showAbsParentPath) {
        this.showAbsParentPath = showAbsParentPath;
    }

    public String getShowAbsPath() {
        return showAbsPath;
    }

    public void setShowAbsPath(String showAbsPath) {
        this.showAbsPath = showAbsPath;
    }

    public boolean isShared() {
        return shared;
    }

    public void setShared(boolean shared) {
        this.shared = shared;
    }

    public String getGfsqueid() {
        return gfsqueid;
    }

    public void setGfsqueid(String gfsqueid) {
        this.gfsqueid = gfsqueid;
    }

    public long getGfsqueFileSize() {
        return gfsqueFileSize;
    }

    public void setGfsqueFileSize(long gfsqueFileSize) {
        this.gfsqueFileSize = gfsqueFileSize;
    }

    public int getSubjectiveTimeToUpload() {
        return subjectiveTimeToUpload;
    }

    public void setSubjectiveTimeToUpload(int subjectiveTimeToUpload) {
        this.subjectiveTimeToUpload = subjectiveTimeToUpload;
    }

    public String getCheckerAccess() {
        return checkerAccess;
    }

    public void setCheckerAccess(String checkerAccess) {
        this.checkerAccess = checkerAccess;
    }

    public String getStudentAccess() {
        return studentAccess;
    }

    public void setStudentAccess(String studentAccess) {
        this.studentAccess = studentAccess;
    }

    /**
     * Returns the stored list itself, so adding or removing entries through it changes this quiz;
     * null if never set.
     */
    public List<CheckerModel> getCheckerList() {
        return checkerList;
    }

    public void setCheckerList(List<CheckerModel> checkerList) {
        this.checkerList = checkerList;
    }

    public int getSharedWithNoOfStudent() {
        return sharedWithNoOfStudent;
    }

    public void setSharedWithNoOfStudent(int sharedWithNoOfStudent) {
        this.sharedWithNoOfStudent = sharedWithNoOfStudent;
    }

    public int getSharedWithNoOfBatches() {
        return sharedWithNoOfBatches;
    }

    public void setSharedWithNoOfBatches(int sharedWithNoOfBatches) {
        this.sharedWithNoOfBatches = sharedWithNoOfBatches;
    }

    public boolean isPastDate() {
        return pastDate;
    }

    public void setPastDate(boolean pastDate) {
        this.pastDate = pastDate;
    }

    public boolean isShowForUploadScore() {
        return showForUploadScore;
    }

    public void setShowForUploadScore(boolean showForUploadScore) {
        this.showForUploadScore = showForUploadScore;
    }

    public UploadsAndNotify getUploadAnsNotify() {
        return uploadAnsNotify;
    }

    public void setUploadAnsNotify(UploadsAndNotify uploadAnsNotify) {
        this.uploadAnsNotify = uploadAnsNotify;
    }

    public ReportNotificationSettings getReportNotificationSettings() {
        return reportNotificationSettings;
    }

    public void setReportNotificationSettings(ReportNotificationSettings reportNotificationSettings) {
        this.reportNotificationSettings = reportNotificationSettings;
    }

    public ScheduleNotificationSettings getScheduleNotificationSettings() {
        return scheduleNotificationSettings;
    }

    public void setScheduleNotificationSettings(ScheduleNotificationSettings scheduleNotificationSettings) {
        this.scheduleNotificationSettings = scheduleNotificationSettings;
    }

    /**
     * Returns null when never set; no setter fills it from _id.
     */
    public String getCloneOfQuizId() {
        return cloneOfQuizId;
    }

    public void setCloneOfQuizId(String cloneOfQuizId) {
        this.cloneOfQuizId = cloneOfQuizId;
    }
}

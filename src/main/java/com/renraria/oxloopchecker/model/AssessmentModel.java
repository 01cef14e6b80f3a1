/*
 * Holds one assessment entry as a flat, serializable set of values: identifiers and timestamps, a
 * nested QuizModel and CurrentCheckerModel, per-status student counts, publish and mode flags, and
 * fields for file transfer and list display. Every member is a private field with a plain getter
 * and setter. No setter validates, converts or touches any other field. Related values stay
 * consistent only if callers set them together: the counts and allChecked, quiz and quizId, and
 * the file sizes and progress. ExamModel carries a list of these.
 */
package com.renraria.oxloopchecker.model;

import java.io.Serializable;
import java.util.List;

/**
 * Implements Serializable without declaring serialVersionUID, so the JVM derives one from the
 * class shape. Adding, removing or retyping a field changes it, and instances serialized earlier
 * then fail to deserialize with InvalidClassException. Any non-null object held in a field must
 * itself be Serializable, or writing the instance throws NotSerializableException.
 */
public class AssessmentModel implements Serializable {

    /**
     * totalFileSize, currentFileSize and progress are set independently. Nothing here derives
     * progress from the two sizes, so a caller tracking a transfer must update all three itself.
     */
    private long totalFileSize;
    private long currentFileSize;
    private int progress;

    private String screenName;
    /**
     * position is a plain int, so an unset value reads as 0, the same as one explicitly set to 0.
     */
    private int position;

    private String _id;
    private String examType;
    private boolean deleted;
    /**
     * ctime and utime are longs that read 0 when never set; no unit or ordering between them is
     * enforced here.
     */
    private long ctime;
    private long utime;
    private String inst_id;
    /**
     * quizId and quizName are stored apart from the nested quiz. setQuiz does not refresh them, so
     * all three can disagree.
     */
    private String quizId;
    private String quizName;
    private QuizModel quiz;
    /**
     * These times are longs, whereas QuizModel keeps its start and end times as Strings plus
     * separate long fields. Nothing here checks that a start precedes its end.
     */
    private long quizStartTime;
    private long quizEndTime;
    private int quizDuration;
    private long masterQuizStartTime;
    private long masterQuizEndTime;
    /**
     * Boxed Double, so it is null until set, unlike the primitive fields. QuizModel holds its
     * total as an int, so casting a value such as 1.5 across truncates it to 1.
     */
    private Double  totalMarks;
    /**
     * The per-status counts below are independent ints. No setter keeps them summed to
     * noOfStudentAppeared or updates allChecked; for example, setting noOfChecked to 5 leaves
     * allChecked unchanged.
     */
    private int noOfStudentAppeared;
    /**
     * The getter returns this same list reference and the setter stores the caller's list, so
     * changes made through either side show in this object. It is null until set.
     */
    private List<String> appearedBatches;
    private int noOfInProgress;
    private int noOfNotStarted;
    private int noOfChecked;
    private int noOfAnsAwaited;
    private int noOfNotStartedAnsAwaited;
    /**
     * Null until set, like subjectiveChecker; callers reading its fields must check for that
     * first.
     */
    private CurrentCheckerModel currentChecker;
    private boolean ispublish;
    private boolean practiceMode;
    private boolean dontShowThisExam;
    private boolean allChecked;
    private String userId;
    private String userName;
    private long answerUploadedDate;
    private SubjectiveCheckerModel subjectiveChecker;
    private String subjectiveExamTakenFile;
    private String assessmentStatus;
    /**
     * These explicit initial values equal Java's defaults for boolean and int, so they behave the
     * same as leaving the fields uninitialised.
     */
    private boolean loadMore = false;
    private String flag;
    private String downloadStatus;
    /**
     * The accessors isDownloaded() and setDownloaded map, under JavaBeans introspection, to a
     * property named downloaded, while the field itself is named isDownloaded. Tools binding by
     * field and by accessor therefore see different names.
     */
    private boolean isDownloaded= false;
    private int uploadFlag = 0;
    private boolean setClicked = false;
    private String customDocumentMessage;
    /**
     * maxValue and examProgress are boxed Integers that stay null until set, unlike the int
     * progress field, which defaults to 0.
     */
    private Integer maxValue;
    private Integer examProgress;

    public CurrentCheckerModel getCurrentChecker() {
        return currentChecker;
    }

    public void setCurrentChecker(CurrentCheckerModel currentChecker) {
        this.currentChecker = currentChecker;
    }

    /**
     * Returns null when unset; assigning the result straight to an int unboxes it and throws
     * NullPointerException.
     */
    public Integer getMaxValue() {
        return maxValue;
    }

    public void setMaxValue(Integer maxValue) {
        this.maxValue = maxValue;
    }

    public Integer getExamProgress() {
        return examProgress;
    }

    public void setExamProgress(Integer examProgress) {
        this.examProgress = examProgress;
    }

    public boolean isSetClicked() {
        return setClicked;
    }

    public void setSetClicked(boolean setClicked) {
        this.setClicked = setClicked;
    }

    public String getScreenName() {
        return screenName;
    }

    public String getCustomDocumentMessage() {
        return customDocumentMessage;
    }

    public void setCustomDocumentMessage(String customDocumentMessage) {
        this.customDocumentMessage = customDocumentMessage;
    }

    public void setScreenName(String screenName) {
        this.screenName = screenName;
    }

    public long getTotalFileSize() {
        return totalFileSize;
    }

    public void setTotalFileSize(long totalFileSize) {
        this.totalFileSize = totalFileSize;
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public long getCurrentFileSize() {
        return currentFileSize;
    }

    public void setCurrentFileSize(long currentFileSize) {
        this.currentFileSize = currentFileSize;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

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

    public String getInst_id() {
        return inst_id;
    }

    public void setInst_id(String inst_id) {
        this.inst_id = inst_id;
    }

    public String getQuizId() {
        return quizId;
    }

    public void setQuizId(String quizId) {
        this.quizId = quizId;
    }

    public String getQuizName() {
        return quizName;
    }

    public void setQuizName(String quizName) {
        this.quizName = quizName;
    }

    public QuizModel getQuiz() {
        return quiz;
    }

    public void setQuiz(QuizModel quiz) {
        this.quiz = quiz;
    }

    public long getQuizStartTime() {
        return quizStartTime;
    }

    public void setQuizStartTime(long quizStartTime) {
        this.quizStartTime = quizStartTime;
    }

    public long getQuizEndTime() {
        return quizEndTime;
    }

    public void setQuizEndTime(long quizEndTime) {
        this.quizEndTime = quizEndTime;
    }

    public int getQuizDuration() {
        return quizDuration;
    }

    public void setQuizDuration(int quizDuration) {
        this.quizDuration = quizDuration;
    }

    public long getMasterQuizStartTime() {
        return masterQuizStartTime;
    }

    public void setMasterQuizStartTime(long masterQuizStartTime) {
        this.masterQuizStartTime = masterQuizStartTime;
    }

    public long getMasterQuizEndTime() {
        return masterQuizEndTime;
    }

    public void setMasterQuizEndTime(long masterQuizEndTime) {
        this.masterQuizEndTime = masterQuizEndTime;
    }

    public String getExamType() {
        return examType;
    }

    public void setExamType(String examType) {
        this.examType = examType;
    }

    /**
     * May return null; unboxing to double without a check throws NullPointerException.
     */
    public Double getTotalMarks() {
        return totalMarks;
    }

    public void setTotalMarks(Double totalMarks) {
        this.totalMarks = totalMarks;
    }

    public int getNoOfStudentAppeared() {
        return noOfStudentAppeared;
    }

    public void setNoOfStudentAppeared(int noOfStudentAppeared) {
        this.noOfStudentAppeared = noOfStudentAppeared;
    }

    public List<String> getAppearedBatches() {
        return appearedBatches;
    }

    public void setAppearedBatches(List<String> appearedBatches) {
        this.appearedBatches = appearedBatches;
    }

    public int getNoOfInProgress() {
        return noOfInProgress;
    }

    public void setNoOfInProgress(int noOfInProgress) {
        this.noOfInProgress = noOfInProgress;
    }

    public int getNoOfNotStarted() {
        return noOfNotStarted;
    }

    public void setNoOfNotStarted(int noOfNotStarted) {
        this.noOfNotStarted = noOfNotStarted;
    }

    public int getNoOfChecked() {
        return noOfChecked;
    }

    public void setNoOfChecked(int noOfChecked) {
        this.noOfChecked = noOfChecked;
    }

    public int getNoOfAnsAwaited() {
        return noOfAnsAwaited;
    }

    public void setNoOfAnsAwaited(int noOfAnsAwaited) {
        this.noOfAnsAwaited = noOfAnsAwaited;
    }

    /**
     * The accessor pair follows the field name, so bean tools see a property named ispublish.
     */
    public boolean isIspublish() {
        return ispublish;
    }

    public void setIspublish(boolean ispublish) {
        this.ispublish = ispublish;
    }

    public boolean isPracticeMode() {
        return practiceMode;
    }

    public void setPracticeMode(boolean practiceMode) {
        this.practiceMode = practiceMode;
    }

    public boolean isDontShowThisExam() {
        return dontShowThisExam;
    }

    public void setDontShowThisExam(boolean dontShowThisExam) {
        this.dontShowThisExam = dontShowThisExam;
    }

    public boolean isAllChecked() {
        return allChecked;
    }

    public void setAllChecked(boolean allChecked) {
        this.allChecked = allChecked;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public long getAnswerUploadedDate() {
        return answerUploadedDate;
    }

    public void setAnswerUploadedDate(long answerUploadedDate) {
        this.answerUploadedDate = answerUploadedDate;
    }

    public String getAssessmentStatus() {
        return assessmentStatus;
    }

    public void setAssessmentStatus(String assessmentStatus) {
        this.assessmentStatus = assessmentStatus;
    }

    public SubjectiveCheckerModel getSubjectiveChecker() {
        return subjectiveChecker;
    }

    public void setSubjectiveChecker(SubjectiveCheckerModel subjectiveChecker) {
        this.subjectiveChecker = subjectiveChecker;
    }

    public String getSubjectiveExamTakenFile() {
        return subjectiveExamTakenFile;
    }

    public void setSubjectiveExamTakenFile(String subjectiveExamTakenFile) {
        this.subjectiveExamTakenFile = subjectiveExamTakenFile;
    }

    public boolean isLoadMore() {
        return loadMore;
    }

    public void setLoadMore(boolean loadMore) {
        this.loadMore = loadMore;
    }

    public String getDownloadStatus() {
        return downloadStatus;
    }

    public void setDownloadStatus(String downloadStatus) {
        this.downloadStatus = downloadStatus;
    }

    public boolean isDownloaded() {
        return isDownloaded;
    }

    public void setDownloaded(boolean downloaded) {
        isDownloaded = downloaded;
    }

    public String getFlag() {
        return flag;
    }

    public void setFlag(String flag) {
        this.flag = flag;
    }

    public int getUploadFlag() {
        return uploadFlag;
    }

    public void setUploadFlag(int uploadFlag) {
        this.uploadFlag = uploadFlag;
    }

    public int getNoOfNotStartedAnsAwaited() {
        return noOfNotStartedAnsAwaited;
    }

    public void setNoOfNotStartedAnsAwaited(int noOfNotStartedAnsAwaited) {
        this.noOfNotStartedAnsAwaited = noOfNotStartedAnsAwaited;
    }
}

/*
 * Declares the Retrofit service the checker app uses to reach its backend: login, listing and
 * hiding exams, listing assessment users and batches, assigning a checker, sending results, and
 * downloading and uploading files. Every method takes the same two headers, an "auth" token and a
 * "uid" login id, and posts to a path relative to the Retrofit base URL. Bodies are maps
 * serialised as JSON, except for login, which posts a typed RequestBase, and the upload, which is
 * multipart. Each method returns an unexecuted Call that the caller must enqueue or execute.
 */
package com.renraria.oxloopchecker.endpoint;

import com.renraria.oxloopchecker.model.AssignMeModel;
import com.renraria.oxloopchecker.model.ExamModel;
import com.renraria.oxloopchecker.model.LoginUserModel;
import com.renraria.oxloopchecker.model.RequestBase;
import com.renraria.oxloopchecker.model.ScoreModel;

import java.util.HashMap;
import java.util.Map;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Header;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Streaming;

public interface Api {
    /**
     * The only call whose body is a typed model rather than a map of fields.
     */
    @POST("rest/auth/checkerlogin")
    Call<LoginUserModel> login(@Header("auth") String auth,
                               @Header("uid") String loginId,
                               @Body RequestBase requestBase);

    @POST("rest/subjective/quiz/assessment/examlist")
    Call<ExamModel> getExamList(@Header("auth") String auth,
                                @Header("uid") String loginId,
                                @Body HashMap<String, Object> examList);

    /**
     * ExamFragment calls this to drop an exam from the checker's list, then reloads the first page
     * unless the reply is QUIZ_INPROGRESS.
     */
    @POST("rest/subjective/quiz/assessment/dontshow")
    Call<ExamModel> deleteExam(@Header("auth") String auth,
                               @Header("uid") String loginId,
                               @Body HashMap<String, Object> assessment);

    @POST("rest/subjective/quiz/assessment/userlist")
    Call<ExamModel> assessmentUserList(@Header("auth") String auth,
                                       @Header("uid") String loginId,
                                       @Body HashMap<String, Object> assessmentList);

    @POST("rest/subjective/quiz/assessment/checker/assignme")
    Call<AssignMeModel> assignMe(@Header("auth") String auth,
                                 @Header("uid") String loginId,
                                 @Body Map<String, Object> assessmentList);

    /**
     * Shares its path with score(). The two differ only in the model the reply is parsed into and
     * in taking a Map rather than a HashMap.
     */
    @POST("rest/subjective/quiz/assessment/checker/update")
    Call<AssignMeModel> sendToStudent(@Header("auth") String auth,
                                      @Header("uid") String loginId,
                                      @Body Map<String, Object> assessmentList);
    @Streaming
    @POST("rest/file/dmpd")
    Call<ResponseBody> downLoadFile(@Header("auth") String auth,
                                    @Header("uid") String loginId,
                                    @Body HashMap<String, Object> model);

    @POST("rest/subjective/quiz/assessment/checker/update")
    Call<ScoreModel> score(@Header("auth") String auth,
                           @Header("uid") String loginId,
                           @Body HashMap<String, Object> assessmentList);
    @Multipart
    @POST("rest/subjective/quiz/assessment/checker/upldata")
    Call<AssignMeModel>uploadFile(@Header("auth") String auth,
                                      @Header("uid") String loginId,
                                      @Part MultipartBody.Part file,
                                             @Part("uid") RequestBody userId,
                                             @Part("inst_id") RequestBody instId,
                                             @Part("roleid") RequestBody roleId,
                                             @Part("filename") RequestBody fileName,
                                             @Part("filetype") RequestBody fileType,
                                            @Part("checkerId") RequestBody checkerId,
                                            @Part("checkerSolutionId") RequestBody checkerSolutionId,
                                            @Part("quizTaken") RequestBody quizTakenId);

    @POST("rest/subjective/quiz/assessment/userbatchbyexam")
    Call<ExamModel> batchByExam(@Header("auth") String auth,
                                @Header("uid") String loginId,
                                @Body Map<String, Object> assessment);
}

/*
 * Builds and sends HTTP calls to a remote service and keeps the endpoint addresses they target.
 * Each endpoint URL lives in a public static field that starts at a hard-coded default. setBaseUrl
 * rebuilds all of them from one root, so it has to run before any request that should reach
 * another host. Three methods send JSON POSTs through Volley via NetInit and report back through
 * ResultCallback with a numeric flag; ErrorToastListener turns transport errors into a toast plus
 * a failure callback. The remaining static helpers only assemble RequestParams objects, using the
 * server's field names and string-encoded values, and leave sending to the caller.
 */
package com.talverio.net;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.gson.Gson;
import com.talverio.bean.BeanAccountInfo;
import com.talverio.bean.ResponseBean;
import com.talverio.util.ToastUtils;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class ApiRequests {
    /**
     * Default addresses for the account calls. Sign-in, user info and logout sit under
     * ZZNAccount.asmx, while loginTjUrl uses ANAService.asmx like every other endpoint. Each field
     * is read when a request is built, so a later setBaseUrl affects only requests created after
     * it.
     */
    public static String userInfoUrl = "https://api.example/ZZNAccount.asmx/getuserinfo";
    public static String loginTjUrl = "https://api.example/ANAService.asmx/LoginMyPepTJAccount";
    public static String loginUrl = "https://api.example/ZZNAccount.asmx/geclogin";
    public static String logoutUrl = "https://api.example/ZZNAccount.asmx/logout";

    /**
     * Defaults for the subject list, the paged task list and the new-task count. Like every URL
     * field here they are public and mutable, and setBaseUrl replaces them all in one pass.
     */
    public static String getSubjectsUrl = "https://api.example/ANAService.asmx/GetZZNSubjectList";
    public static String getTaskListUrl = "https://api.example/ANAService.asmx/GetZZNTaskList";
    public static String getTaskListNewCountUrl = "https://api.example/ANAService.asmx/GetZZNTaskListNewCount";

    /**
     * Defaults for fetching a single task paper and for the two answer-submission services.
     */
    public static String taskPaperUrl = "https://api.example/ANAService.asmx/GetZZNTaskPaper";
    public static String submitTaskPaperAnswerDtkUrl = "https://api.example/ANAService.asmx/SubmitZZnTaskPaperAnswer8DTK";
    public static String submitTaskPaperAnswersOnlineUrl = "https://api.example/ANAService.asmx/SubmitZZNTaskPaperAnswers8Online";

    /**
     * Default for the account-info update service; setBaseUrl rebuilds it from the new root with
     * the same path.
     */
    public static String setAccountInfoUrl = "https://api.example/ANAService.asmx/SetZZNAccountInfo";

    /**
     * 检查网络是否可用
     */
    public static boolean isNetworkAvailable(Context context) {
        // Starts false and is never reassigned, so the method can answer true only through the
        // early return inside the loop.
        boolean flag = false;
        if (context != null) {
            // getSystemService returns Object, hence the cast. The null checks on the manager and
            // on the array turn a missing service or missing network list into a plain false
            // instead of an exception.
            ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (connectivityManager != null) {
                NetworkInfo networkInfos[] = connectivityManager.getAllNetworkInfo();
                if (networkInfos != null) {
                    // Scans every network the system reports, not only the active one. For
                    // example, an array of [mobile DISCONNECTED, wifi CONNECTED] returns true on
                    // the second entry. Only the CONNECTED state counts, so CONNECTING or
                    // SUSPENDED networks are treated as unavailable.
                    for (int i = 0; i < networkInfos.length; i++) {
                        if (networkInfos[i].getState() == NetworkInfo.State.CONNECTED) {
                            return true;
                        }
                    }
                }
            }
        }
        // Reached when the context, the manager or the array was null, or when no entry was
        // CONNECTED; an empty array also ends here.
        return flag;
    }

    /**
     * The API base last passed to setBaseUrl (null until then); uploads are stored under it.
     */
    public static String baseUrl;

    /**
     * Overwrites the root and every endpoint field with baseUrl followed by a fixed service path,
     * replacing the defaults. The root is joined as given, and each path starts with a slash. A
     * root ending in a slash therefore yields a double slash, and a null root yields URLs that
     * begin with the text null, through Java string concatenation. Requests already built keep the
     * URL they were created with.
     */
    public static void setBaseUrl(String baseUrl) {
        // Stored first so the bare root stays readable. Every other field set below holds a full
        // endpoint rather than the root.
        ApiRequests.baseUrl = baseUrl;
        // The four account endpoints go under ZZNAccount.asmx; everything from loginTjUrl on uses
        // ANAService.asmx.
        userInfoUrl = baseUrl + "/ZZNAccount.asmx/getuserinfo";
        loginTjUrl = baseUrl + "/ANAService.asmx/LoginMyPepTJAccount";
        loginUrl = baseUrl + "/ZZNAccount.asmx/geclogin";
        logoutUrl = baseUrl + "/ZZNAccount.asmx/logout";

        getSubjectsUrl = baseUrl + "/ANAService.asmx/GetZZNSubjectList";
        getTaskListUrl = baseUrl + "/ANAService.asmx/GetZZNTaskList";
        getTaskListNewCountUrl = baseUrl + "/ANAService.asmx/GetZZNTaskListNewCount";
        taskPaperUrl = baseUrl + "/ANAService.asmx/GetZZNTaskPaper";
        submitTaskPaperAnswerDtkUrl = baseUrl + "/ANAService.asmx/SubmitZZnTaskPaperAnswer8DTK";
        submitTaskPaperAnswersOnlineUrl = baseUrl + "/ANAService.asmx/SubmitZZNTaskPaperAnswers8Online";
        setAccountInfoUrl = baseUrl + "/ANAService.asmx/SetZZNAccountInfo";
        // These rebuild the teacher and student fields declared at the bottom of the class. A URL
        // field added there must also be added to this list, or it will keep its default address
        // after setBaseUrl.
        getTeacherClassesUrl = baseUrl + "/ANAService.asmx/GetZZNTeacherClasses";
        teacherClassesAssignmentListUrl = baseUrl + "/ANAService.asmx/GetZZNTeacherClassesAssignmentList";
        teacherTaskCorrectInfoBriefUrl = baseUrl + "/ANAService.asmx/GetZZNTeacherTaskCorrectInfoBrief";
        teacherViewObjectiveQuestionUrl = baseUrl + "/ANAService.asmx/GetZZNTeacherViewObjectiveQuestion";
        teacherCorrectSubjectiveQuestionUrl = baseUrl + "/ANAService.asmx/GetZZNTeacherCorrectSubjectiveQuestion";
        teacherCorrectSubjectiveStudentAnswersUrl = baseUrl + "/ANAService.asmx/GetZZNTeacherCorrectSubjectiveQuestionStudentAnswers";
        setTeacherCorrectSubjectiveStudentAnswersUrl = baseUrl + "/ANAService.asmx/SetZZNTeacherCorrectSubjectiveQuestionStudentAnswers";
        setTeacherAssignmentCancelledUrl = baseUrl + "/ANAService.asmx/SetZZNTeacherAssignmentCancelled";
        getTeacherPaperFilterUrl = baseUrl + "/ANAService.asmx/GetZZNTeacherResourcePaperFilter";
        getTeacherPaperFilterUnitUrl = baseUrl + "/ANAService.asmx/GetZZNTeacherResourcePaperFilterUnit";
        teacherResourcePaperUrl = baseUrl + "/ANAService.asmx/GetZZNTeacherResourcePaper";
        teacherQuickPaperFilterUrl = baseUrl + "/ANAService.asmx/GetZZNTeacherQuickPaperFilter";
        teacherQuickPaperFilterUnitUrl = baseUrl + "/ANAService.asmx/GetZZNTeacherQuickPaperFilterUnit";
        teacherQuickPaperFilterQuestionTypeUrl = baseUrl + "/ANAService.asmx/GetZZNTeacherQuickPaperFilterQuestionType";
        updateTeacherQuickPaperUrl = baseUrl + "/ANAService.asmx/UpadteZZNTeacherQuickPaper";
        getTeacherSeniorFilterUrl = baseUrl + "/ANAService.asmx/GetZZNTeacherSeniorPaperFilter";
        getTeacherSeniorFilterUnitUrl = baseUrl + "/ANAService.asmx/GetZZNTeacherSeniorPaperFilterUnit";
        teacherSeniorPaperFilterQuestionTypeUrl = baseUrl + "/ANAService.asmx/GetZZNTeacherSeniorPaperFilterQuestionType";
        teacherClassStudentUrl = baseUrl + "/ANAService.asmx/GetZZNTeacherClassStudent";
        teacherStudentTaskPaperUrl = baseUrl + "/ANAService.asmx/GetZZNTeacherStudentTaskPaper";
        publishTaskUrl = baseUrl + "/ANAService.asmx/SetZZNTeacherReleaseAssignment";
        createAndViewTeacherQuickPaperUrl = baseUrl + "/ANAService.asmx/CreateAndViewZZNTeacherQuickPaper";
        teacherSeniorPaperFrameUrl = baseUrl + "/ANAService.asmx/GetZZNTeacherSeniorPaperFrame";
        teacherSeniorPaperQuestionsUrl = baseUrl + "/ANAService.asmx/GetZZNTeacherSeniorPaperQuestions";
        teacherSeniorPaperFrame22Url = baseUrl + "/ANAService.asmx/GetZZNTeacherSeniorPaperFrame22";
        teacherSeniorPaperQuestions22Url = baseUrl + "/ANAService.asmx/GetZZNTeacherSeniorPaperQuestions22";
        updateTeacherSeniorPaperUrl = baseUrl + "/ANAService.asmx/UpadteZZNTeacherSeniorPaper";
        createAndViewTeacherSeniorPaperUrl = baseUrl + "/ANAService.asmx/CreateAndViewZZNTeacherSeniorPaper";
        teacherChangeQuestionUrl = baseUrl + "/ANAService.asmx/GetZZNTeacherChangeQuestion";
        teacherConvertPaperQuestionListUrl = baseUrl + "/ANAService.asmx/GetZZNTeacherConvertPaper2QuestionList";
        teacherConvertPaperQuestionList22Url = baseUrl + "/ANAService.asmx/GetZZNTeacherConvertPaper2QuestionList22";
        teacherTaskStudentScoreListUrl = baseUrl + "/ANAService.asmx/GetZZNTeacherTaskCorrectInfoBrief_StudentScoreList";
        studentFilterUrl = baseUrl + "/ANAService.asmx/GetZZNStudentTrainingHomepageFilter";
        studentSyncTrainingFilterUrl = baseUrl + "/ANAService.asmx/GetZZNStudentSyncTrainingFilter";
        studentSyncTrainingFilterUnitUrl = baseUrl + "/ANAService.asmx/GetZZNStudentSyncTrainingFilterUnit";
        createStudentSyncTrainingPaperUrl = baseUrl + "/ANAService.asmx/CreateZZNStudentSyncTrainingPaper";
        submitStudentSyncTrainingPaperUrl = baseUrl + "/ANAService.asmx/SubmitZZNStudentSyncTrainingPaper";
        teacherWrongQuestionListUrl = baseUrl + "/ANAService.asmx/GetZZNTeacherWrongQuestionList";
        teacherWrongQuestionList22Url = baseUrl + "/ANAService.asmx/GetZZNTeacherWrongQuestionList22";
        teacherWrongQuestionListFilterUrl = baseUrl + "/ANAService.asmx/GetZZNTeacherWrongQuestionListFilter";
        studentWrongQuestionListFilterUrl = baseUrl + "/ANAService.asmx/GetZZNStudentWrongQuestionListFilter";
        studentWrongQuestionListFilterUnitUrl = baseUrl + "/ANAService.asmx/GetZZNStudentWrongQuestionListFilterUnit";
        studentWrongQuestionListUrl = baseUrl + "/ANAService.asmx/GetZZNStudentWrongQuestionList";
        studentWrongQuestionList22Url = baseUrl + "/ANAService.asmx/GetZZNStudentWrongQuestionList22";
        createStudentWrongQuestionPaperUrl = baseUrl + "/ANAService.asmx/CreateZZNStudentWrongQuestionPaper";
        submitStudentWrongQuestionPaperUrl = baseUrl + "/ANAService.asmx/SubmitZZNStudentWrongQuestionPaper";
        teacherResourcePaperFilterScopeUrl = baseUrl + "/ANAService.asmx/GetZZNTeacherResourcePaperFilterScope";
        createAndPreviewTeacherQuickPaperUrl = baseUrl + "/ANAService.asmx/CreateAndPreviewZZNTeacherQuickPaper";
        teacherCandidateQuestionsUrl = baseUrl + "/ANAService.asmx/GetZZNTeacherCandidateQuestions";
        updateTeacherCandidateQuestionsUrl = baseUrl + "/ANAService.asmx/UpdateZZNTeacherCandidateQuestions";
        expandTaskContentUrl = baseUrl + "/ANAService.asmx/GetZZNExpandTaskContent";
        setExpandTaskContentUrl = baseUrl + "/ANAService.asmx/SetZZNExpandTaskContent";
        getTeacherExpandFilterUrl = baseUrl + "/ANAService.asmx/GetZZNTeacherExpandTaskFilter";
        getTeacherExpandFilterUnitUrl = baseUrl + "/ANAService.asmx/GetZZNTeacherExpandTaskFilterUnit";
        createTeacherExpandTaskUrl = baseUrl + "/ANAService.asmx/CreateZZNTeacherExpandTask";
        teacherCorrectExpandTaskUrl = baseUrl + "/ANAService.asmx/GetZZNTeacherCorrectExpandTask";
        teacherCorrectExpandTaskStudentAnswersUrl = baseUrl + "/ANAService.asmx/GetZZNTeacherCorrectExpandTaskStudentAnswers";
        setTeacherCorrectExpandTaskStudentAnswersUrl = baseUrl + "/ANAService.asmx/SetZZNTeacherCorrectExpandTaskStudentAnswers";
    }

    /**
     * 弹出提示框
     */
    private static void showToast(Context context, String message) {
        // The only caller is ErrorToastListener, so every error toast in this class uses the short
        // duration and goes through ToastUtils.showToast.
        ToastUtils.showToast(context, message, Toast.LENGTH_SHORT);
    }

    public static void loginTjAccount(final Context context, String account, String password, final ResultCallback callback, String source) {
        // Built before the body so the same listener handles any Volley error for this request. On
        // error it shows a toast and calls onFailure with flag 1000 and a null bean, not flag
        // 1001.
        Response.ErrorListener errorListener = new ErrorToastListener(context, callback);
        JSONObject requestParams = null;
        try {
            // The body carries account, password and source as given. org.json's JSONObject.put
            // removes the key when the value is null, so a null source is simply left out of the
            // body.
            requestParams = new JSONObject();
            requestParams.put("account", account);
            requestParams.put("password", password);
            requestParams.put("source", source);

            // Posts to loginTjUrl as it stands at this moment. JsonObjectRequest parses the reply
            // as a JSON object before onResponse sees it, so a reply that is not a JSON object
            // reaches the error listener as a ParseError.
            JsonObjectRequest stringRequest = new JsonObjectRequest(Request.Method.POST, loginTjUrl,
                    requestParams, new Response.Listener<JSONObject>() {
                /**
                 * Called when a response is received.
                 */
                @Override
                public void onResponse(JSONObject response) {
                    // A null bean and a retcode of "-1" are the only failure signals here. For
                    // example, "-1" goes to onFailure with the parsed bean so the caller can read
                    // the server's details. "0", "1" or a null retcode all go to onSuccess with
                    // flag 1001, since "-1".equals(null) is false.
                    ResponseBean responseBean = ResponseBean.parseResponse(response);
                    if (responseBean != null) {
                        if ("-1".equals(responseBean.retcode)) {
                            callback.onFailure(1001, responseBean);
                        } else {
                            callback.onSuccess(1001, responseBean);
                        }
                    } else {
                        // No "d" in the answer: report it as a failure so the caller stops waiting
                        callback.onFailure(1001, null);
                    }
                }
            }, errorListener);
            // Hands the finished request and the context to NetInit.addRequest; the callback fires
            // later, from the response or error listener.
            NetInit.addRequest(stringRequest, context);
        } catch (JSONException e) {
            // Only a JSONException from building the body lands here. It is printed and swallowed,
            // so no request is handed over and neither callback method runs.
            e.printStackTrace();
        }
    }

    public static void login(final Context context, String account, String password, final ResultCallback callback) {
        // Error handling matches loginTjAccount: transport failures report flag 1000, not 1002.
        Response.ErrorListener errorListener = new ErrorToastListener(context, callback);
        JSONObject requestParams = null;
        try {
            // Only account and password are sent; unlike loginTjAccount there is no source field,
            // and the target is loginUrl under the account service.
            requestParams = new JSONObject();
            requestParams.put("account", account);
            requestParams.put("password", password);
            JsonObjectRequest stringRequest = new JsonObjectRequest(Request.Method.POST, loginUrl,
                    requestParams, new Response.Listener<JSONObject>() {
                /**
                 * Called when a response is received.
                 */
                @Override
                public void onResponse(JSONObject response) {
                    // Same decision rule with flag 1002: a retcode of "-1" gives onFailure with
                    // the bean, and any other retcode gives onSuccess.
                    ResponseBean responseBean = ResponseBean.parseResponse(response);
                    if (responseBean != null) {
                        if ("-1".equals(responseBean.retcode)) {
                            callback.onFailure(1002, responseBean);
                        } else {
                            callback.onSuccess(1002, responseBean);
                        }
                    } else {
                        // No "d" in the answer: report it as a failure so the caller stops waiting
                        callback.onFailure(1002, null);
                    }
                }
            }, errorListener);
            // Handed to NetInit.addRequest exactly as in loginTjAccount.
            NetInit.addRequest(stringRequest, context);
        } catch (JSONException e) {
            // As in loginTjAccount, a failure to build the body ends the call silently, with no
            // callback.
            e.printStackTrace();
        }
    }

    public static void getUserInfo(final Context context, String session, final ResultCallback callback) {
        Response.ErrorListener errorListener = new ErrorToastListener(context, callback);
        JSONObject requestParams = null;
        try {
            requestParams = new JSONObject();
            // The session string is the only input. Every RequestParams builder below sends this
            // kind of value under the same session key.
            requestParams.put("session", session);
            JsonObjectRequest stringRequest = new JsonObjectRequest(Request.Method.POST, userInfoUrl,
                    requestParams, new Response.Listener<JSONObject>() {
                /**
                 * Called when a response is received.
                 */
                @Override
                public void onResponse(JSONObject response) {
                    // Same decision rule with flag 1004. onSuccess receives the parsed bean, and
                    // the caller reads the user data from it.
                    ResponseBean responseBean = ResponseBean.parseResponse(response);
                    if (responseBean != null) {
                        if ("-1".equals(responseBean.retcode)) {
                            callback.onFailure(1004, responseBean);
                        } else {
                            callback.onSuccess(1004, responseBean);
                        }
                    } else {
                        // No "d" in the answer: report it as a failure so the caller stops waiting
                        callback.onFailure(1004, null);
                    }
                }
            }, errorListener);
            // Queued the same way as the two login calls.
            NetInit.addRequest(stringRequest, context);
        } catch (JSONException e) {
            // A body-building failure is printed and swallowed, and neither callback method runs.
            e.printStackTrace();
        }
    }

    /**
     * Receives results for the three request methods. flag names the call: 1001 for
     * loginTjAccount, 1002 for login, 1004 for getUserInfo, and 1000 for any Volley error from
     * ErrorToastListener. onSuccess always gets a non-null bean, because every listener checks for
     * null first. onFailure may get null, so implementations must null-check it there.
     */
    public static interface ResultCallback {
        public void onSuccess(int flag, ResponseBean responseBean);

        public void onFailure(int flag, ResponseBean responseBean);
    }

    /**
     * Error listener used by all three request methods. It holds the context for the toast and the
     * callback to notify, and every error ends with onFailure(1000, null). Because the flag is
     * fixed, a callback serving several requests cannot tell from the flag alone which one failed.
     */
    private static class ErrorToastListener implements Response.ErrorListener {

        private Context context;
        private ResultCallback callback;

        public ErrorToastListener(Context context, ResultCallback callback) {
            this.context = context;
            this.callback = callback;
        }

        /**
         * Callback method that an error has been occurred with the
         * provided error code and optional user-readable message.
         */
        @Override
        public void onErrorResponse(VolleyError error) {
            // Order matters here. In Volley, NoConnectionError is a subclass of NetworkError, so
            // it is excluded in this first test to reach its own branch below; without the
            // exclusion, that later branch could never run. ServerError, AuthFailureError,
            // ParseError and TimeoutError extend VolleyError directly, and anything else, such as
            // a plain VolleyError, falls through to the generic message.
            if (error instanceof NetworkError && !(error instanceof NoConnectionError)) {
                ApiRequests.showToast(context, "网络异常，请重试!");
            } else if (error instanceof ServerError) {
                ApiRequests.showToast(context, "服务器异常，请重试!");
            } else if (error instanceof AuthFailureError) {
                ApiRequests.showToast(context, "认证失败，请重试!");
            } else if (error instanceof ParseError) {
                ApiRequests.showToast(context, "解析错误，请重试!");
            } else if (error instanceof NoConnectionError) {
                ApiRequests.showToast(context, "无法连接服务器，请重试!");
            } else if (error instanceof TimeoutError) {
                ApiRequests.showToast(context, "网络超时，请重试!");
            } else {
                ApiRequests.showToast(context, "请求失败，请重试!");
            }
            // Runs after the toast for every error type, so the caller learns of each failure. The
            // callback must be non-null, or this line throws after the toast has been shown.
            callback.onFailure(1000, null);
        }
    }

    /**
     * Returns the same object unchanged, so passing through it adds nothing. studentQuestionParams
     * returns directly after adding student_id; that gives the same result only because this
     * method is an identity.
     */
    private static RequestParams finishParams(RequestParams requestParams) {
        return requestParams;
    }

    /**
     * Session-only parameter set. teacherClassesParams, classStudentParams, seniorPaperFrameParams
     * and candidateQuestionsParams build the same single entry.
     */
    public static RequestParams subjectsParams(String session) {
        RequestParams requestParams = new RequestParams();
        requestParams.put("session", session);
        return finishParams(requestParams);
    }

    public static RequestParams taskListParams(String session, ArrayList<Integer> subjectIds, String statusIds, int pageIndex, int pageSize, int taskId) {
        RequestParams requestParams = new RequestParams();
        requestParams.put("session", session);
        // Subject ids are joined with a comma after each one, trailing comma included: [3, 7]
        // becomes "3,7," and [5] becomes "5,". A null element is appended as the text null. A null
        // or empty list still sends subject_ids as an empty string, so the key is always present.
        if(subjectIds != null && !subjectIds.isEmpty()) {
            StringBuilder sb = new StringBuilder();
            for(Integer id : subjectIds) {
                sb.append(id).append(',');
            }
            requestParams.put("subject_ids", sb.toString());
        } else {
            requestParams.put("subject_ids", "");
        }
        // statusIds is passed through as given; it is not joined like the subject ids.
        requestParams.put("status_ids", statusIds);
        // Numbers go as decimal strings, for example taskId 0 becomes "0". Nothing checks ranges,
        // so negative page values are sent as they are.
        requestParams.put("task_id", String.valueOf(taskId));

        requestParams.put("page_index", String.valueOf(pageIndex));
        requestParams.put("page_size", String.valueOf(pageSize));

        return finishParams(requestParams);
    }

    /**
     * Same subject, status and task keys as taskListParams, without page_index and page_size. The
     * id-joining block is duplicated, so any change to the join format must be made in both
     * methods.
     */
    public static RequestParams taskNewCountParams(String session, ArrayList<Integer> subjectIds, String statusIds, int taskId) {
        RequestParams requestParams = new RequestParams();
        requestParams.put("session", session);
        if(subjectIds != null && !subjectIds.isEmpty()) {
            StringBuilder sb = new StringBuilder();
            for(Integer id : subjectIds) {
                sb.append(id).append(',');
            }
            requestParams.put("subject_ids", sb.toString());
        } else {
            requestParams.put("subject_ids", "");
        }
        requestParams.put("status_ids", statusIds);
        requestParams.put("task_id", String.valueOf(taskId));

        return finishParams(requestParams);
    }

    /**
     * Session plus one task id; expandTaskContentParams returns this set unchanged.
     */
    public static RequestParams taskParams(String session, int taskId) {
        RequestParams requestParams = new RequestParams();
        requestParams.put("session", session);
        requestParams.put("task_id", String.valueOf(taskId));
        return finishParams(requestParams);
    }

    public static RequestParams submitImageAnswersParams(String session, int taskId, int duration, boolean isDone, ArrayList<String> imgs) {
        RequestParams requestParams = new RequestParams();
        requestParams.put("session", session);
        requestParams.put("task_id", String.valueOf(taskId));
        requestParams.put("duration", String.valueOf(duration));
        // Booleans become "true" or "false" through String.valueOf.
        requestParams.put("is_done", String.valueOf(isDone));
        // Image entries are joined the same way as subject ids, so ["a.jpg", "b.jpg"] gives
        // "a.jpg,b.jpg,". Unlike subject_ids, a null or empty list leaves answers_imgs out
        // entirely rather than sending an empty string.
        if(imgs != null && !imgs.isEmpty()) {
            StringBuilder sb = new StringBuilder();
            for(String img : imgs) {
                sb.append(img).append(',');
            }
            requestParams.put("answers_imgs", sb.toString());
        }
        return finishParams(requestParams);
    }

    public static RequestParams submitAnswersParams(String session, int taskId, int duration, boolean isDone, double score, String answersJson, String imageAnswersJson) {
        RequestParams requestParams = new RequestParams();
        requestParams.put("session", session);
        requestParams.put("task_id", String.valueOf(taskId));
        requestParams.put("duration", String.valueOf(duration));
        requestParams.put("is_done", String.valueOf(isDone));
        // score is a double, so String.valueOf always gives a decimal form: 85 becomes "85.0" and
        // 0.5 becomes "0.5". Values of ten million or more come out in exponent form, such as
        // "1.0E7".
        requestParams.put("score", String.valueOf(score));
        // A null or empty answersJson is sent as "", so answers_json is always present. img_json
        // below gets no such treatment and is passed through even when null.
        if(TextUtils.isEmpty(answersJson)) {
            requestParams.put("answers_json", "");
        } else {
            requestParams.put("answers_json", answersJson);
        }
        requestParams.put("img_json", imageAnswersJson);
        return finishParams(requestParams);
    }

    public static String buildAccountInfo(String account, String realName, String avatar, boolean isMale, String birthday, String school, String term, String period, String grade, String email) {
        BeanAccountInfo.AccountInfo accountInfo = new BeanAccountInfo.AccountInfo();
        // Each text field maps null to "", so the JSON carries empty strings instead of nulls.
        // Gson omits null fields by default, so without this the keys would disappear from the
        // output.
        accountInfo.account = account == null ? "" : account;
        accountInfo.real_name = realName == null ? "" : realName;
        accountInfo.avatar = avatar == null ? "" : avatar;
        accountInfo.is_male = isMale;
        accountInfo.birthday = birthday == null ? "" : birthday;
        accountInfo.school = school == null ? "" : school;
        accountInfo.term = term == null ? "" : term;
        accountInfo.period = period == null ? "" : period;
        accountInfo.grade = grade == null ? "" : grade;
        accountInfo.email = email == null ? "" : email;

        // A new Gson with default settings is created on each call. The returned string is what
        // accountInfoParams expects as userInfoJson.
        Gson gson = new Gson();
        return gson.toJson(accountInfo);
    }

    public static RequestParams accountInfoParams(String session, int columnType, String userInfoJson) {
        RequestParams requestParams = new RequestParams();
        requestParams.put("session", session);
        requestParams.put("column_type", String.valueOf(columnType));
        // String.valueOf on a String argument picks the Object overload. A null userInfoJson is
        // therefore sent as the text "null" rather than left null, and the same holds for each
        // String.valueOf(paramsJson) below.
        requestParams.put("userinfo_json", String.valueOf(userInfoJson));
        return finishParams(requestParams);
    }

    public static RequestParams teacherClassesParams(String session) {
        RequestParams requestParams = new RequestParams();
        requestParams.put("session", session);
        return finishParams(requestParams);
    }

    public static RequestParams classListParams(String session, int pageIndex, int pageSize, int classId, String stateIds) {
        RequestParams requestParams = new RequestParams();
        requestParams.put("session", session);
        // A single classId is sent under the plural key class_ids as one decimal number with no
        // separator, for example 12 becomes "12".
        requestParams.put("class_ids", String.valueOf(classId));
        // stateIds is passed through unchanged, like statusIds in taskListParams.
        requestParams.put("state_ids", stateIds);

        requestParams.put("page_index", String.valueOf(pageIndex));
        requestParams.put("page_size", String.valueOf(pageSize));

        return finishParams(requestParams);
    }

    /**
     * studentScoreListParams and correctExpandTaskParams build this identical session, task_id and
     * class_id set.
     */
    public static RequestParams taskClassParams(String session, int taskId, int classId) {
        RequestParams requestParams = new RequestParams();
        requestParams.put("session", session);
        requestParams.put("task_id", String.valueOf(taskId));
        requestParams.put("class_id", String.valueOf(classId));
        return finishParams(requestParams);
    }

    /**
     * Base for the question-level teacher calls: correctSubjectiveParams returns it unchanged, and
     * studentQuestionParams extends it with student_id.
     */
    public static RequestParams taskClassQuestionParams(String session, int taskId, int classId, int questionId) {
        RequestParams requestParams = new RequestParams();
        requestParams.put("session", session);
        requestParams.put("task_id", String.valueOf(taskId));
        requestParams.put("class_id", String.valueOf(classId));
        requestParams.put("question_id", String.valueOf(questionId));
        return finishParams(requestParams);
    }

    public static RequestParams correctSubjectiveParams(String session, int taskId, int classId, int questionId) {
        return taskClassQuestionParams(session, taskId, classId, questionId);
    }

    public static RequestParams studentQuestionParams(String session, int taskId, int classId, int questionId, int studentId) {
        // student_id is added to the object taskClassQuestionParams has already passed through
        // finishParams.
        RequestParams requestParams = taskClassQuestionParams(session, taskId, classId, questionId);
        requestParams.put("student_id", String.valueOf(studentId));
        return requestParams;
    }

    public static RequestParams correctContentParams(String session, int taskId, int classId, int studentId, String content) {
        RequestParams params = new RequestParams();
        params.put("session", session);
        params.put("task_id", String.valueOf(taskId));
        params.put("class_id", String.valueOf(classId));
        params.put("student_id", String.valueOf(studentId));
        // Null or empty content is sent as "", so correct_content is always present.
        if(TextUtils.isEmpty(content)) {
            params.put("correct_content", "");
        } else {
            params.put("correct_content", content);
        }
        return finishParams(params);
    }

    public static RequestParams cancelAssignmentParams(String session, int taskId) {
        RequestParams params = new RequestParams();
        params.put("session", session);
        params.put("task_id", String.valueOf(taskId));
        // cancelled is always "true"; this builder has no way to send a reversal.
        params.put("cancelled", String.valueOf(true));
        return finishParams(params);
    }

    /**
     * paramsJson is stored as given, so null stays null here, unlike the String.valueOf builders
     * that turn it into "null". The endpoint-named wrappers below, including
     * createSeniorPaperParams and previewQuickPaperParams, return exactly this set.
     */
    public static RequestParams paramsJsonValue(String session, String paramsJson) {
        RequestParams params = new RequestParams();
        params.put("session", session);
        params.put("params_json", paramsJson);
        return finishParams(params);
    }

    /**
     * Each endpoint-named wrapper returns paramsJsonValue's result unchanged. A key needed by only
     * one endpoint therefore belongs in that wrapper, not in the shared builder.
     */
    public static RequestParams teacherPaperFilterParams(String session, String paramsJson) {
        return paramsJsonValue(session, paramsJson);
    }

    public static RequestParams teacherPaperUnitParams(String session, String paramsJson) {
        return paramsJsonValue(session, paramsJson);
    }

    public static RequestParams seniorFilterParams(String session, String paramsJson) {
        return paramsJsonValue(session, paramsJson);
    }

    public static RequestParams seniorUnitParams(String session, String paramsJson) {
        return paramsJsonValue(session, paramsJson);
    }

    public static RequestParams expandFilterParams(String session, String paramsJson) {
        return paramsJsonValue(session, paramsJson);
    }

    /**
     * Adds paging to the params_json pair. seniorQuestionsParams, teacherWrongQuestionsParams and
     * studentWrongQuestionsParams all delegate here, so a paging change affects all three.
     */
    public static RequestParams pagedParamsJson(String session, String paramsJson, int pageIndex, int pageSize) {
        RequestParams params = new RequestParams();
        params.put("session", session);
        params.put("params_json", paramsJson);
        params.put("page_index", String.valueOf(pageIndex));
        params.put("page_size", String.valueOf(pageSize));
        return finishParams(params);
    }

    public static RequestParams classStudentParams(String session) {
        RequestParams params = new RequestParams();
        params.put("session", session);
        return finishParams(params);
    }

    /**
     * Task and student ids without a class id, unlike taskClassStudentParams further down.
     */
    public static RequestParams taskStudentParams(String session, int taskId, int studentId) {
        RequestParams params = new RequestParams();
        params.put("session", session);
        params.put("task_id", String.valueOf(taskId));
        params.put("student_id", String.valueOf(studentId));
        return finishParams(params);
    }

    public static RequestParams publishTaskParams(String session, String name, boolean isExam, int paperId, int ptidx, String beginDate, String endDate, String studentJson, int homeworkType, String comment) {
        RequestParams params = new RequestParams();
        params.put("session", session);
        params.put("name", name);
        // is_exam becomes "true" or "false"; paper_id and ptidx go as decimal strings.
        params.put("is_exam", String.valueOf(isExam));
        params.put("paper_id", String.valueOf(paperId));
        params.put("ptidx", String.valueOf(ptidx));
        // Dates are passed as given strings with no formatting or validation, so the caller must
        // supply the form the server expects.
        params.put("begin_date", beginDate);
        params.put("end_date", endDate);
        // studentJson is sent raw; a null value is not mapped to "" here.
        params.put("student_json", studentJson);
        // rj_homework_type is the only key in this set that does not mirror its parameter name.
        params.put("rj_homework_type", String.valueOf(homeworkType));
        params.put("comment", comment);
        return finishParams(params);
    }

    public static RequestParams seniorPaperFrameParams(String session) {
        RequestParams params = new RequestParams();
        params.put("session", session);
        return finishParams(params);
    }

    public static RequestParams seniorQuestionsParams(String session, String paramsJson, int pageIndex, int pageSize) {
        return pagedParamsJson(session, paramsJson, pageIndex, pageSize);
    }

    public static RequestParams createSeniorPaperParams(String session, String paramsJson) {
        return paramsJsonValue(session, paramsJson);
    }

    /**
     * Pairs a paper id with ptidx, both as decimal strings.
     */
    public static RequestParams paperPtidxParams(String session, int paperId, int ptidx) {
        RequestParams params = new RequestParams();
        params.put("session", session);
        params.put("paper_id", String.valueOf(paperId));
        params.put("ptidx", String.valueOf(ptidx));
        return finishParams(params);
    }

    /**
     * Pairs a paper id with a question id.
     */
    public static RequestParams paperQuestionParams(String session, int paperId, int questionId) {
        RequestParams params = new RequestParams();
        params.put("session", session);
        params.put("paper_id", String.valueOf(paperId));
        params.put("question_id", String.valueOf(questionId));
        return finishParams(params);
    }

    public static RequestParams studentScoreListParams(String session, int taskId, int classId) {
        RequestParams params = new RequestParams();
        params.put("session", session);
        params.put("task_id", String.valueOf(taskId));
        params.put("class_id", String.valueOf(classId));
        return finishParams(params);
    }

    public static RequestParams studentFilterParams(String session, String paramsJson) {
        RequestParams params = new RequestParams();
        params.put("session", session);
        // String.valueOf again turns null into "null". studentFilterParams,
        // syncTrainingFilterParams, teacherWrongFilterParams, studentWrongFilterParams,
        // resourceFilterScopeParams and updateCandidateQuestionsParams all build this identical
        // pair.
        params.put("params_json", String.valueOf(paramsJson));
        return finishParams(params);
    }

    public static RequestParams syncTrainingFilterParams(String session, String paramsJson) {
        RequestParams params = new RequestParams();
        params.put("session", session);
        params.put("params_json", String.valueOf(paramsJson));
        return finishParams(params);
    }

    public static RequestParams syncTrainingUnitParams(String session, String paramsJson) {
        // Delegates, so the sync-training unit call sends exactly the filter call's keys.
        return syncTrainingFilterParams(session, paramsJson);
    }

    public static RequestParams difficultyUnitParams(String session, int difficulty, int unitId) {
        RequestParams params = new RequestParams();
        params.put("session", session);
        // difficulty and unitId go as decimal strings, with no range check.
        params.put("difficulty", String.valueOf(difficulty));
        params.put("unit_id", String.valueOf(unitId));
        return finishParams(params);
    }

    public static RequestParams paperAnswersParams(String session, int paperId, int duration, boolean isDone, double score, String answersJson) {
        RequestParams params = new RequestParams();
        params.put("session", session);
        params.put("paper_id", String.valueOf(paperId));
        params.put("duration", String.valueOf(duration));
        params.put("is_done", String.valueOf(isDone));
        params.put("score", String.valueOf(score));
        // Same encoding as submitAnswersParams, but keyed by paper_id and without img_json.
        if(TextUtils.isEmpty(answersJson)) {
            params.put("answers_json", "");
        } else {
            params.put("answers_json", answersJson);
        }
        return finishParams(params);
    }

    public static RequestParams teacherWrongFilterParams(String session, String paramsJson) {
        RequestParams params = new RequestParams();
        params.put("session", session);
        params.put("params_json", String.valueOf(paramsJson));
        return finishParams(params);
    }

    public static RequestParams teacherWrongQuestionsParams(String session, String paramsJson, int pageIndex, int pageSize) {
        return pagedParamsJson(session, paramsJson, pageIndex, pageSize);
    }

    public static RequestParams studentWrongFilterParams(String session, String paramsJson) {
        RequestParams params = new RequestParams();
        params.put("session", session);
        params.put("params_json", String.valueOf(paramsJson));
        return finishParams(params);
    }

    public static RequestParams studentWrongUnitParams(String session, String paramsJson) {
        // Delegates, so a null paramsJson is also sent as "null" here.
        return studentWrongFilterParams(session, paramsJson);
    }

    public static RequestParams studentWrongQuestionsParams(String session, String paramsJson, int pageIndex, int pageSize) {
        return pagedParamsJson(session, paramsJson, pageIndex, pageSize);
    }

    public static RequestParams paperSubmitParams(String session, int paperId, int duration, boolean isDone, double score, String answersJson, String imageAnswersJson) {
        RequestParams params = new RequestParams();
        params.put("session", session);
        params.put("paper_id", String.valueOf(paperId));
        params.put("duration", String.valueOf(duration));
        params.put("is_done", String.valueOf(isDone));
        params.put("score", String.valueOf(score));
        // Like paperAnswersParams with img_json added; img_json is passed raw, as in
        // submitAnswersParams.
        if(TextUtils.isEmpty(answersJson)) {
            params.put("answers_json", "");
        } else {
            params.put("answers_json", answersJson);
        }
        params.put("img_json", imageAnswersJson);
        return finishParams(params);
    }

    public static RequestParams createStudentWrongPaperParams(String session, String paramsJson) {
        // Reuses the wrong-question filter pair unchanged.
        return studentWrongFilterParams(session, paramsJson);
    }

    public static RequestParams resourceFilterScopeParams(String session, String paramsJson) {
        RequestParams params = new RequestParams();
        params.put("session", session);
        params.put("params_json", String.valueOf(paramsJson));
        return finishParams(params);
    }

    public static RequestParams previewQuickPaperParams(String session, String paramsJson) {
        return paramsJsonValue(session, paramsJson);
    }

    public static RequestParams candidateQuestionsParams(String session) {
        RequestParams params = new RequestParams();
        params.put("session", session);
        return finishParams(params);
    }

    public static RequestParams updateCandidateQuestionsParams(String session, String paramsJson) {
        RequestParams params = new RequestParams();
        params.put("session", session);
        params.put("params_json", String.valueOf(paramsJson));
        return finishParams(params);
    }

    public static RequestParams expandTaskContentParams(String session, int taskId) {
        return taskParams(session, taskId);
    }

    public static RequestParams textFileParams(String session, int taskId, String text, String fileJson) {
        RequestParams params = new RequestParams();
        params.put("session", session);
        params.put("task_id", String.valueOf(taskId));
        // text and file_json are passed raw, so null values are not normalised.
        params.put("text", text);
        params.put("file_json", fileJson);
        return finishParams(params);
    }

    public static RequestParams quickParamsJson(String session, String paramsJson) {
        RequestParams params = new RequestParams();
        params.put("session", session);
        // Same pair as paramsJsonValue; expandUnitParams delegates here.
        params.put("params_json", paramsJson);
        return finishParams(params);
    }

    public static RequestParams expandUnitParams(String session, String paramsJson) {
        return quickParamsJson(session, paramsJson);
    }

    public static RequestParams correctExpandTaskParams(String session, int taskId, int classId) {
        RequestParams params = new RequestParams();
        params.put("session", session);
        params.put("task_id", String.valueOf(taskId));
        params.put("class_id", String.valueOf(classId));
        return finishParams(params);
    }

    public static RequestParams taskClassStudentParams(String session, int taskId, int classId, int studentId) {
        RequestParams params = new RequestParams();
        params.put("session", session);
        params.put("task_id", String.valueOf(taskId));
        params.put("class_id", String.valueOf(classId));
        // Session, task, class and student ids, all as decimal strings.
        params.put("student_id", String.valueOf(studentId));
        return finishParams(params);
    }

    public static RequestParams taskClassStudentScoreParams(String session, int taskId, int classId, int studentId, String score) {
        RequestParams params = new RequestParams();
        params.put("session", session);
        params.put("task_id", String.valueOf(taskId));
        params.put("class_id", String.valueOf(classId));
        params.put("student_id", String.valueOf(studentId));
        // score arrives already as a string and is sent unchanged; no numeric parsing happens
        // here.
        params.put("score_got", score);
        // correct_content and file_json are always sent empty, so this set carries only a score.
        params.put("correct_content", "");
        params.put("file_json", "");
        return finishParams(params);
    }

    /**
     * Defaults for the teacher and student endpoints. Static field initializers run in textual
     * order during class initialization, which finishes before any static method of the class can
     * run. setBaseUrl therefore overwrites these even though they are declared after it.
     */
    public static String getTeacherClassesUrl = "https://api.example/ANAService.asmx/GetZZNTeacherClasses";
    public static String teacherClassesAssignmentListUrl = "https://api.example/ANAService.asmx/GetZZNTeacherClassesAssignmentList";
    public static String teacherTaskCorrectInfoBriefUrl = "https://api.example/ANAService.asmx/GetZZNTeacherTaskCorrectInfoBrief";
    public static String teacherViewObjectiveQuestionUrl = "https://api.example/ANAService.asmx/GetZZNTeacherViewObjectiveQuestion";
    public static String teacherCorrectSubjectiveQuestionUrl = "https://api.example/ANAService.asmx/GetZZNTeacherCorrectSubjectiveQuestion";
    public static String teacherCorrectSubjectiveStudentAnswersUrl = "https://api.example/ANAService.asmx/GetZZNTeacherCorrectSubjectiveQuestionStudentAnswers";
    public static String setTeacherCorrectSubjectiveStudentAnswersUrl = "https://api.example/ANAService.asmx/SetZZNTeacherCorrectSubjectiveQuestionStudentAnswers";
    public static String setTeacherAssignmentCancelledUrl = "https://api.example/ANAService.asmx/SetZZNTeacherAssignmentCancelled";
    public static String getTeacherPaperFilterUrl = "https://api.example/ANAService.asmx/GetZZNTeacherResourcePaperFilter";
    public static String getTeacherPaperFilterUnitUrl = "https://api.example/ANAService.asmx/GetZZNTeacherResourcePaperFilterUnit";
    public static String teacherResourcePaperUrl = "https://api.example/ANAService.asmx/GetZZNTeacherResourcePaper";
    public static String teacherQuickPaperFilterUrl = "https://api.example/ANAService.asmx/GetZZNTeacherQuickPaperFilter";
    public static String teacherQuickPaperFilterUnitUrl = "https://api.example/ANAService.asmx/GetZZNTeacherQuickPaperFilterUnit";
    public static String teacherQuickPaperFilterQuestionTypeUrl = "https://api.example/ANAService.asmx/GetZZNTeacherQuickPaperFilterQuestionType";
    public static String updateTeacherQuickPaperUrl = "https://api.example/ANAService.asmx/UpadteZZNTeacherQuickPaper";
    public static String getTeacherSeniorFilterUrl = "https://api.example/ANAService.asmx/GetZZNTeacherSeniorPaperFilter";
    public static String getTeacherSeniorFilterUnitUrl = "https://api.example/ANAService.asmx/GetZZNTeacherSeniorPaperFilterUnit";
    public static String teacherSeniorPaperFilterQuestionTypeUrl = "https://api.example/ANAService.asmx/GetZZNTeacherSeniorPaperFilterQuestionType";
    public static String teacherClassStudentUrl = "https://api.example/ANAService.asmx/GetZZNTeacherClassStudent";
    public static String teacherStudentTaskPaperUrl = "https://api.example/ANAService.asmx/GetZZNTeacherStudentTaskPaper";
    public static String publishTaskUrl = "https://api.example/ANAService.asmx/SetZZNTeacherReleaseAssignment";
    public static String createAndViewTeacherQuickPaperUrl = "https://api.example/ANAService.asmx/CreateAndViewZZNTeacherQuickPaper";
    public static String teacherSeniorPaperFrameUrl = "https://api.example/ANAService.asmx/GetZZNTeacherSeniorPaperFrame";
    public static String teacherSeniorPaperQuestionsUrl = "https://api.example/ANAService.asmx/GetZZNTeacherSeniorPaperQuestions";
    public static String teacherSeniorPaperFrame22Url = "https://api.example/ANAService.asmx/GetZZNTeacherSeniorPaperFrame22";
    public static String teacherSeniorPaperQuestions22Url = "https://api.example/ANAService.asmx/GetZZNTeacherSeniorPaperQuestions22";
    public static String updateTeacherSeniorPaperUrl = "https://api.example/ANAService.asmx/UpadteZZNTeacherSeniorPaper";
    public static String createAndViewTeacherSeniorPaperUrl = "https://api.example/ANAService.asmx/CreateAndViewZZNTeacherSeniorPaper";
    public static String teacherChangeQuestionUrl = "https://api.example/ANAService.asmx/GetZZNTeacherChangeQuestion";
    public static String teacherConvertPaperQuestionListUrl = "https://api.example/ANAService.asmx/GetZZNTeacherConvertPaper2QuestionList";
    public static String teacherConvertPaperQuestionList22Url = "https://api.example/ANAService.asmx/GetZZNTeacherConvertPaper2QuestionList22";
    public static String teacherTaskStudentScoreListUrl = "https://api.example/ANAService.asmx/GetZZNTeacherTaskCorrectInfoBrief_StudentScoreList";
    /**
     * Student training, sync-training and wrong-question endpoints. The names ending in 22 have
     * their own paths and are rebuilt alongside the rest.
     */
    public static String studentFilterUrl = "https://api.example/ANAService.asmx/GetZZNStudentTrainingHomepageFilter";
    public static String studentSyncTrainingFilterUrl = "https://api.example/ANAService.asmx/GetZZNStudentSyncTrainingFilter";
    public static String studentSyncTrainingFilterUnitUrl = "https://api.example/ANAService.asmx/GetZZNStudentSyncTrainingFilterUnit";
    public static String createStudentSyncTrainingPaperUrl = "https://api.example/ANAService.asmx/CreateZZNStudentSyncTrainingPaper";
    public static String submitStudentSyncTrainingPaperUrl = "https://api.example/ANAService.asmx/SubmitZZNStudentSyncTrainingPaper";
    public static String teacherWrongQuestionListUrl = "https://api.example/ANAService.asmx/GetZZNTeacherWrongQuestionList";
    public static String teacherWrongQuestionList22Url = "https://api.example/ANAService.asmx/GetZZNTeacherWrongQuestionList22";
    public static String teacherWrongQuestionListFilterUrl = "https://api.example/ANAService.asmx/GetZZNTeacherWrongQuestionListFilter";
    public static String studentWrongQuestionListFilterUrl = "https://api.example/ANAService.asmx/GetZZNStudentWrongQuestionListFilter";
    public static String studentWrongQuestionListFilterUnitUrl = "https://api.example/ANAService.asmx/GetZZNStudentWrongQuestionListFilterUnit";
    public static String studentWrongQuestionListUrl = "https://api.example/ANAService.asmx/GetZZNStudentWrongQuestionList";
    public static String studentWrongQuestionList22Url = "https://api.example/ANAService.asmx/GetZZNStudentWrongQuestionList22";
    public static String createStudentWrongQuestionPaperUrl = "https://api.example/ANAService.asmx/CreateZZNStudentWrongQuestionPaper";
    public static String submitStudentWrongQuestionPaperUrl = "https://api.example/ANAService.asmx/SubmitZZNStudentWrongQuestionPaper";
    public static String teacherResourcePaperFilterScopeUrl = "https://api.example/ANAService.asmx/GetZZNTeacherResourcePaperFilterScope";
    public static String createAndPreviewTeacherQuickPaperUrl = "https://api.example/ANAService.asmx/CreateAndPreviewZZNTeacherQuickPaper";
    public static String teacherCandidateQuestionsUrl = "https://api.example/ANAService.asmx/GetZZNTeacherCandidateQuestions";
    public static String updateTeacherCandidateQuestionsUrl = "https://api.example/ANAService.asmx/UpdateZZNTeacherCandidateQuestions";
    public static String expandTaskContentUrl = "https://api.example/ANAService.asmx/GetZZNExpandTaskContent";
    public static String setExpandTaskContentUrl = "https://api.example/ANAService.asmx/SetZZNExpandTaskContent";
    public static String getTeacherExpandFilterUrl = "https://api.example/ANAService.asmx/GetZZNTeacherExpandTaskFilter";
    public static String getTeacherExpandFilterUnitUrl = "https://api.example/ANAService.asmx/GetZZNTeacherExpandTaskFilterUnit";
    public static String createTeacherExpandTaskUrl = "https://api.example/ANAService.asmx/CreateZZNTeacherExpandTask";
    public static String teacherCorrectExpandTaskUrl = "https://api.example/ANAService.asmx/GetZZNTeacherCorrectExpandTask";
    public static String teacherCorrectExpandTaskStudentAnswersUrl = "https://api.example/ANAService.asmx/GetZZNTeacherCorrectExpandTaskStudentAnswers";
    public static String setTeacherCorrectExpandTaskStudentAnswersUrl = "https://api.example/ANAService.asmx/SetZZNTeacherCorrectExpandTaskStudentAnswers";

}

/*
 * Stands in for the app's backend (its account, homework, question-bank and file-storage service), which cannot be
 * had here. A small HTTP server on 127.0.0.1 that answers every URL the app calls, in the formats the app's parsers
 * read: the Volley login calls ({"d":"<json>"}), the form posts to ANAService.asmx ({"ret_code","ret_msg","ret_map"}),
 * the register lookup (an XML <string> holding {"URL":...}), uploads (PUT /oss/<key>) and downloads of what it holds
 * (/oss/<key>, /files/<name>). Its data is the seed file plus what the app sends (see Store).
 */
package standin;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import standin.Store.Clazz;
import standin.Store.Mark;
import standin.Store.Paper;
import standin.Store.Question;
import standin.Store.Sub;
import standin.Store.Task;
import standin.Store.Team;
import standin.Store.Unit;
import standin.Store.User;
import standin.Store.Wrong;

public class StandInServer {
    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    private static final String[] TEACHER_KEYS = {"period", "subject", "edition", "term", "scope"};
    private static final String[] UNIT_KEYS = {"period", "subject", "edition", "term"};
    private static final String[] WRONG_KEYS = {"period", "subject", "edition", "term", "category"};
    private static final int[] TYPES = {1, 2, 3, 7, 5};
    private static final String CN = "一二三四五六七八九十";
    /** The ANAService.asmx methods the app calls (the names answer() knows). */
    private static final Set<String> METHODS = new HashSet<String>(Arrays.asList(
            "GetZZNSubjectList", "GetZZNTaskList", "GetZZNTaskListNewCount", "GetZZNTaskPaper",
            "SubmitZZNTaskPaperAnswers8Online", "SubmitZZnTaskPaperAnswer8DTK", "SetZZNAccountInfo",
            "GetZZNStudentTrainingHomepageFilter", "GetZZNStudentSyncTrainingFilter",
            "GetZZNStudentSyncTrainingFilterUnit", "CreateZZNStudentSyncTrainingPaper",
            "SubmitZZNStudentSyncTrainingPaper", "GetZZNStudentWrongQuestionListFilter",
            "GetZZNStudentWrongQuestionList22", "CreateZZNStudentWrongQuestionPaper",
            "SubmitZZNStudentWrongQuestionPaper", "GetZZNExpandTaskContent", "SetZZNExpandTaskContent",
            "GetZZNStudentWrongQuestionListFilterUnit", "GetZZNTeacherResourcePaperFilterUnit",
            "GetZZNTeacherSeniorPaperFilterUnit", "GetZZNTeacherExpandTaskFilterUnit",
            "GetZZNTeacherResourcePaperFilter", "GetZZNTeacherSeniorPaperFilter", "GetZZNTeacherExpandTaskFilter",
            "GetZZNTeacherResourcePaperFilterScope", "GetZZNTeacherResourcePaper",
            "GetZZNTeacherQuickPaperFilterQuestionType", "GetZZNTeacherSeniorPaperFilterQuestionType",
            "GetZZNTeacherClasses", "GetZZNTeacherClassesAssignmentList", "SetZZNTeacherAssignmentCancelled",
            "GetZZNTeacherTaskCorrectInfoBrief", "GetZZNTeacherTaskCorrectInfoBrief_StudentScoreList",
            "GetZZNTeacherViewObjectiveQuestion", "GetZZNTeacherCorrectSubjectiveQuestion",
            "GetZZNTeacherCorrectSubjectiveQuestionStudentAnswers",
            "SetZZNTeacherCorrectSubjectiveQuestionStudentAnswers", "GetZZNTeacherCorrectExpandTask",
            "GetZZNTeacherCorrectExpandTaskStudentAnswers", "SetZZNTeacherCorrectExpandTaskStudentAnswers",
            "GetZZNTeacherStudentTaskPaper", "GetZZNTeacherClassStudent", "SetZZNTeacherReleaseAssignment",
            "GetZZNTeacherSeniorPaperFrame", "GetZZNTeacherSeniorPaperQuestions22",
            "CreateAndViewZZNTeacherSeniorPaper", "CreateAndPreviewZZNTeacherQuickPaper",
            "GetZZNTeacherChangeQuestion", "GetZZNTeacherConvertPaper2QuestionList22",
            "GetZZNTeacherCandidateQuestions", "UpdateZZNTeacherCandidateQuestions",
            "GetZZNTeacherWrongQuestionListFilter", "GetZZNTeacherWrongQuestionList22"));

    private final HttpServer http;
    private final ExecutorService pool;
    private final Store store;
    // the form request being answered (requests are answered one at a time)
    private Map<String, String> p;
    private User u;

    /** A refusal: answered with this code and message instead of ret_code 1. */
    private static class Refusal extends RuntimeException {
        final int code;

        Refusal(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    private StandInServer(HttpServer http, ExecutorService pool, Store store) {
        this.http = http;
        this.pool = pool;
        this.store = store;
    }

    public static StandInServer start(int port, File seedFile) throws IOException {
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        Store store;
        try {
            store = new Store(seedFile, "http://127.0.0.1:" + http.getAddress().getPort());
        } catch (Exception e) {
            http.stop(0);
            throw new IOException("cannot read seed " + seedFile, e);
        }
        ExecutorService pool = Executors.newCachedThreadPool(new ThreadFactory() {
            public Thread newThread(Runnable r) {
                Thread t = new Thread(r, "stand-in");
                t.setDaemon(true);
                return t;
            }
        });
        final StandInServer server = new StandInServer(http, pool, store);
        http.createContext("/", new HttpHandler() {
            public void handle(HttpExchange exchange) throws IOException {
                server.handle(exchange);
            }
        });
        http.setExecutor(pool);
        http.start();
        return server;
    }

    public int getPort() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    /** The version the update lookup offers (the seed's "update.ver" until set). */
    public void setOfferedVersion(int version) {
        synchronized (store) {
            store.offeredVersion = version;
        }
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8090;
        StandInServer server = start(port, new File(args.length > 1 ? args[1] : "stubs/server/seed.json"));
        System.out.println("Stand-in server listening on http://127.0.0.1:" + server.getPort());
    }

    // ---- HTTP ----

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        byte[] body = readAll(ex.getRequestBody());
        try {
            if (path.startsWith("/oss/") && path.length() > 5) {
                String key = path.substring(5);
                if ("PUT".equals(ex.getRequestMethod())) {
                    synchronized (store) {
                        store.oss.put(key, body);
                    }
                    send(ex, 200, "text/plain; charset=utf-8", "stored".getBytes("UTF-8"));
                } else {
                    byte[] bytes;
                    synchronized (store) {
                        bytes = store.oss.get(key);
                    }
                    serve(ex, key, bytes);
                }
            } else if (path.startsWith("/files/")) {
                serve(ex, path, store.files.get(path.substring(7)));
            } else if (path.equals("/register.asmx/GetPadFileURL")) {
                send(ex, 200, "text/xml; charset=utf-8", register(form(body).get("name")).getBytes("UTF-8"));
            } else if (path.equals("/ANAService.asmx/LoginMyPepTJAccount") || path.equals("/ZZNAccount.asmx/geclogin")
                    || path.equals("/ZZNAccount.asmx/getuserinfo")) {
                JsonObject in = GSON.fromJson(new String(body, "UTF-8"), JsonObject.class);
                JsonObject out;
                synchronized (store) {
                    out = path.endsWith("getuserinfo") ? userInfo(in) : login(in);
                }
                sendJson(ex, out);
            } else if (path.startsWith("/ANAService.asmx/")) {
                JsonObject out;
                synchronized (store) {
                    out = answer(path.substring(17), form(body));
                }
                if (out == null) {
                    send(ex, 404, "text/plain", new byte[0]);
                } else {
                    sendJson(ex, out);
                }
            } else {
                send(ex, 404, "text/plain", new byte[0]);
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "text/plain; charset=utf-8", String.valueOf(e).getBytes("UTF-8"));
        }
    }

    private void serve(HttpExchange ex, String name, byte[] bytes) throws IOException {
        if (bytes == null) {
            send(ex, 404, "text/plain", new byte[0]);
            return;
        }
        String ext = name.substring(name.lastIndexOf('.') + 1).toLowerCase();
        String type = ext.equals("png") ? "image/png" : ext.equals("jpg") || ext.equals("jpeg") ? "image/jpeg"
                : ext.equals("txt") ? "text/plain; charset=utf-8" : ext.equals("mp4") ? "video/mp4"
                : ext.equals("apk") ? "application/vnd.android.package-archive" : "application/octet-stream";
        send(ex, 200, type, bytes);
    }

    private static void sendJson(HttpExchange ex, JsonObject json) throws IOException {
        send(ex, 200, "application/json; charset=utf-8", GSON.toJson(json).getBytes("UTF-8"));
    }

    private static void send(HttpExchange ex, int code, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
        OutputStream out = ex.getResponseBody();
        out.write(bytes);
        out.close();
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) out.write(buf, 0, n);
        in.close();
        return out.toByteArray();
    }

    private static Map<String, String> form(byte[] body) throws IOException {
        Map<String, String> map = new HashMap<String, String>();
        for (String pair : new String(body, "UTF-8").split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                map.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return map;
    }

    // ---- login, user info, register (not form/ret_map) ----

    private JsonObject login(JsonObject in) {
        String account = Store.text(in, "account").trim();
        String password = Store.text(in, "password").trim();
        for (User user : store.users.values()) {
            if (user.account.equals(account) && user.password.equals(password)) {
                String session = UUID.randomUUID().toString().replace("-", "");
                store.sessions.put(session, user.id);
                return volley("0", arr(obj("key", user.account, "session", session, "role", user.role)));
            }
        }
        return volley("-1", arr(obj("error", "账号或密码错误", "errcode", 1001)));
    }

    private JsonObject userInfo(JsonObject in) {
        Integer id = store.sessions.get(Store.text(in, "session"));
        if (id == null) {
            return volley("-1", arr(obj("error", "登录已失效，请重新登录", "errcode", 930)));
        }
        User x = store.user(id);
        return volley("0", arr(obj("userid", String.valueOf(x.id), "loginname", x.account, "realname", x.realname,
                "avatar", store.url(x.avatar), "ismale", x.ismale, "phonenumber", x.phonenumber, "email", x.email,
                "grade", x.grade, "school", store.seed.school, "province", x.province, "city", x.city,
                "district", x.district, "period", x.period, "birthdate", x.birthdate)));
    }

    private static JsonObject volley(String code, JsonArray result) {
        return obj("d", obj("__type", "ZZN.ResultInfo", "retcode", code, "result", result.toString()).toString());
    }

    private String register(String name) {
        String url = "";
        synchronized (store) {
            if ("PEPEXLoginType".equals(name)) {
                url = store.seed.login_types.toString();
            } else if ("VARIANT_APP_KEY".equals(name)) {
                JsonObject up = store.seed.update;
                url = "<ckpl><apk name=\"" + Store.text(up, "name") + "\" url=\"" + store.url(Store.text(up, "file"))
                        + "\" ver=\"" + store.offeredVersion + "\" op=\"" + Store.text(up, "op") + "\"/></ckpl>";
            }
        }
        String json = obj("URL", url).toString();
        return "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<string xmlns=\"http://tempuri.org/\">"
                + json.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;") + "</string>";
    }

    // ---- ANAService.asmx form calls ----

    private JsonObject answer(String method, Map<String, String> params) {
        Integer uid = store.sessions.get(params.get("session"));
        p = params;
        u = uid == null ? null : store.user(uid);
        try {
            JsonElement map = call(method);
            JsonObject out = obj("ret_code", 1, "ret_msg", "");
            if (map != null) out.add("ret_map", map);
            return out;
        } catch (Refusal r) {
            return r.code == 404 ? null : obj("ret_code", r.code, "ret_msg", r.getMessage());
        }
    }

    private JsonElement call(String m) {
        if (!METHODS.contains(m)) throw new Refusal(404, m);
        if (u == null) throw new Refusal(-930, "登录已失效，请重新登录");
        // the student's wrong-question book takes its empty paper frame from the teacher's frame call
        if (m.contains("Teacher") && !m.equals("GetZZNTeacherSeniorPaperFrame") && !store.isTeacher(u)) {
            throw refuse("没有教师权限");
        }
        switch (m) {
            case "GetZZNSubjectList": return subjects();
            case "GetZZNTaskList": return taskList();
            case "GetZZNTaskListNewCount": return newCount();
            case "GetZZNTaskPaper": return taskPaper(u.id, task(num("task_id")));
            case "SubmitZZNTaskPaperAnswers8Online": return submitOnline();
            case "SubmitZZnTaskPaperAnswer8DTK": return submitSheet();
            case "SetZZNAccountInfo": return accountInfo();
            case "GetZZNStudentTrainingHomepageFilter":
            case "GetZZNStudentSyncTrainingFilter": return studentFilter();
            case "GetZZNStudentSyncTrainingFilterUnit": return trainingUnits();
            case "CreateZZNStudentSyncTrainingPaper": return trainingPaper();
            case "SubmitZZNStudentSyncTrainingPaper": return submitGenerated("training");
            case "GetZZNStudentWrongQuestionListFilter": return groups(WRONG_KEYS, params());
            case "GetZZNStudentWrongQuestionList22": return studentWrongList();
            case "CreateZZNStudentWrongQuestionPaper": return wrongPaper();
            case "SubmitZZNStudentWrongQuestionPaper": return submitGenerated("wrong");
            case "GetZZNExpandTaskContent": return expandContent();
            case "SetZZNExpandTaskContent": return expandAnswer();
            case "GetZZNStudentWrongQuestionListFilterUnit":
            case "GetZZNTeacherResourcePaperFilterUnit":
            case "GetZZNTeacherSeniorPaperFilterUnit":
            case "GetZZNTeacherExpandTaskFilterUnit": return units();
            case "GetZZNTeacherResourcePaperFilter":
            case "GetZZNTeacherSeniorPaperFilter": return groups(TEACHER_KEYS, params());
            case "GetZZNTeacherExpandTaskFilter": return groups(UNIT_KEYS, params());
            case "GetZZNTeacherResourcePaperFilterScope":
                return groups(new String[]{"scope"}, params()).get(0);
            case "GetZZNTeacherResourcePaper": return resourcePapers();
            case "GetZZNTeacherQuickPaperFilterQuestionType":
            case "GetZZNTeacherSeniorPaperFilterQuestionType": return questionTypes();
            case "GetZZNTeacherClasses": return teacherClasses();
            case "GetZZNTeacherClassesAssignmentList": return assignments();
            case "SetZZNTeacherAssignmentCancelled": return cancel();
            case "GetZZNTeacherTaskCorrectInfoBrief": return correctInfo();
            case "GetZZNTeacherTaskCorrectInfoBrief_StudentScoreList": return scoreList();
            case "GetZZNTeacherViewObjectiveQuestion": return objectiveView();
            case "GetZZNTeacherCorrectSubjectiveQuestion": return subjectiveView();
            case "GetZZNTeacherCorrectSubjectiveQuestionStudentAnswers": return subjectiveAnswer();
            case "SetZZNTeacherCorrectSubjectiveQuestionStudentAnswers": return correct();
            case "GetZZNTeacherCorrectExpandTask": return expandView(task(num("task_id")));
            case "GetZZNTeacherCorrectExpandTaskStudentAnswers": return expandStudentAnswer();
            case "SetZZNTeacherCorrectExpandTaskStudentAnswers": return expandScore();
            case "GetZZNTeacherStudentTaskPaper": return taskPaper(num("student_id"), task(num("task_id")));
            case "GetZZNTeacherClassStudent": return classStudents();
            case "SetZZNTeacherReleaseAssignment": return release();
            case "GetZZNTeacherSeniorPaperFrame": return frame();
            case "GetZZNTeacherSeniorPaperQuestions22": return seniorQuestions();
            case "CreateAndViewZZNTeacherSeniorPaper": return createPaper();
            case "CreateAndPreviewZZNTeacherQuickPaper": return quickPaper();
            case "GetZZNTeacherChangeQuestion": return changeQuestion();
            case "GetZZNTeacherConvertPaper2QuestionList22": return paperQuestions();
            case "GetZZNTeacherCandidateQuestions": return candidateList();
            case "UpdateZZNTeacherCandidateQuestions": return updateCandidates();
            case "GetZZNTeacherWrongQuestionListFilter": return teacherWrongFilter();
            case "GetZZNTeacherWrongQuestionList22": return teacherWrongList();
            default: throw new Refusal(404, m);
        }
    }

    // ---- student: subjects, tasks, papers ----

    private JsonElement subjects() {
        JsonArray list = new JsonArray();
        for (Store.Subject s : store.seed.subjects) {
            list.add(obj("id", s.id, "name", s.name, "name_show", s.name_show, "css_font_rgb", "#" + s.color.substring(3),
                    "css_font_argb", s.color));
        }
        return list;
    }

    /** The student's tasks narrowed by subject and state, from the reference task (task_id) on. */
    private List<Task> studentTasks() {
        Set<Integer> subjects = ids(str("subject_ids"));
        Set<Integer> states = ids(str("status_ids"));
        subjects.remove(0);
        List<Task> list = new ArrayList<Task>();
        for (Task t : store.studentTasks(u.id)) {
            if (!subjects.isEmpty() && !subjects.contains(store.subjectId(store.subjectOf(paper(t))))) continue;
            if (!states.isEmpty() && !states.contains(store.status(t, u.id))) continue;
            list.add(t);
        }
        return list;
    }

    /** How many tasks come before the reference task (newer than it); 0 without one. */
    private int newer(List<Task> list, int ref) {
        if (ref <= 0) return 0;
        int n = 0;
        for (Task t : list) {
            if (t.id == ref) return n;
            n++;
        }
        n = 0;
        for (Task t : list) if (t.id > ref) n++;
        return n;
    }

    private JsonElement taskList() {
        List<Task> all = studentTasks();
        all = all.subList(newer(all, num("task_id")), all.size());
        JsonArray tasks = new JsonArray();
        for (Task t : page(all)) tasks.add(studentTask(t));
        int today = 0, yesterday = 0;
        for (Task t : all) {
            int type = dayType(t.begin);
            today += type == 1 ? 1 : 0;
            yesterday += type == 2 ? 1 : 0;
        }
        return obj("tasks", tasks, "paging", paging(all.size()),
                "today", obj("text", "今天", "subtitle", "共" + today + "项任务", "icon", "", "icon_pos", "", "bgimg", ""),
                "yesterday", obj("text", "昨天", "subtitle", "共" + yesterday + "项任务", "icon", "", "icon_pos", "", "bgimg", ""),
                "others", obj("text", "更早", "subtitle", "", "icon", "", "icon_pos", "", "bgimg", ""));
    }

    private JsonElement newCount() {
        int count = newer(studentTasks(), num("task_id"));
        return obj("msg", count > 0 ? "有" + count + "项新任务" : "", "count", count);
    }

    private static int dayType(long begin) {
        long today = Store.midnight(System.currentTimeMillis());
        return begin >= today ? 1 : begin >= today - Store.DAY ? 2 : 3;
    }

    private JsonObject studentTask(Task t) {
        Paper paper = paper(t);
        Sub s = store.findSub(t.id, u.id);
        int status = store.status(t, u.id);
        int type = dayType(t.begin);
        return obj("id", t.id, "type_id", type, "type_name", type == 1 ? "今天" : type == 2 ? "昨天" : "更早",
                "subject_id", store.subjectId(store.subjectOf(paper)), "name", t.name, "status", status,
                "status_name", Store.statusName(status), "date_distribute", date("yyyy-MM-dd HH:mm", t.begin),
                "date_completed_hope", date("MM-dd HH:mm", t.end),
                "date_completed_actual", s != null && s.done ? date("MM-dd HH:mm", s.time) : "",
                "date_index", date("yyyy-MM-dd", t.begin), "date_show", date("yyyy年M月", t.begin),
                "answer_paper_total", t.answer_paper_total, "answer_paper_uploaded", s == null ? new JsonArray() : s.sheet,
                "sec_need", paper.minutes * 60, "sec_used", s == null ? 0 : s.duration, "paper_id", t.paper,
                "ptidx", t.ptidx, "score_percent", status == 3 ? store.percent(paper, s) : 0);
    }

    private JsonElement taskPaper(int student, Task t) {
        if (!t.students.contains(student)) throw refuse("该学生不在任务中");
        int status = store.status(t, student);
        // answers and corrections show once the paper is handed in, and always to the teacher
        return arr(paperJson(paper(t), store.findSub(t.id, student), status, status == 2 || status == 3 || student != u.id));
    }

    private JsonElement submitOnline() {
        Task t = task(num("task_id"));
        Sub s = openSub(t);
        store.record(s, str("answers_json"), str("img_json"));
        handIn(t, s);
        return null;
    }

    private JsonElement submitSheet() {
        Task t = task(num("task_id"));
        Sub s = openSub(t);
        List<String> sheet = new ArrayList<String>();
        for (String url : str("answers_imgs").split(",")) if (url.trim().length() > 0) sheet.add(url.trim());
        if (sheet.isEmpty() && bool("is_done")) throw refuse("请先上传答题卡照片");
        s.sheet = sheet;
        handIn(t, s);
        return null;
    }

    private Sub openSub(Task t) {
        int status = store.status(t, u.id);
        if (status == 2 || status == 3) throw refuse("试卷已提交");
        return store.sub(t.id, u.id);
    }

    private void handIn(Task t, Sub s) {
        s.duration = num("duration");
        s.time = System.currentTimeMillis();
        s.saves++;
        if (bool("is_done")) {
            s.done = true;
            store.finish(paper(t), u.id, s, "作业", false);
        }
    }

    private JsonElement accountInfo() {
        JsonObject info = GSON.fromJson(str("userinfo_json"), JsonObject.class);
        if (info == null) throw refuse("参数错误");
        switch (num("column_type")) {
            case 4: u.birthdate = Store.text(info, "birthday"); break;
            case 16: u.avatar = Store.text(info, "avatar"); break;
            default:
                u.realname = or(Store.text(info, "real_name"), u.realname);
                u.email = or(Store.text(info, "email"), u.email);
                u.grade = or(Store.text(info, "grade"), u.grade);
                u.period = or(Store.text(info, "period"), u.period);
                u.term = or(Store.text(info, "term"), u.term);
                u.birthdate = or(Store.text(info, "birthday"), u.birthdate);
                u.avatar = or(Store.text(info, "avatar"), u.avatar);
        }
        return obj("account", u.account, "real_name", u.realname, "avatar", store.url(u.avatar), "birthday", u.birthdate,
                "is_male", u.ismale, "email", u.email, "school", store.seed.school, "grade", u.grade, "period", u.period,
                "term", u.term);
    }

    // ---- student: training and wrong-question book ----

    private JsonElement studentFilter() {
        JsonArray groups = groups(UNIT_KEYS, params());
        JsonObject sel = selection(groups);
        long today = Store.midnight(System.currentTimeMillis());
        int countToday = 0, countAll = 0;
        for (long[] a : store.answered) {
            Unit top = store.topUnit(store.questions.get((int) a[1]).unit);
            if (a[0] != u.id || top == null || !store.unitMatches(top, sel)) continue;
            countAll++;
            countToday += a[2] >= today ? 1 : 0;
        }
        return obj("question_count_today", countToday, "question_count_all", countAll, "filters", groups);
    }

    private int starsOf(int student, Unit unit) {
        Integer n = store.stars.get(student + ":" + unit.id);
        return n == null ? 0 : n;
    }

    private JsonElement trainingUnits() {
        List<Unit> units = store.unitsFor(selection(groups(UNIT_KEYS, params())));
        Map<String, JsonArray> byTerm = new LinkedHashMap<String, JsonArray>();
        int got = 0, questionCount = 0;
        for (Unit unit : units) {
            Set<Integer> done = new HashSet<Integer>();
            for (long[] a : store.answered) {
                if (a[0] == u.id && store.inUnits(store.questions.get((int) a[1]), ids(unit.id))) done.add((int) a[1]);
            }
            for (Question q : store.questions.values()) questionCount += store.inUnits(q, ids(unit.id)) ? 1 : 0;
            got += starsOf(u.id, unit);
            if (!byTerm.containsKey(unit.term)) byTerm.put(unit.term, new JsonArray());
            byTerm.get(unit.term).add(obj("id", unit.id, "name", unit.name, "anum", done.size(), "difficulty", starsOf(u.id, unit)));
        }
        JsonArray items = new JsonArray();
        for (Map.Entry<String, JsonArray> e : byTerm.entrySet()) {
            items.add(obj("id", String.valueOf(items.size() + 1), "name", e.getKey(), "children", e.getValue()));
        }
        int rank = 1;
        for (int mate : store.classStudents(store.classOf(u.id))) {
            int theirs = 0;
            for (Unit unit : units) theirs += starsOf(mate, unit);
            rank += theirs > got ? 1 : 0;
        }
        return obj("question_count_all", questionCount, "star_count_got", got, "star_count_all", 5 * units.size(),
                "class_ranking", rank, "unit_info", obj("show_text", "单元", "key_str", "unit", "items", items));
    }

    private JsonElement trainingPaper() {
        Unit unit = store.units.get(num("unit_id"));
        if (unit == null || unit.parent != null) throw refuse("单元不存在");
        int level = Math.min(5, Math.max(0, num("difficulty")) + 1);
        List<Integer> easy = new ArrayList<Integer>(), all = new ArrayList<Integer>();
        for (Question q : store.questions.values()) {
            if (!Store.objective(q) || !store.inUnits(q, ids(unit.id))) continue;
            all.add(q.id);
            if (q.difficulty <= level) easy.add(q.id);
        }
        if (all.isEmpty()) throw refuse("该单元暂无练习题");
        Paper paper = store.newPaper("training", u.id, unit.name + " 同步训练");
        paper.unit = unit.id;
        paper.difficulty = level;
        paper.minutes = 15;
        paper.questions = easy.isEmpty() ? all : easy;
        return arr(paperJson(paper, null, 1, false));
    }

    /** Hands in a training or wrong-question paper the student was given and tells whether it passed. */
    private JsonElement submitGenerated(String kind) {
        Paper paper = store.papers.get(num("paper_id"));
        if (paper == null || paper.creator != u.id || !kind.equals(paper.kind)) throw refuse("试卷不存在");
        Sub s = store.paperSub(paper.id, u.id);
        if (s.done) throw refuse("试卷已提交");
        store.record(s, str("answers_json"), str("img_json"));
        s.duration = num("duration");
        s.time = System.currentTimeMillis();
        boolean pass = store.percent(paper, s) >= 60;
        if (bool("is_done")) {
            s.done = true;
            store.finish(paper, u.id, s, "训练", paper.paperType == 1);
            if (pass && paper.unit > 0) {
                store.stars.put(u.id + ":" + paper.unit, Math.min(5, starsOf(u.id, store.units.get(paper.unit)) + 1));
            }
        }
        int count = 0;
        for (Paper other : store.papers.values()) {
            Sub os = store.subs.get(-other.id + ":" + u.id);
            count += other.creator == u.id && kind.equals(other.kind) && os != null && os.done ? 1 : 0;
        }
        String type = kind.equals("training") ? "同步训练" : paper.paperType == 1 ? "错题订正" : "错题巩固";
        return obj("paper_id", paper.id, "paidx", count, "has_pass", pass, "type_name", type, "difficulty", paper.difficulty);
    }

    /** The student's wrong-question book narrowed by the filter (units, or period/subject/edition/term; source). */
    private List<Wrong> wrongs(JsonObject f) {
        List<Integer> units = Store.ints(f, "units");
        String category = Store.text(f, "category");
        List<Wrong> list = new ArrayList<Wrong>();
        for (Wrong w : store.wrongs) {
            Question q = store.questions.get(w.question);
            if (w.student != u.id) continue;
            if (units.isEmpty() ? !store.unitMatches(store.topUnit(q.unit), f) : !store.inUnits(q, units)) continue;
            if (category.length() > 0 && !category.equals("全部") && !category.equals(w.source)) continue;
            list.add(w);
        }
        Collections.sort(list, new Comparator<Wrong>() {
            public int compare(Wrong a, Wrong b) {
                return Long.compare(b.last, a.last);
            }
        });
        return list;
    }

    private JsonElement studentWrongList() {
        List<Wrong> all = wrongs(params());
        List<JsonObject> list = new ArrayList<JsonObject>();
        for (Wrong w : page(all)) {
            JsonObject q = questionJson(store.questions.get(w.question), 0, null);
            q.addProperty("wrong_times", w.times);
            q.addProperty("has_correctted", w.fixed);
            list.add(q);
        }
        return obj("items", sections(list), "paging", paging(all.size()));
    }

    private JsonElement wrongPaper() {
        JsonObject f = params();
        int type = f.has("paper_type") && f.get("paper_type").getAsInt() == 2 ? 2 : 1;
        List<Integer> wrong = new ArrayList<Integer>();
        for (Wrong w : wrongs(f)) if (wrong.size() < 10) wrong.add(w.question);
        List<Integer> chosen = new ArrayList<Integer>();
        if (type == 2) {
            for (Question q : store.questions.values()) {
                if (wrong.contains(q.id) || !Store.objective(q) || chosen.size() >= 10) continue;
                for (int id : wrong) {
                    if (store.topUnit(q.unit) == store.topUnit(store.questions.get(id).unit) && !chosen.contains(q.id)) {
                        chosen.add(q.id);
                    }
                }
            }
        }
        if (chosen.isEmpty()) chosen = wrong;
        if (chosen.isEmpty()) return new JsonArray();
        Paper paper = store.newPaper("wrong", u.id, type == 2 ? "错题巩固" : "错题订正");
        paper.paperType = type;
        paper.questions = chosen;
        return arr(paperJson(paper, null, 1, false));
    }

    // ---- expand tasks ----

    private Paper expandPaper(Task t) {
        Paper paper = paper(t);
        if (paper.expand == null) throw refuse("不是拓展任务");
        return paper;
    }

    private JsonObject userAnswer(Sub s) {
        return obj("text", s.expand.text, "files", s.expand.files, "score_got", s.expandScore == null ? "" : s.expandScore);
    }

    private JsonElement expandContent() {
        Task t = task(num("task_id"));
        Paper paper = expandPaper(t);
        Sub s = store.findSub(t.id, u.id);
        return obj("requirement", paper.expand, "limit", obj("upload_files_max_size_Bytes", 50L * 1024 * 1024,
                "upload_files_max_size_String", "50MB", "upload_files_max_count", 6),
                "user_answer", s != null && s.expand != null ? userAnswer(s) : null);
    }

    private JsonElement expandAnswer() {
        Task t = task(num("task_id"));
        expandPaper(t);
        Sub s = store.sub(t.id, u.id);
        if (s.expandScore != null) throw refuse("老师已评分，不能修改");
        Store.Expand answer = new Store.Expand();
        answer.text = str("text");
        for (JsonElement e : store.array(str("file_json"))) answer.files.add(GSON.fromJson(e, Store.FileRef.class));
        if (answer.text.trim().length() == 0 && answer.files.isEmpty()) throw refuse("请填写作答内容");
        s.expand = answer;
        s.done = true;
        s.time = System.currentTimeMillis();
        return null;
    }

    private JsonElement expandView(Task t) {
        Paper paper = expandPaper(t);
        JsonArray students = new JsonArray();
        for (int st : store.submitted(t)) students.add(student(st, store.findSub(t.id, st).expandScore != null, true));
        Clazz c = store.clazz(t.clazz);
        return obj("task_id", t.id, "question_id", -1, "class_id", c.id, "class_name", c.name, "requirement", paper.expand,
                "prev_question_id", "", "next_question_id", "", "students", students,
                "score_setting", steps(store.seed.expand_steps));
    }

    private Sub handedIn(Task t, int student) {
        Sub s = store.findSub(t.id, student);
        if (!t.students.contains(student) || s == null || !s.done) throw refuse("该学生未提交");
        return s;
    }

    private JsonElement expandStudentAnswer() {
        Task t = task(num("task_id"));
        expandPaper(t);
        return userAnswer(handedIn(t, num("student_id")));
    }

    private JsonElement expandScore() {
        Task t = task(num("task_id"));
        expandPaper(t);
        Sub s = handedIn(t, num("student_id"));
        double max = Store.max(store.seed.expand_steps);
        s.expandScore = score(Math.max(0, Math.min(max, Store.parse(str("score_got")))));
        return null;
    }

    // ---- teacher: classes, assignments, correcting ----

    private JsonElement teacherClasses() {
        JsonArray list = new JsonArray();
        for (Clazz c : store.classesOf(u.id)) {
            List<Task> tasks = store.classTasks(c.id);
            double sum = 0;
            int n = 0;
            JsonArray top = new JsonArray();
            for (Task t : tasks) {
                if (top.size() < 2) top.add(teacherTask(t));
                for (int st : store.submitted(t)) {
                    sum += store.percent(paper(t), store.findSub(t.id, st));
                    n++;
                }
            }
            list.add(obj("class_id", c.id, "class_name", c.name, "paper_total", tasks.size(),
                    "avg_score", n == 0 ? 0 : Math.round(sum / n), "paper_status", new JsonArray(), "top_tasks", top));
        }
        return list;
    }

    private JsonObject teacherTask(Task t) {
        Paper paper = paper(t);
        Clazz c = store.clazz(t.clazz);
        List<Integer> done = store.submitted(t);
        int status = store.teacherStatus(t);
        int objective = 0, max = 0, min = 100, sum = 0, time = 0;
        for (int qid : paper.questions) objective += Store.objective(store.questions.get(qid)) ? 1 : 0;
        for (int st : done) {
            Sub s = store.findSub(t.id, st);
            int pct = store.percent(paper, s);
            max = Math.max(max, pct);
            min = Math.min(min, pct);
            sum += pct;
            time += s.duration;
        }
        return obj("id", t.id, "aidx", t.id, "name", t.name, "status", status, "status_name", Store.teacherStatusName(status),
                "date_distribute", date("yyyy-MM-dd HH:mm", t.begin), "date_completed_hope", date("yyyy-MM-dd HH:mm", t.end),
                "date_completed_hope_text", "截止 " + date("MM-dd HH:mm", t.end), "date_index", date("yyyy-MM-dd", t.begin),
                "date_show", date("M月d日", t.begin), "paper_id", t.paper, "class_idx", c.id, "class_name", c.name,
                "accounts_num", t.students.size(), "marked_num", store.markedCount(t), "submitted_num", done.size(),
                "q_num", paper.questions.size(), "object_q_num", objective,
                "avg_duration", done.isEmpty() ? 0 : time / done.size(), "avg_score", done.isEmpty() ? 0 : (double) sum / done.size(),
                "max_score", max, "min_socre", done.isEmpty() ? 0 : min, "cancel_able", !t.cancelled && done.isEmpty(),
                "subject_id", store.subjectId(store.subjectOf(paper)), "ptidx", t.ptidx, "is_exam", t.exam,
                "user_id", u.id, "user_realname", u.realname);
    }

    private JsonElement assignments() {
        Clazz c = myClass(num("class_ids"));
        Set<Integer> states = ids(str("state_ids"));
        List<Task> list = new ArrayList<Task>();
        for (Task t : store.classTasks(c.id)) {
            if (states.isEmpty() || states.contains(store.teacherStatus(t))) list.add(t);
        }
        JsonArray tasks = new JsonArray();
        for (Task t : page(list)) tasks.add(teacherTask(t));
        return obj("tasks", tasks, "paging", paging(list.size()));
    }

    private JsonElement cancel() {
        Task t = task(num("task_id"));
        boolean cancel = bool("cancelled");
        if (cancel && !store.submitted(t).isEmpty()) throw refuse("已有学生提交，不能取消");
        t.cancelled = cancel;
        return null;
    }

    private JsonObject student(int id, boolean marked, boolean submitted) {
        User s = store.user(id);
        int state = !submitted ? 1 : marked ? 3 : 2;
        return obj("student_id", id, "student_name", s.realname, "student_avatar", store.url(s.avatar),
                "correct_status", state, "correct_status_name", state == 1 ? "未提交" : Store.statusName(state),
                "is_submitted", submitted, "is_selected", false);
    }

    private JsonElement correctInfo() {
        Task t = task(num("task_id"));
        Paper paper = paper(t);
        List<Integer> done = store.submitted(t);
        JsonArray objective = new JsonArray(), subjective = new JsonArray();
        int no = 0;
        for (int qid : paper.questions) {
            Question q = store.questions.get(qid);
            int right = 0, marked = 0;
            for (int st : done) {
                Sub s = store.findSub(t.id, st);
                right += store.correct(q, s) ? 1 : 0;
                marked += s.marks.containsKey(qid) ? 1 : 0;
            }
            boolean isObjective = Store.objective(q);
            String state = isObjective ? (done.isEmpty() ? 0 : right * 100 / done.size()) + "%" : marked + "/" + done.size();
            (isObjective ? objective : subjective).add(obj("question_index", String.valueOf(++no), "question_id", qid,
                    "question_status", state, "view_type", isObjective ? "objective" : "subjective"));
        }
        JsonArray students = new JsonArray();
        double sum = 0;
        int[] levels = new int[4];
        for (int st : t.students) {
            Sub s = store.findSub(t.id, st);
            boolean isDone = done.contains(st);
            students.add(student(st, isDone && store.marked(paper, s), isDone));
            if (!isDone) continue;
            sum += store.scoreOf(paper, s);
            int pct = store.percent(paper, s);
            levels[pct >= 85 ? 0 : pct >= 70 ? 1 : pct >= 60 ? 2 : 3]++;
        }
        String[] names = {"优秀", "良好", "及格", "待提高"};
        String[] colors = {"#FF4CAF50", "#FF2196F3", "#FFFFC107", "#FFF44336"};
        JsonArray pie = new JsonArray();
        for (int i = 0; i < 4 && !done.isEmpty(); i++) {
            pie.add(obj("text", names[i], "number_percnet", levels[i] * 100f / done.size(), "color", colors[i]));
        }
        return obj("task_id", t.id, "task_name", t.name, "submitted_num", done.size(), "accounts_num", t.students.size(),
                "students", students, "questions", obj("objective", objective, "subjective", subjective),
                "statistics", obj("score_avg", done.isEmpty() ? 0 : (float) (sum / done.size()), "pie_chart", pie));
    }

    private JsonElement scoreList() {
        final Task t = task(num("task_id"));
        final Paper paper = paper(t);
        List<Integer> order = new ArrayList<Integer>(t.students);
        final List<Integer> done = store.submitted(t);
        Collections.sort(order, new Comparator<Integer>() {
            public int compare(Integer a, Integer b) {
                if (done.contains(a) != done.contains(b)) return done.contains(a) ? -1 : 1;
                return Double.compare(store.scoreOf(paper, store.findSub(t.id, b)), store.scoreOf(paper, store.findSub(t.id, a)));
            }
        });
        JsonArray list = new JsonArray();
        for (int st : order) {
            User s = store.user(st);
            Sub sub = store.findSub(t.id, st);
            int pct = store.percent(paper, sub);
            String level = !done.contains(st) ? "未提交" : pct >= 85 ? "优秀" : pct >= 70 ? "良好" : pct >= 60 ? "及格" : "待提高";
            list.add(obj("student_id", st, "student_name", s.realname, "student_avatar", store.url(s.avatar),
                    "score", (float) store.scoreOf(paper, sub), "score_level", level, "is_submitted", done.contains(st)));
        }
        return list;
    }

    private Question questionOf(Paper paper, int id) {
        if (!paper.questions.contains(id)) throw refuse("试题不存在");
        return store.questions.get(id);
    }

    private JsonElement objectiveView() {
        Task t = task(num("task_id"));
        Paper paper = paper(t);
        Question q = questionOf(paper, num("question_id"));
        List<Integer> done = store.submitted(t);
        JsonArray items = new JsonArray();
        int n = Math.max(1, done.size());
        for (int i = 0; i < q.options.size(); i++) {
            int chosen = 0;
            for (int st : done) chosen += store.findSub(t.id, st).answers.containsKey(Store.optionId(q, i)) ? 1 : 0;
            items.add(obj("item_prefix", (char) ('A' + i) + " ", "item_suffix", q.answer.indexOf('A' + i) >= 0 ? "（正确答案）" : "",
                    "account_choose_percent", String.valueOf(chosen * 100 / n), "account_choose_num", String.valueOf(chosen)));
        }
        for (int i = 0; i < q.blanks.size() && q.type == 3; i++) {
            int right = 0;
            for (int st : done) {
                String v = store.findSub(t.id, st).answers.get(Store.blankId(q, i));
                right += v != null && Store.norm(v).equalsIgnoreCase(Store.norm(q.blanks.get(i))) ? 1 : 0;
            }
            items.add(obj("item_prefix", "第" + (i + 1) + "空 答对 ", "item_suffix", "", "account_choose_percent",
                    String.valueOf(right * 100 / n), "account_choose_num", String.valueOf(right)));
        }
        double got = 0;
        for (int st : done) got += store.scoreOf(q, store.findSub(t.id, st));
        Clazz c = store.clazz(t.clazz);
        return obj("class_id", c.id, "class_name", c.name, "task_id", t.id, "question_id", q.id,
                "question", questionJson(q, paper.questions.indexOf(q.id) + 1, null), "question_text", paperJson(paper, null, 0, true),
                "statistics", obj("score_avg_percent", String.valueOf(Math.round(got * 100 / (q.score * n))), "items", items));
    }

    private List<Integer> subjectiveIds(Paper paper) {
        List<Integer> ids = new ArrayList<Integer>();
        for (int qid : paper.questions) if (!Store.objective(store.questions.get(qid))) ids.add(qid);
        if (ids.isEmpty()) throw refuse("该任务没有主观题");
        return ids;
    }

    private JsonObject steps(List<Double> steps) {
        JsonArray list = new JsonArray();
        for (double step : steps) {
            list.add(obj("show_text", score(step), "bg_color", "#FFE3F0FB", "fg_color", "#FF2A8BD6", "score_got", score(step)));
        }
        return obj("full_marks", (int) Store.max(steps), "score_steps", list);
    }

    private JsonElement subjectiveView() {
        Task t = task(num("task_id"));
        Paper paper = paper(t);
        if (paper.expand != null) return expandView(t);
        List<Integer> ids = subjectiveIds(paper);
        int i = Math.max(0, ids.indexOf(num("question_id")));
        Question q = store.questions.get(ids.get(i));
        JsonArray students = new JsonArray();
        double got = 0;
        int marked = 0;
        for (int st : store.submitted(t)) {
            Mark m = store.findSub(t.id, st).marks.get(q.id);
            students.add(student(st, m != null, true));
            got += m == null ? 0 : m.score;
            marked += m == null ? 0 : 1;
        }
        List<Double> steps = q.steps.isEmpty() ? Arrays.asList(q.score, 0.0) : q.steps;
        Clazz c = store.clazz(t.clazz);
        return obj("task_id", t.id, "question_id", q.id, "class_id", c.id, "class_name", c.name,
                "question", questionJson(q, paper.questions.indexOf(q.id) + 1, null), "question_text", paperJson(paper, null, 0, true),
                "prev_question_id", i > 0 ? String.valueOf(ids.get(i - 1)) : "",
                "next_question_id", i < ids.size() - 1 ? String.valueOf(ids.get(i + 1)) : "",
                "statistics", obj("score_avg_percent", String.valueOf(marked == 0 ? 0 : Math.round(got * 100 / (q.score * marked))),
                        "items", new JsonArray()),
                "score_setting", steps(steps), "students", students);
    }

    private JsonElement subjectiveAnswer() {
        Task t = task(num("task_id"));
        Paper paper = paper(t);
        List<Integer> ids = subjectiveIds(paper);
        Question q = store.questions.get(ids.contains(num("question_id")) ? num("question_id") : ids.get(0));
        int st = num("student_id");
        Sub s = handedIn(t, st);
        Mark m = s.marks.get(q.id);
        List<String> images = store.imagesOf(q, s);
        JsonArray pages = new JsonArray();
        for (int i = 0; i < images.size(); i++) {
            pages.add(obj("answer_bg", images.get(i), "correct_fg", m != null && i < m.images.size() ? m.images.get(i) : ""));
        }
        JsonObject shown = questionJson(q, 0, s);
        return obj("student_id", st, "class_id", t.clazz, "task_id", t.id, "question_id", q.id,
                "answer_type", q.type == 7 ? "text" : "images", "image_paths", pages, "options_adv", shown.get("options_adv"),
                "score_got", m == null ? 0 : m.score, "teacher_comment", m == null ? "" : m.comment,
                "correct_status", m == null ? 2 : 3, "correct_status_name", m == null ? "待批阅" : "已批阅");
    }

    private JsonElement correct() {
        Task t = task(num("task_id"));
        Paper paper = paper(t);
        Sub s = handedIn(t, num("student_id"));
        JsonArray items = store.array(str("correct_content"));
        if (items.size() == 0) throw refuse("没有批阅内容");
        for (JsonElement e : items) {
            JsonObject item = e.getAsJsonObject();
            Question q = questionOf(paper, item.get("question_id").getAsInt());
            if (Store.objective(q)) throw refuse("客观题不需要批阅");
            Mark m = new Mark();
            m.score = Math.max(0, Math.min(q.score, Store.parse(Store.text(item, "score"))));
            m.right = item.has("is_right") && item.get("is_right").getAsBoolean();
            m.comment = Store.text(item, "comment");
            if (item.has("image_paths")) {
                for (JsonElement img : item.getAsJsonArray("image_paths")) m.images.add(img.getAsString());
            }
            s.marks.put(q.id, m);
        }
        return null;
    }

    // ---- teacher: building and publishing papers ----

    private JsonElement classStudents() {
        JsonArray classes = new JsonArray();
        for (Clazz c : store.classesOf(u.id)) {
            JsonArray teams = new JsonArray();
            for (Team team : c.teams) {
                JsonArray students = new JsonArray();
                for (int id : team.students) {
                    User s = store.user(id);
                    students.add(obj("id", id, "name", s.realname, "avatar", store.url(s.avatar), "is_selected", false));
                }
                teams.add(obj("id", team.id, "name", team.name, "is_selected", false, "students", students));
            }
            classes.add(obj("id", c.id, "name", c.name, "students_num", store.classStudents(c).size(), "is_selected", false,
                    "teams", teams));
        }
        return obj("classes", classes, "rj_homework_types", store.seed.homework_types);
    }

    private JsonElement release() {
        Paper paper = store.papers.get(num("paper_id"));
        if (paper == null || (paper.creator != u.id && !paper.resource)) throw refuse("试卷不存在");
        long begin = parseDate(str("begin_date")), end = parseDate(str("end_date"));
        if (begin <= 0 || end <= begin) throw refuse("结束时间须晚于开始时间");
        Map<Integer, Set<Integer>> byClass = new LinkedHashMap<Integer, Set<Integer>>();
        for (JsonElement e : store.array(str("student_json"))) {
            JsonObject group = e.getAsJsonObject();
            Clazz c = store.clazz(group.get("class_id").getAsInt());
            if (c == null || c.teacher != u.id) continue;
            for (int id : Store.ints(group, "student_ids")) {
                if (!store.classStudents(c).contains(id)) continue;
                if (!byClass.containsKey(c.id)) byClass.put(c.id, new LinkedHashSet<Integer>());
                byClass.get(c.id).add(id);
            }
        }
        if (byClass.isEmpty()) throw refuse("请选择学生");
        for (Map.Entry<Integer, Set<Integer>> e : byClass.entrySet()) {
            Task t = new Task();
            t.id = ++store.nextId;
            t.paper = paper.id;
            t.clazz = e.getKey();
            t.name = str("name").trim().length() > 0 ? str("name").trim() : paper.name;
            t.ptidx = paper.expand != null ? 5 : num("ptidx");
            t.begin = begin;
            t.end = end;
            t.students = new ArrayList<Integer>(e.getValue());
            t.exam = bool("is_exam");
            t.homework_type = num("rj_homework_type");
            t.comment = str("comment");
            store.tasks.put(t.id, t);
        }
        return null;
    }

    private JsonElement frame() {
        JsonObject items3 = obj("id", 1, "name", "", "name_prefix", "", "name_prefix_format", "", "items", new JsonArray());
        JsonObject items2 = obj("id", 1, "name", "", "name_prefix", "", "name_prefix_format", "", "items", arr(items3));
        JsonObject items1 = obj("id", 1, "name", "", "name_prefix", "", "name_prefix_format", "", "items", arr(items2));
        return obj("id", 0, "name", "", "name_prefix", "", "name_prefix_format", "", "task_status", 0, "show_answer", true,
                "items", arr(items1));
    }

    private List<JsonObject> questionList(List<Question> questions) {
        List<JsonObject> list = new ArrayList<JsonObject>();
        for (Question q : questions) list.add(questionJson(q, 0, null));
        return list;
    }

    private JsonElement seniorQuestions() {
        JsonObject f = params();
        List<Integer> types = Store.ints(f, "types"), levels = Store.ints(f, "hard_levels");
        List<Question> all = new ArrayList<Question>();
        for (Question q : store.questionsFor(f)) {
            if ((types.isEmpty() || types.contains(q.type)) && (levels.isEmpty() || levels.contains(q.difficulty))) all.add(q);
        }
        return obj("items", sections(questionList(page(all))), "paging", paging(all.size()));
    }

    private JsonElement questionTypes() {
        List<Question> questions = store.questionsFor(params());
        JsonArray objective = new JsonArray(), subjective = new JsonArray();
        for (int type : TYPES) {
            int count = 0;
            for (Question q : questions) count += q.type == type ? 1 : 0;
            if (count > 0) {
                (type <= 3 ? objective : subjective).add(obj("id", type, "name", typeName(type), "count", count, "select_count", 0));
            }
        }
        JsonArray types = new JsonArray();
        if (objective.size() > 0) types.add(obj("children", objective));
        if (subjective.size() > 0) types.add(obj("children", subjective));
        return obj("types", types);
    }

    private JsonElement createPaper() {
        JsonObject f = params();
        Paper paper;
        if (f.has("questions")) {
            paper = store.newPaper("composed", u.id, Store.text(f, "name").length() > 0 ? Store.text(f, "name") : "组卷");
            for (JsonElement e : f.getAsJsonArray("questions")) {
                int id = e.getAsJsonObject().get("question_id").getAsInt();
                if (store.questions.containsKey(id) && !paper.questions.contains(id)) paper.questions.add(id);
            }
            Unit top = paper.questions.isEmpty() ? null : store.topUnit(store.questions.get(paper.questions.get(0)).unit);
            paper.unit = top == null ? 0 : top.id;
            if (paper.questions.isEmpty()) {
                store.papers.remove(paper.id);
                throw refuse("请选择试题");
            }
        } else {
            Store.Expand expand = new Store.Expand();
            expand.text = Store.text(f, "text");
            if (f.has("files")) {
                for (JsonElement e : f.getAsJsonArray("files")) expand.files.add(GSON.fromJson(e, Store.FileRef.class));
            }
            if (expand.text.trim().length() == 0 && expand.files.isEmpty()) throw refuse("请填写任务要求");
            paper = store.newPaper("expand", u.id, "拓展任务");
            paper.expand = expand;
            paper.subject = Store.text(f, "subject");
            paper.unit = f.has("unit_id") ? f.get("unit_id").getAsInt() : 0;
        }
        return arr(paperJson(paper, null, 0, true));
    }

    private JsonElement quickPaper() {
        JsonObject f = params();
        Paper paper = store.newPaper("quick", u.id, Store.text(f, "name"));
        if (f.has("items")) {
            for (JsonElement e : f.getAsJsonArray("items")) {
                JsonObject item = e.getAsJsonObject();
                int type = item.get("type_id").getAsInt(), count = item.get("count").getAsInt(), picked = 0;
                List<Integer> units = Store.ints(item, "units");
                for (Question q : store.questions.values()) {
                    if (picked < count && q.type == type && store.inUnits(q, units) && !paper.questions.contains(q.id)) {
                        paper.questions.add(q.id);
                        picked++;
                    }
                }
            }
        }
        if (paper.questions.isEmpty()) {
            store.papers.remove(paper.id);
            throw refuse("所选单元没有符合条件的试题");
        }
        return arr(paperJson(paper, null, 0, true));
    }

    private JsonElement changeQuestion() {
        Question old = store.questions.get(num("question_id"));
        if (old == null) throw refuse("试题不存在");
        Paper paper = store.papers.get(num("paper_id"));
        boolean mine = paper != null && paper.creator == u.id && paper.questions.contains(old.id);
        List<Integer> used = mine ? paper.questions : Arrays.asList(old.id);
        List<Question> all = new ArrayList<Question>(store.questions.values());
        int start = all.indexOf(old);
        for (int i = 1; i < all.size(); i++) {
            Question q = all.get((start + i) % all.size());
            if (q.type == old.type && store.topUnit(q.unit) == store.topUnit(old.unit) && !used.contains(q.id)) {
                if (mine) paper.questions.set(paper.questions.indexOf(old.id), q.id);
                return arr(questionJson(q, 0, null));
            }
        }
        throw refuse("没有可更换的试题");
    }

    private JsonElement paperQuestions() {
        Paper paper = store.papers.get(num("paper_id"));
        if (paper == null || (paper.creator != u.id && !paper.resource)) throw refuse("试卷不存在");
        paper.browse++;
        List<Question> list = new ArrayList<Question>();
        for (int qid : paper.questions) list.add(store.questions.get(qid));
        return sections(questionList(list));
    }

    private JsonElement resourcePapers() {
        JsonObject f = params();
        int unit = f.has("unit_id") ? f.get("unit_id").getAsInt() : 0;
        String scope = Store.text(f, "scope");
        List<Paper> list = new ArrayList<Paper>();
        for (Paper paper : store.papers.values()) {
            boolean listed = (paper.kind.equals("paper") || paper.kind.equals("composed")) && paper.expand == null
                    && (paper.resource || paper.creator == u.id);
            boolean inUnit = paper.unit == unit;
            for (int qid : paper.questions) inUnit |= store.inUnits(store.questions.get(qid), ids(unit));
            boolean inScope = scope.equals("我的") ? paper.creator == u.id
                    : scope.equals("公共") || scope.equals("本校") ? scope.equals(paper.scope) : true;
            if (listed && inUnit && inScope) list.add(paper);
        }
        JsonArray items = new JsonArray();
        for (Paper paper : page(list)) {
            int used = 0;
            for (Task t : store.tasks.values()) used += t.paper == paper.id ? 1 : 0;
            User creator = store.user(paper.creator);
            items.add(obj("id", paper.id, "name", paper.name, "source", paper.scope, "source_id", 1, "star", 0,
                    "num_review", 0, "num_browse", paper.browse, "num_used", used,
                    "creator_name", creator == null ? "教研组" : creator.realname, "share_mode", paper.scope,
                    "create_date", paper.created, "editable", paper.creator == u.id, "is_done", false, "is_del", false,
                    "is_collected", false, "ctname", store.subjectOf(paper), "reason", ""));
        }
        return obj("items", items, "paging", paging(list.size()));
    }

    private Set<Integer> picks() {
        Set<Integer> set = store.candidates.get(u.id);
        if (set == null) {
            set = new LinkedHashSet<Integer>();
            store.candidates.put(u.id, set);
        }
        return set;
    }

    private JsonElement candidateList() {
        List<JsonObject> list = new ArrayList<JsonObject>();
        for (int id : picks()) {
            JsonObject q = questionJson(store.questions.get(id), 0, null);
            q.addProperty("is_selected", true);
            list.add(q);
        }
        return sections(list);
    }

    private JsonElement updateCandidates() {
        Set<Integer> set = picks();
        for (JsonElement e : store.array(str("params_json"))) {
            JsonObject item = e.getAsJsonObject();
            int id = item.get("question_id").getAsInt(), sign = item.get("sign").getAsInt();
            if (id == 0 && sign == 0) {
                set.clear();
            } else if (sign == 1 && store.questions.containsKey(id)) {
                set.add(id);
            } else {
                set.remove(id);
            }
        }
        return null;
    }

    private JsonElement teacherWrongFilter() {
        JsonArray items = new JsonArray();
        for (Clazz c : store.classesOf(u.id)) {
            items.add(obj("id", String.valueOf(c.id), "name", c.name, "selected", items.size() == 0));
        }
        return arr(obj("key_str", "class", "show_text", "班级", "items", items));
    }

    /** The questions the students of a class (all the teacher's classes without one) got wrong, most missed first. */
    private JsonElement teacherWrongList() {
        JsonObject f = params();
        int classId = f.has("class_id") ? f.get("class_id").getAsInt() : 0;
        Set<Integer> students = new HashSet<Integer>();
        for (Clazz c : store.classesOf(u.id)) if (classId <= 0 || c.id == classId) students.addAll(store.classStudents(c));
        final Map<Integer, int[]> stats = new LinkedHashMap<Integer, int[]>(); // question -> {students wrong, times}
        for (Wrong w : store.wrongs) {
            if (!students.contains(w.student)) continue;
            if (!stats.containsKey(w.question)) stats.put(w.question, new int[2]);
            stats.get(w.question)[0]++;
            stats.get(w.question)[1] += w.times;
        }
        List<Integer> ids = new ArrayList<Integer>(stats.keySet());
        Collections.sort(ids, new Comparator<Integer>() {
            public int compare(Integer a, Integer b) {
                return stats.get(b)[0] != stats.get(a)[0] ? stats.get(b)[0] - stats.get(a)[0] : a - b;
            }
        });
        List<JsonObject> list = new ArrayList<JsonObject>();
        for (int id : page(ids)) {
            Set<Long> answeredBy = new HashSet<Long>();
            for (long[] a : store.answered) if (a[1] == id && students.contains((int) a[0])) answeredBy.add(a[0]);
            JsonObject q = questionJson(store.questions.get(id), 0, null);
            q.addProperty("wrong_times", stats.get(id)[1]);
            q.addProperty("wrong_pect", stats.get(id)[0] * 100 / Math.max(1, answeredBy.size()) + "%");
            list.add(q);
        }
        return obj("items", sections(list), "paging", paging(ids.size()));
    }

    // ---- filters and units ----

    /** The filter groups for the keys, each with the item named in the request selected (else its first). */
    private JsonArray groups(String[] keys, JsonObject sel) {
        JsonArray out = new JsonArray();
        for (String key : keys) {
            for (JsonObject group : store.seed.filters) {
                if (!key.equals(Store.text(group, "key_str"))) continue;
                JsonArray names = group.getAsJsonArray("items");
                String want = Store.text(sel, key);
                boolean found = names.contains(new com.google.gson.JsonPrimitive(want));
                JsonArray items = new JsonArray();
                for (int i = 0; i < names.size(); i++) {
                    String name = names.get(i).getAsString();
                    items.add(obj("id", String.valueOf(i + 1), "name", name, "selected", found ? name.equals(want) : i == 0));
                }
                out.add(obj("key_str", key, "show_text", Store.text(group, "show_text"), "items", items));
            }
        }
        return out;
    }

    private static JsonObject selection(JsonArray groups) {
        JsonObject sel = new JsonObject();
        for (JsonElement g : groups) {
            for (JsonElement item : g.getAsJsonObject().getAsJsonArray("items")) {
                if (item.getAsJsonObject().get("selected").getAsBoolean()) {
                    sel.addProperty(Store.text(g.getAsJsonObject(), "key_str"), Store.text(item.getAsJsonObject(), "name"));
                }
            }
        }
        return sel;
    }

    private JsonElement units() {
        JsonArray list = new JsonArray();
        for (Unit unit : store.unitsFor(params())) {
            JsonArray children = new JsonArray();
            for (Unit c : unit.children) children.add(obj("id", c.id, "name", c.name, "selected", false));
            list.add(obj("id", unit.id, "name", unit.name, "selected", false, "children", children));
        }
        return obj("units", list);
    }

    // ---- papers and questions as the app reads them ----

    private static String typeName(int type) {
        switch (type) {
            case 1: return "单选题";
            case 2: return "多选题";
            case 3: return "填空题";
            case 7: return "简答题";
            default: return "解答题";
        }
    }

    /** A question; with a hand-in, also the student's answers, score and the teacher's correction. */
    private JsonObject questionJson(Question q, int no, Sub s) {
        JsonArray options = new JsonArray(), blanks = new JsonArray(), marked = new JsonArray(), standard = new JsonArray();
        for (int i = 0; i < q.options.size(); i++) {
            int id = Store.optionId(q, i);
            boolean right = q.answer.indexOf('A' + i) >= 0;
            if (right) standard.add(String.valueOf((char) ('A' + i)));
            options.add(obj("id", id, "name", String.valueOf((char) ('A' + i)), "option_text", q.options.get(i),
                    "is_correct", right, "correct_text", "", "is_selected", s != null && s.answers.containsKey(id)));
        }
        for (int i = 0; i < q.blanks.size(); i++) {
            int id = Store.blankId(q, i);
            String v = s == null ? null : s.answers.get(id);
            boolean scored = q.type == 3;
            if (scored) standard.add(q.blanks.get(i));
            blanks.add(obj("id", id, "answer_standard", scored ? q.blanks.get(i) : "", "is_answer_cs", false,
                    "answer_reference", q.blanks.get(i), "answer_standard_list", new JsonArray(),
                    "user_answered", v == null ? null : obj("id", id, "duration", 0,
                            "is_correct", scored && Store.norm(v).equalsIgnoreCase(Store.norm(q.blanks.get(i))), "answered_text", v)));
        }
        Mark m = s == null ? null : s.marks.get(q.id);
        List<String> images = store.imagesOf(q, s);
        for (int i = 0; m != null && i < images.size(); i++) {
            marked.add(obj("answer_bg", images.get(i), "correct_fg", i < m.images.size() ? m.images.get(i) : ""));
        }
        JsonArray reference = new JsonArray();
        if (q.reference != null) reference.add(q.reference);
        if (q.type == 7) for (String b : q.blanks) reference.add(b);
        JsonArray stemImages = new JsonArray();
        if (q.image != null) stemImages.add("<img src=\"" + store.url(q.image) + "\"/>");
        return obj("id", q.id, "name", typeName(q.type), "type", q.type, "option_type", 0, "stem", q.stem,
                "stem_img", stemImages, "stem_tag", "", "stem_prefix", no > 0 ? String.valueOf(no) : "",
                "stem_prefix_format", no > 0 ? no + "." : "", "options", options, "options_adv", blanks, "score", q.score,
                "score_got", store.scoreOf(q, s), "answer_lines", new JsonArray(), "answer_standard", standard,
                "answer_reference", reference, "teacher_comment", m == null ? "" : m.comment, "image_paths", images,
                "image_paths_adv", marked, "reslove_text", q.explain == null ? "" : q.explain,
                "stem_resource_adv", new JsonArray(), "stem_has_table", q.stem.contains("<table"), "has_correctted", m != null,
                "is_objective", Store.objective(q), "has_children", false, "children", new JsonArray(), "children_idx", 0,
                "children_type", 0, "is_selected", false, "difficulty", q.difficulty, "wrong_times", 0, "wrong_pect", "");
    }

    /** Questions (already as JSON) grouped into one section (Items3) per question type, in order of appearance. */
    private static JsonArray sections(List<JsonObject> questions) {
        Map<Integer, JsonArray> byType = new LinkedHashMap<Integer, JsonArray>();
        for (JsonObject q : questions) {
            int type = q.get("type").getAsInt();
            if (!byType.containsKey(type)) byType.put(type, new JsonArray());
            byType.get(type).add(q);
        }
        JsonArray out = new JsonArray();
        for (Map.Entry<Integer, JsonArray> e : byType.entrySet()) {
            out.add(obj("id", e.getKey(), "name", typeName(e.getKey()), "name_prefix", "", "name_prefix_format", "",
                    "items", e.getValue()));
        }
        return out;
    }

    /** A paper in the app's three levels (paper part, question-type part, section), with a student's hand-in if any. */
    private JsonObject paperJson(Paper paper, Sub s, int status, boolean showAnswer) {
        JsonArray parts = new JsonArray();
        JsonArray section = null;
        int lastType = -1, no = 0;
        for (int qid : paper.questions) {
            Question q = store.questions.get(qid);
            if (q.type != lastType) {
                lastType = q.type;
                section = new JsonArray();
                String prefix = String.valueOf(CN.charAt(Math.min(parts.size(), CN.length() - 1)));
                JsonObject items3 = obj("id", parts.size() + 1, "name", typeName(q.type), "name_prefix", "",
                        "name_prefix_format", "", "items", section);
                parts.add(obj("id", parts.size() + 1, "name", typeName(q.type), "name_prefix", prefix,
                        "name_prefix_format", prefix + "、", "items", arr(items3)));
            }
            section.add(questionJson(q, ++no, s));
        }
        JsonObject part = obj("id", 1, "name", paper.name, "name_prefix", "", "name_prefix_format", "", "items", parts);
        return obj("id", paper.id, "name", paper.name, "title", obj("id", paper.id, "name", paper.name, "type", paper.kind),
                "explain", new JsonArray(), "name_prefix", "", "name_prefix_format", "", "items", arr(part),
                "task_status", status, "sec_need", paper.minutes * 60, "sec_used", s == null ? 0 : s.duration,
                "show_answer", showAnswer, "score_got", store.scoreOf(paper, s), "score_total", store.total(paper),
                "version_code_str", String.valueOf(s == null ? 0 : s.saves), "score_percent", store.percent(paper, s));
    }

    // ---- request helpers ----

    private static Refusal refuse(String message) {
        return new Refusal(0, message);
    }

    private String str(String key) {
        String v = p.get(key);
        return v == null ? "" : v;
    }

    private int num(String key) {
        try {
            return Integer.parseInt(str(key).trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private boolean bool(String key) {
        return "true".equalsIgnoreCase(str(key).trim());
    }

    private JsonObject params() {
        String json = str("params_json").trim();
        if (json.length() == 0 || json.equals("null")) return new JsonObject();
        try {
            JsonElement e = GSON.fromJson(json, JsonElement.class);
            return e != null && e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
        } catch (RuntimeException e) {
            throw refuse("参数错误");
        }
    }

    private static Set<Integer> ids(String list) {
        Set<Integer> set = new LinkedHashSet<Integer>();
        for (String s : list.split(",")) {
            if (s.trim().matches("-?\\d+")) set.add(Integer.parseInt(s.trim()));
        }
        return set;
    }

    private static List<Integer> ids(int id) {
        List<Integer> list = new ArrayList<Integer>();
        list.add(id);
        return list;
    }

    /** A task the user may see: a teacher's class's task, or a student's own (not cancelled) task. */
    private Task task(int id) {
        Task t = store.tasks.get(id);
        boolean mine = t != null && (store.isTeacher(u) ? store.clazz(t.clazz).teacher == u.id
                : t.students.contains(u.id) && !t.cancelled);
        if (!mine) throw refuse("任务不存在");
        return t;
    }

    private Clazz myClass(int id) {
        Clazz c = store.clazz(id);
        if (c == null || c.teacher != u.id) throw refuse("班级不存在");
        return c;
    }

    private Paper paper(Task t) {
        return store.papers.get(t.paper);
    }

    private int pageSize() {
        return num("page_size") > 0 ? num("page_size") : 10;
    }

    private <T> List<T> page(List<T> all) {
        int from = (Math.max(1, num("page_index")) - 1) * pageSize();
        return all.subList(Math.min(from, all.size()), Math.min(from + pageSize(), all.size()));
    }

    private JsonObject paging(int total) {
        return obj("total_count", total, "total_pages", (total + pageSize() - 1) / pageSize(), "page_size", pageSize(),
                "page_index", Math.max(1, num("page_index")));
    }

    private static String or(String value, String fallback) {
        return value.length() > 0 ? value : fallback;
    }

    private static String date(String pattern, long time) {
        return new SimpleDateFormat(pattern).format(new Date(time));
    }

    private static String score(double v) {
        return v == Math.floor(v) ? String.valueOf((long) v) : String.valueOf(v);
    }

    /** Reads the app's "yyyy-MM-dd HH:mm:ss" (its hour may be space-padded); 0 when unreadable. */
    private static long parseDate(String text) {
        Matcher m = Pattern.compile("(\\d{4})-(\\d{1,2})-(\\d{1,2})\\s+(\\d{1,2}):(\\d{1,2})(?::(\\d{1,2}))?").matcher(text.trim());
        if (!m.find()) return 0;
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(Integer.parseInt(m.group(1)), Integer.parseInt(m.group(2)) - 1, Integer.parseInt(m.group(3)),
                Integer.parseInt(m.group(4)), Integer.parseInt(m.group(5)), m.group(6) == null ? 0 : Integer.parseInt(m.group(6)));
        return c.getTimeInMillis();
    }

    private static JsonObject obj(Object... keyValues) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < keyValues.length; i += 2) o.add((String) keyValues[i], tree(keyValues[i + 1]));
        return o;
    }

    private static JsonArray arr(Object... values) {
        JsonArray a = new JsonArray();
        for (Object v : values) a.add(tree(v));
        return a;
    }

    private static JsonElement tree(Object v) {
        return v instanceof JsonElement ? (JsonElement) v : GSON.toJsonTree(v);
    }
}

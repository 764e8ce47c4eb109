/*
 * Stand-in for the app's backend (account, homework, question-bank and file-storage service), which cannot be had
 * here: the data it keeps. The school, accounts, class, units, question bank, papers and tasks come from the seed
 * file; what the app posts (logins, answers, corrections, papers, tasks, picks, uploads) is kept here in memory, and
 * scores, states and counts are worked out from it.
 */
package standin;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

class Store {
    static final long DAY = 24L * 3600 * 1000;

    static class User {
        int id;
        boolean ismale;
        String account, password, role, realname, avatar, phonenumber, email, grade, period, term, province, city,
                district, birthdate;
    }

    static class Team {
        int id;
        String name;
        List<Integer> students = new ArrayList<Integer>();
    }

    static class Clazz {
        int id, teacher;
        String name;
        List<Team> teams = new ArrayList<Team>();
    }

    static class Subject {
        int id;
        String name, name_show, color;
    }

    static class Unit {
        int id;
        String name, period, subject, edition, term;
        List<Unit> children = new ArrayList<Unit>();
        transient Unit parent;
    }

    static class Question {
        int id, type, unit, difficulty;
        double score;
        String stem, image, answer, reference, explain;
        List<String> options = new ArrayList<String>(), blanks = new ArrayList<String>();
        List<Double> steps = new ArrayList<Double>();
    }

    /** A file of an expand task's requirement or answer; "file" names a seed file the URL is made from. */
    static class FileRef {
        String url, name, extend, size, md5, file;
    }

    static class Expand {
        String text;
        List<FileRef> files = new ArrayList<FileRef>();
    }

    static class Paper {
        int id, unit, creator, minutes = 30, browse, difficulty, paperType;
        boolean resource;
        String name, scope = "本校", subject, created, kind = "paper";
        List<Integer> questions = new ArrayList<Integer>();
        Expand expand;
    }

    static class Task {
        int id, paper, clazz = 1, ptidx = 1, answer_paper_total, homework_type = 1, begin_day, end_day;
        long begin, end;
        boolean exam, cancelled;
        String name, comment = "";
        List<Integer> students;
    }

    /** A teacher's correction of one subjective question. */
    static class Mark {
        double score;
        boolean right;
        String comment = "";
        List<String> images = new ArrayList<String>();
    }

    /** What one student handed in for one task or one generated paper. */
    static class Sub {
        boolean done;
        long time;
        int duration, saves;
        Map<Integer, String> answers = new HashMap<Integer, String>();
        Map<Integer, List<String>> images = new HashMap<Integer, List<String>>();
        List<String> sheet = new ArrayList<String>();
        Map<Integer, Mark> marks = new HashMap<Integer, Mark>();
        Expand expand;
        String expandScore;
    }

    /** One question in a student's wrong-question book. */
    static class Wrong {
        int student, question, times;
        long last;
        String source;
        boolean fixed;
    }

    static class SeedFile {
        String name, text, png;
    }

    static class SeedSub {
        int task, student, day, duration;
        Map<String, JsonElement> answers;
    }

    static class Seed {
        String school;
        JsonObject update, login_types;
        List<SeedFile> files;
        List<User> users;
        List<Clazz> classes;
        List<Subject> subjects;
        JsonArray homework_types;
        List<JsonObject> filters;
        List<Unit> units;
        List<Question> questions;
        List<Double> expand_steps;
        List<Paper> papers;
        List<Task> tasks;
        List<SeedSub> submissions;
    }

    final Gson gson = new Gson();
    final String base;
    final Seed seed;
    int offeredVersion;
    int nextId = 1000;
    final Map<String, byte[]> files = new HashMap<String, byte[]>();
    final Map<String, byte[]> oss = new HashMap<String, byte[]>();
    final Map<String, Integer> sessions = new HashMap<String, Integer>();
    final Map<Integer, User> users = new LinkedHashMap<Integer, User>();
    final Map<Integer, Unit> units = new LinkedHashMap<Integer, Unit>();
    final Map<Integer, Question> questions = new LinkedHashMap<Integer, Question>();
    final Map<Integer, Paper> papers = new LinkedHashMap<Integer, Paper>();
    final Map<Integer, Task> tasks = new LinkedHashMap<Integer, Task>();
    final Map<String, Sub> subs = new HashMap<String, Sub>();
    final List<Wrong> wrongs = new ArrayList<Wrong>();
    final List<long[]> answered = new ArrayList<long[]>(); // {student, question, time}
    final Map<String, Integer> stars = new HashMap<String, Integer>(); // "student:unit" -> stars
    final Map<Integer, Set<Integer>> candidates = new HashMap<Integer, Set<Integer>>(); // teacher -> question ids

    Store(File seedFile, String base) throws Exception {
        this.base = base;
        Reader in = new InputStreamReader(new FileInputStream(seedFile), "UTF-8");
        seed = gson.fromJson(in, Seed.class);
        in.close();
        offeredVersion = seed.update.get("ver").getAsInt();
        for (SeedFile f : seed.files) {
            files.put(f.name, f.png != null ? png(f.png) : f.text.getBytes("UTF-8"));
        }
        for (User u : seed.users) users.put(u.id, u);
        for (Unit u : seed.units) {
            units.put(u.id, u);
            for (Unit c : u.children) {
                c.parent = u;
                units.put(c.id, c);
            }
        }
        for (Question q : seed.questions) questions.put(q.id, q);
        for (Paper p : seed.papers) {
            if (p.expand != null) {
                for (FileRef f : p.expand.files) fileRef(f);
            }
            papers.put(p.id, p);
        }
        long today = midnight(System.currentTimeMillis());
        for (Task t : seed.tasks) {
            t.begin = today + t.begin_day * DAY + 8 * 3600 * 1000L;
            t.end = today + t.end_day * DAY + 18 * 3600 * 1000L;
            if (t.students == null) t.students = classStudents(clazz(t.clazz));
            tasks.put(t.id, t);
        }
        for (SeedSub ss : seed.submissions) {
            Task t = tasks.get(ss.task);
            Sub s = sub(t.id, ss.student);
            for (Map.Entry<String, JsonElement> e : ss.answers.entrySet()) {
                Question q = questions.get(Integer.parseInt(e.getKey()));
                if (e.getValue().isJsonArray()) {
                    JsonArray texts = e.getValue().getAsJsonArray();
                    for (int i = 0; i < texts.size(); i++) s.answers.put(blankId(q, i), texts.get(i).getAsString());
                } else {
                    for (char c : e.getValue().getAsString().toCharArray()) s.answers.put(optionId(q, c - 'A'), "1");
                }
            }
            s.done = true;
            s.duration = ss.duration;
            s.time = today + ss.day * DAY + 10 * 3600 * 1000L;
            finish(papers.get(t.paper), ss.student, s, "作业", false);
        }
    }

    // ---- lookups ----

    User user(int id) {
        return users.get(id);
    }

    boolean isTeacher(User u) {
        return !"学生".equals(u.role);
    }

    Clazz clazz(int id) {
        for (Clazz c : seed.classes) if (c.id == id) return c;
        return null;
    }

    Clazz classOf(int student) {
        for (Clazz c : seed.classes) if (classStudents(c).contains(student)) return c;
        return null;
    }

    List<Integer> classStudents(Clazz c) {
        List<Integer> ids = new ArrayList<Integer>();
        if (c != null) for (Team t : c.teams) ids.addAll(t.students);
        return ids;
    }

    List<Clazz> classesOf(int teacher) {
        List<Clazz> list = new ArrayList<Clazz>();
        for (Clazz c : seed.classes) if (c.teacher == teacher) list.add(c);
        return list;
    }

    Unit topUnit(int unitId) {
        Unit u = units.get(unitId);
        return u == null || u.parent == null ? u : u.parent;
    }

    String subjectOf(Paper p) {
        if (p.subject != null) return p.subject;
        for (int qid : p.questions) {
            Unit u = topUnit(questions.get(qid).unit);
            if (u != null) return u.subject;
        }
        Unit u = units.get(p.unit);
        return u == null ? "" : u.subject;
    }

    int subjectId(String name) {
        for (Subject s : seed.subjects) if (s.name.equals(name)) return s.id;
        return 0;
    }

    /** Whether a question lies in one of the units (a unit id or a section id). */
    boolean inUnits(Question q, List<Integer> ids) {
        Unit top = topUnit(q.unit);
        return ids.contains(q.unit) || (top != null && ids.contains(top.id));
    }

    /** Whether a unit matches the filter keys given (period, subject, edition, term); absent keys match all. */
    boolean unitMatches(Unit u, JsonObject sel) {
        String[] keys = {"period", "subject", "edition", "term"};
        String[] vals = {u.period, u.subject, u.edition, u.term};
        for (int i = 0; i < keys.length; i++) {
            String v = text(sel, keys[i]);
            if (v.length() > 0 && !v.equals(vals[i])) return false;
        }
        return true;
    }

    List<Unit> unitsFor(JsonObject sel) {
        List<Unit> list = new ArrayList<Unit>();
        for (Unit u : seed.units) if (unitMatches(u, sel)) list.add(u);
        return list;
    }

    /** The bank questions chosen by a filter: by its "units" when it has some, else by the units its keys match. */
    List<Question> questionsFor(JsonObject sel) {
        List<Integer> ids = ints(sel, "units");
        if (ids.isEmpty()) {
            for (Unit u : unitsFor(sel)) ids.add(u.id);
        }
        List<Question> list = new ArrayList<Question>();
        for (Question q : questions.values()) if (inUnits(q, ids)) list.add(q);
        return list;
    }

    // ---- questions and answers ----

    static boolean objective(Question q) {
        return q.type == 1 || q.type == 2 || q.type == 3;
    }

    static int optionId(Question q, int i) {
        return q.id * 100 + 1 + i;
    }

    static int blankId(Question q, int i) {
        return q.id * 100 + 51 + i;
    }

    Question ownerOf(int answerId) {
        return questions.get(answerId / 100);
    }

    boolean answered(Question q, Sub s) {
        if (s == null) return false;
        for (int i = 0; i < q.options.size(); i++) if (s.answers.containsKey(optionId(q, i))) return true;
        for (int i = 0; i < q.blanks.size(); i++) if (s.answers.containsKey(blankId(q, i))) return true;
        List<String> imgs = imagesOf(q, s);
        return !imgs.isEmpty();
    }

    /** Scores an objective question against its standard answer; false when unanswered. */
    boolean correct(Question q, Sub s) {
        if (s == null || !objective(q)) return false;
        if (q.type == 3) {
            for (int i = 0; i < q.blanks.size(); i++) {
                String v = s.answers.get(blankId(q, i));
                if (v == null || !norm(v).equalsIgnoreCase(norm(q.blanks.get(i)))) return false;
            }
            return true;
        }
        boolean any = false;
        for (int i = 0; i < q.options.size(); i++) {
            boolean chosen = s.answers.containsKey(optionId(q, i));
            any |= chosen;
            if (chosen != (q.answer.indexOf('A' + i) >= 0)) return false;
        }
        return any;
    }

    static String norm(String s) {
        String[] from = {"，", "。", "（", "）", "－", "—", "；", "：", "！", "？"};
        String[] to = {",", ".", "(", ")", "-", "-", ";", ":", "!", "?"};
        for (int i = 0; i < from.length; i++) s = s.replace(from[i], to[i]);
        return s.replaceAll("\\s+", "");
    }

    double scoreOf(Question q, Sub s) {
        if (s == null) return 0;
        if (objective(q)) return correct(q, s) ? q.score : 0;
        Mark m = s.marks.get(q.id);
        return m == null ? 0 : m.score;
    }

    double total(Paper p) {
        double sum = 0;
        for (int qid : p.questions) sum += questions.get(qid).score;
        return sum;
    }

    double scoreOf(Paper p, Sub s) {
        if (p.expand != null) return s == null || s.expandScore == null ? 0 : parse(s.expandScore);
        double sum = 0;
        for (int qid : p.questions) sum += scoreOf(questions.get(qid), s);
        return sum;
    }

    int percent(Paper p, Sub s) {
        double total = p.expand != null ? max(seed.expand_steps) : total(p);
        return total <= 0 ? 0 : (int) Math.round(scoreOf(p, s) * 100 / total);
    }

    static double max(List<Double> list) {
        double m = 0;
        for (double d : list) m = Math.max(m, d);
        return m;
    }

    /** The images a student gave for a question: the question's own photos, else the task's answer-sheet photos. */
    List<String> imagesOf(Question q, Sub s) {
        if (s == null || objective(q)) return new ArrayList<String>();
        List<String> imgs = s.images.get(q.id);
        if ((imgs == null || imgs.isEmpty()) && q.type != 7) imgs = s.sheet;
        return imgs == null ? new ArrayList<String>() : imgs;
    }

    /** Whether every subjective part of a handed-in paper has been corrected. */
    boolean marked(Paper p, Sub s) {
        if (p.expand != null) return s.expandScore != null;
        for (int qid : p.questions) {
            if (!objective(questions.get(qid)) && !s.marks.containsKey(qid)) return false;
        }
        return true;
    }

    /** Takes the answers the app sends (all of the paper's current answers) in place of the stored ones. */
    void record(Sub s, String answersJson, String imagesJson) {
        s.answers.clear();
        s.images.clear();
        JsonArray answers = array(answersJson);
        for (JsonElement e : answers) {
            JsonObject a = e.getAsJsonObject();
            int id = a.has("q_option_id") ? a.get("q_option_id").getAsInt() : 0;
            Question q = ownerOf(id);
            if (q == null || (a.has("is_image") && a.get("is_image").getAsBoolean())) continue;
            if (id % 100 > 50) {
                String v = text(a, "answer_value").trim();
                if (v.length() > 0) s.answers.put(id, v);
            } else {
                s.answers.put(id, "1");
            }
        }
        for (JsonElement e : array(imagesJson)) {
            JsonObject item = e.getAsJsonObject();
            List<String> urls = new ArrayList<String>();
            for (JsonElement u : item.getAsJsonArray("img_list")) urls.add(u.getAsString());
            s.images.put(item.get("question_id").getAsInt(), urls);
        }
    }

    /** A handed-in paper: the answered questions are counted, wrong ones go to the wrong-question book. */
    void finish(Paper p, int student, Sub s, String source, boolean fixing) {
        for (int qid : p.questions) {
            Question q = questions.get(qid);
            if (!answered(q, s)) continue;
            answered.add(new long[]{student, qid, s.time});
            if (!objective(q)) continue;
            Wrong w = wrong(student, qid);
            if (correct(q, s)) {
                if (w != null && fixing) w.fixed = true;
            } else {
                if (w == null) {
                    w = new Wrong();
                    w.student = student;
                    w.question = qid;
                    w.source = source;
                    wrongs.add(w);
                }
                w.times++;
                w.fixed = false;
                w.last = s.time;
            }
        }
    }

    Wrong wrong(int student, int question) {
        for (Wrong w : wrongs) if (w.student == student && w.question == question) return w;
        return null;
    }

    // ---- tasks ----

    Sub sub(int taskId, int student) {
        String key = taskId + ":" + student;
        Sub s = subs.get(key);
        if (s == null) {
            s = new Sub();
            subs.put(key, s);
        }
        return s;
    }

    Sub findSub(int taskId, int student) {
        return subs.get(taskId + ":" + student);
    }

    Sub paperSub(int paperId, int student) {
        return sub(-paperId, student);
    }

    /** A student's state of a task: 1 to do, 5 saved, 2 handed in, 3 corrected, 4 expired. */
    int status(Task t, int student) {
        Sub s = findSub(t.id, student);
        if (s != null && s.done) return marked(papers.get(t.paper), s) ? 3 : 2;
        if (System.currentTimeMillis() > t.end) return 4;
        return s != null ? 5 : 1;
    }

    static String statusName(int status) {
        switch (status) {
            case 1: return "待完成";
            case 2: return "待批阅";
            case 3: return "已批阅";
            case 4: return "已过期";
            default: return "继续作答";
        }
    }

    List<Integer> submitted(Task t) {
        List<Integer> ids = new ArrayList<Integer>();
        for (int st : t.students) {
            Sub s = findSub(t.id, st);
            if (s != null && s.done) ids.add(st);
        }
        return ids;
    }

    int markedCount(Task t) {
        int n = 0;
        for (int st : submitted(t)) if (marked(papers.get(t.paper), findSub(t.id, st))) n++;
        return n;
    }

    /** A teacher's state of a task: 1 not begun, 5/6 running, 2 to correct, 3 done, 4 cancelled. */
    int teacherStatus(Task t) {
        int submitted = submitted(t).size();
        int marked = markedCount(t);
        long now = System.currentTimeMillis();
        if (t.cancelled) return 4;
        if (submitted > marked) return 2;
        if (submitted == t.students.size() || now > t.end) return 3;
        if (now < t.begin) return 1;
        return submitted == 0 ? 5 : 6;
    }

    static String teacherStatusName(int status) {
        switch (status) {
            case 1: return "未开始";
            case 2: return "待批阅";
            case 3: return "已完成";
            case 4: return "已取消";
            default: return "进行中";
        }
    }

    /** The student's tasks, newest first (cancelled ones are gone from the students' lists). */
    List<Task> studentTasks(int student) {
        List<Task> list = new ArrayList<Task>();
        for (Task t : tasks.values()) if (!t.cancelled && t.students.contains(student)) list.add(t);
        sort(list);
        return list;
    }

    List<Task> classTasks(int classId) {
        List<Task> list = new ArrayList<Task>();
        for (Task t : tasks.values()) if (t.clazz == classId) list.add(t);
        sort(list);
        return list;
    }

    static void sort(List<Task> list) {
        java.util.Collections.sort(list, new java.util.Comparator<Task>() {
            public int compare(Task a, Task b) {
                return a.begin != b.begin ? Long.compare(b.begin, a.begin) : b.id - a.id;
            }
        });
    }

    Paper newPaper(String kind, int creator, String name) {
        Paper p = new Paper();
        p.id = ++nextId;
        p.kind = kind;
        p.creator = creator;
        p.name = name;
        p.created = day(System.currentTimeMillis());
        papers.put(p.id, p);
        return p;
    }

    // ---- helpers ----

    void fileRef(FileRef f) {
        if (f.file != null) {
            byte[] bytes = files.get(f.file);
            f.url = url(f.file);
            f.size = String.valueOf(bytes.length);
            f.md5 = md5(bytes);
            f.file = null;
        }
        if (f.extend == null) f.extend = f.name.substring(f.name.lastIndexOf('.') + 1);
    }

    String url(String file) {
        return file == null || file.length() == 0 || file.startsWith("http") ? file : base + "/files/" + file;
    }

    static String text(JsonObject o, String key) {
        return o != null && o.has(key) && o.get(key).isJsonPrimitive() ? o.get(key).getAsString() : "";
    }

    static List<Integer> ints(JsonObject o, String key) {
        List<Integer> list = new ArrayList<Integer>();
        if (o != null && o.has(key) && o.get(key).isJsonArray()) {
            for (JsonElement e : o.getAsJsonArray(key)) list.add(e.getAsInt());
        }
        return list;
    }

    JsonArray array(String json) {
        if (json == null || json.trim().length() == 0) return new JsonArray();
        JsonElement e = gson.fromJson(json, JsonElement.class);
        return e.isJsonArray() ? e.getAsJsonArray() : new JsonArray();
    }

    static double parse(String s) {
        try {
            return Double.parseDouble(s.trim());
        } catch (Exception e) {
            return 0;
        }
    }

    static long midnight(long time) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(time);
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTimeInMillis();
    }

    static String day(long time) {
        return new java.text.SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date(time));
    }

    static String md5(byte[] bytes) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(bytes)) sb.append(String.format("%02x", b));
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** A small one-colour PNG for the seed's images. */
    static byte[] png(String color) throws Exception {
        int w = 160, h = 120, rgb = Integer.parseInt(color.substring(1), 16);
        byte[] raw = new byte[h * (1 + w * 3)];
        for (int y = 0, i = 0; y < h; y++) {
            raw[i++] = 0;
            for (int x = 0; x < w; x++) {
                raw[i++] = (byte) (rgb >> 16);
                raw[i++] = (byte) (rgb >> 8);
                raw[i++] = (byte) rgb;
            }
        }
        Deflater deflater = new Deflater();
        deflater.setInput(raw);
        deflater.finish();
        ByteArrayOutputStream z = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        while (!deflater.finished()) z.write(buf, 0, deflater.deflate(buf));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        chunk(out, "IHDR", new byte[]{0, 0, (byte) (w >> 8), (byte) w, 0, 0, (byte) (h >> 8), (byte) h, 8, 2, 0, 0, 0});
        chunk(out, "IDAT", z.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws Exception {
        byte[] t = type.getBytes("US-ASCII");
        writeInt(out, data.length);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        out.write(t);
        out.write(data);
        writeInt(out, (int) crc.getValue());
    }

    private static void writeInt(ByteArrayOutputStream out, int v) {
        out.write(v >>> 24);
        out.write(v >>> 16);
        out.write(v >>> 8);
        out.write(v);
    }
}

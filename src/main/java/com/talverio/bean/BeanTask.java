/*
 * Maps a task-list JSON response onto nested objects: parseBeanTask hands the whole text to Gson,
 * which fills ret_map with a TaskMap holding the task list, paging data and three DateFunc display
 * blocks. Each Tasks entry is one task record, and each DateFunc carries label, icon and
 * background strings. Gson matches JSON keys to field names, so the snake_case field names are the
 * wire format, and the getters and setters play no part in parsing.
 */
package com.talverio.bean;

import com.google.gson.Gson;

import java.util.List;

public class BeanTask extends BaseRet {

    /**
     * Named ret_map to match the response key Gson reads; renaming the field would leave it null
     * after parsing.
     */
    private TaskMap ret_map;

    /**
     * Returns null, not an empty bean, when Gson throws on malformed JSON, so every caller must
     * check the result before calling getRet_map.
     */
    public static BeanTask parseBeanTask(String response) {
        BeanTask bt = null;

        try {
            // A new Gson instance per call keeps default settings, so field names map one-to-one
            // to JSON keys.
            bt = new Gson().fromJson(response, BeanTask.class);

        } catch (Exception e) {
            // The failure is only printed; the exception does not reach the caller.
            e.printStackTrace();
        }
        return bt;
    }

    public void setRet_map(TaskMap mTaskMap) {
        this.ret_map = mTaskMap;
    }

    public TaskMap getRet_map() {
        return ret_map;
    }

    /**
     * Holds the content of ret_map; any key absent from the JSON leaves its field null.
     */
    public class TaskMap {

        private List<Tasks> tasks;
        private BeanPaging paging;
        /**
         * The three DateFunc fields share one type and are filled independently; a response
         * lacking one of them leaves only that field null.
         */
        private DateFunc today;
        private DateFunc yesterday;
        private DateFunc others;

        public void setTasks(List<Tasks> tasks) {
            this.tasks = tasks;
        }

        public List<Tasks> getTasks() {
            return tasks;
        }

        public void setPaging(BeanPaging paging) {
            this.paging = paging;
        }

        public BeanPaging getPaging() {
            return paging;
        }

        public void setToday(DateFunc today) {
            this.today = today;
        }

        public DateFunc getToday() {
            return today;
        }

        public void setYesterday(DateFunc yesterday) {
            this.yesterday = yesterday;
        }

        public DateFunc getYesterday() {
            return yesterday;
        }

        public void setOthers(DateFunc others) {
            this.others = others;
        }

        public DateFunc getOthers() {
            return others;
        }
    }

    /**
     * One task record; int and double fields read 0 when their key is missing, while String and
     * List fields stay null.
     */
    public class Tasks {
        private int id;
        private int type_id;
        private String type_name;
        private int subject_id;
        private String name;
        private int status;
        private String status_name;
        /**
         * Dates are kept as the server's strings; nothing here parses or checks their format.
         */
        private String date_distribute;
        private String date_completed_hope;
        private String date_completed_actual;
        private String date_index;
        private String date_show;
        /**
         * answer_paper_total is a count from the server and answer_paper_uploaded is a separate
         * list; nothing here keeps the list size equal to the total.
         */
        private int answer_paper_total;
        private List<String> answer_paper_uploaded;
        /**
         * sec_need and sec_used are stored as given; no code here compares them or limits
         * sec_used.
         */
        private int sec_need;
        private int sec_used;
        private int paper_id;
        private int ptidx;
        /**
         * score_percent is a double, so fractional values survive parsing; its range is not
         * checked.
         */
        private double score_percent;

        public void setType_id(int id) {
            this.type_id = id;
        }

        public int getType_id() {
            return type_id;
        }

        public void setType_name(String name) {
            this.type_name = name;
        }

        public String getType_name() {
            return type_name;
        }

        public void setSubject_id(int id) {
            this.subject_id = id;
        }

        public int getSubject_id() {
            return subject_id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public int getId() {
            return id;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }

        public void setStatus(int status) {
            this.status = status;
        }

        public int getStatus() {
            return status;
        }

        public void setStatus_name(String name) {
            this.status_name = name;
        }

        public String getStatus_name() {
            return status_name;
        }

        public void setDate_distribute(String date) {
            this.date_distribute = date;
        }

        public String getDate_distribute() {
            return date_distribute;
        }

        public void setDate_completed_hope(String date) {
            this.date_completed_hope = date;
        }

        public String getDate_completed_hope() {
            return date_completed_hope;
        }

        public void setDate_completed_actual(String date) {
            this.date_completed_actual = date;
        }

        public String getDate_completed_actual() {
            return date_completed_actual;
        }

        public void setDate_index(String index) {
            this.date_index = index;
        }

        public String getDate_index() {
            return date_index;
        }

        public void setDate_show(String date) {
            this.date_show = date;
        }

        public String getDate_show() {
            return date_show;
        }

        public void setAnswer_paper_total(int total) {
            this.answer_paper_total = total;
        }

        public int getAnswer_paper_total() {
            return answer_paper_total;
        }

        public void setAnswer_paper_uploaded(List<String> paper) {
            this.answer_paper_uploaded = paper;
        }

        public List<String> getAnswer_paper_uploaded() {
            return answer_paper_uploaded;
        }

        public void setSec_need(int sec) {
            this.sec_need = sec;
        }

        public int getSec_need() {
            return sec_need;
        }

        public void setSec_used(int sec) {
            this.sec_used = sec;
        }

        public int getSec_used() {
            return sec_used;
        }

        public void setPaper_id(int id) {
            this.paper_id = id;
        }

        public int getPaper_id() {
            return paper_id;
        }

        public void setPtidx(int index) {
            this.ptidx = index;
        }

        public int getPtidx() {
            return ptidx;
        }

        public void setScore_percent(double score) {
            this.score_percent = score;
        }

        public double getScore_percent() {
            return score_percent;
        }

    }

    /**
     * Display strings used by the today, yesterday and others fields of TaskMap; all five fields
     * are plain strings, so values such as icon_pos are not validated here.
     */
    public class DateFunc {
        private String text;
        private String icon;
        private String icon_pos;
        private String bgimg;
        private String subtitle;

        public void setIcon(String name) {
            this.icon = name;
        }

        public String getIcon() {
            return icon;
        }

        public void setIcon_pos(String pos) {
            this.icon_pos = pos;
        }

        public String getIcon_pos() {
            return icon_pos;
        }

        public void setBgimg(String bgimg) {
            this.bgimg = bgimg;
        }

        public String getBgimg() {
            return bgimg;
        }

        public void setText(String text) {
            this.text = text;
        }

        public String getText() {
            return text;
        }

        public void setSubtitle(String text) {
            this.subtitle = text;
        }

        public String getSubtitle() {
            return subtitle;
        }
    }

}

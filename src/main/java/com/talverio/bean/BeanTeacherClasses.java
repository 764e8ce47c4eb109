/*
 * Parses a list of classes: parseBeanTeacherClasses gives the response text to Gson, which fills
 * ret_map with one TeacherClass per JSON array element. Each TeacherClass carries counts, an
 * average score, a list of Paper_status id and name pairs, and a list of BeanTeacherTask records,
 * so this file relies on the task bean defined alongside it.
 */
package com.talverio.bean;

import com.google.gson.Gson;

import java.util.List;

public class BeanTeacherClasses extends BaseRet {

    private List<TeacherClass> ret_map;

    /**
     * Malformed JSON makes Gson throw; the exception is printed and null is returned, so callers
     * must null-check.
     */
    public static BeanTeacherClasses parseBeanTeacherClasses(String response) {
        BeanTeacherClasses bean = null;
        try {
            bean = new Gson().fromJson(response, BeanTeacherClasses.class);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return bean;
    }

    public void setRet_map(List<TeacherClass> teacherClass) {
        ret_map = teacherClass;
    }

    public List<TeacherClass> getRet_map() {
        return ret_map;
    }

    public class TeacherClass {

        private int class_id;
        private String class_name;
        private int paper_total;
        private double avg_score;
        private List<Paper_status> paper_status;
        /**
         * Gson fills top_tasks by its field name, while its accessors are named setTeacherTask and
         * getTeacherTask; renaming the field, not the methods, changes which JSON key is read.
         */
        private List<BeanTeacherTask> top_tasks;

        public void setClass_id(int id) {
            class_id = id;
        }

        public int getClass_id() {
            return class_id;
        }

        public void setClass_name(String name) {
            class_name = name;
        }

        public String getClass_name() {
            return class_name;
        }

        public void setPaper_total(int total) {
            paper_total = total;
        }

        public int getPaper_total() {
            return paper_total;
        }

        public void setAvg_score(double score) {
            avg_score = score;

        }

        public double getAvg_score() {
            return avg_score;
        }

        public void setPaper_status(List<Paper_status> status) {
            paper_status = status;
        }

        public List<Paper_status> getPaper_status() {
            return paper_status;
        }

        public void setTeacherTask(List<BeanTeacherTask> task) {
            top_tasks = task;
        }

        public List<BeanTeacherTask> getTeacherTask() {
            return top_tasks;
        }
    }

    /**
     * A small id and name pair; id reads 0 when its key is missing.
     */
    public class Paper_status {
        private int id;
        private String name;

        public void setId(int pid) {
            id = pid;
        }

        public int getId() {
            return id;
        }

        public void setName(String nm) {
            name = nm;
        }

        public String getName() {
            return name;
        }
    }

}

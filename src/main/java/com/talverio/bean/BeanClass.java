/*
 * Response listing classes, parsed from a JSON string by parseBeanClass with Gson. ret_map holds
 * Claz entries, each with an id, a name, a paper total and a list of PaperStatus id and name
 * pairs. Callers read the list through getClaz, and setClaz replaces it.
 */
package com.talverio.bean;

import com.google.gson.Gson;

import java.util.List;

/**
 * @Description: 获取班级信息
 */
public class BeanClass extends BaseRet {

    public static class PaperStatus {
        private int id;
        private String name;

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
    }

    public static class Claz {
        private int class_id;
        private String class_name;
        private int paper_total;
        /**
         * Gson fills this from the JSON key paper_status; the accessors are named PaperStatus, so
         * renaming the field, not the accessors, changes the key.
         */
        private List<PaperStatus> paper_status;

        public void setClass_id(int class_id) {
            this.class_id = class_id;
        }

        public int getClass_id() {
            return class_id;
        }

        public void setClass_name(String class_name) {
            this.class_name = class_name;
        }

        public String getClass_name() {
            return class_name;
        }

        public void setPaper_total(int paper_total) {
            this.paper_total = paper_total;
        }

        public int getPaper_total() {
            return paper_total;
        }

        public void setPaperStatus(List<PaperStatus> paper_status) {
            this.paper_status = paper_status;
        }

        public List<PaperStatus> getPaperStatus() {
            return paper_status;
        }
    }

    /**
     * Kept under the JSON key ret_map even though its accessors are getClaz and setClaz.
     */
    private List<Claz> ret_map;

    /*
     * 解析Javabean
     */
    public static BeanClass parseBeanClass(String data) {
        BeanClass bean = null;
        try {
            Gson gson = new Gson();
            bean = gson.fromJson(data, BeanClass.class);
        } catch (Exception e) {
            // A parse error only prints a stack trace, and the method returns null.
            e.printStackTrace();
        }
        return bean;
    }

    public void setClaz(List<Claz> ret_map) {
        this.ret_map = ret_map;
    }

    public List<Claz> getClaz() {
        return ret_map;
    }
}

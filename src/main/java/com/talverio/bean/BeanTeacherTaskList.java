/*
 * Parses one page of task records: Gson fills ret_map with a TaskPage that holds a BeanTeacherTask
 * list and its BeanPaging data, reached through getTeacherTask.
 */
package com.talverio.bean;

import com.google.gson.Gson;

import java.util.List;

public class BeanTeacherTaskList extends BaseRet {

    private TaskPage ret_map;

    /**
     * Returns null instead of a bean when Gson throws on malformed JSON; the exception is only
     * printed.
     */
    public static BeanTeacherTaskList parseBeanTeacherTaskList(String response) {
        BeanTeacherTaskList bean = null;
        try {
            bean = new Gson().fromJson(response, BeanTeacherTaskList.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bean;
    }

    /**
     * The accessors are named setTeacherTask and getTeacherTask, but Gson reads the ret_map key.
     */
    public void setTeacherTask(TaskPage task) {
        ret_map = task;
    }

    public TaskPage getTeacherTask() {
        return ret_map;
    }

    /**
     * One page of a class's tasks.
     */
    public class TaskPage {
        private List<BeanTeacherTask> tasks;
        private BeanPaging paging;

        public void setTasks(List<BeanTeacherTask> task) {
            tasks = task;
        }

        public List<BeanTeacherTask> getTasks() {
            return tasks;
        }

        public void setPaging(BeanPaging page) {
            paging = page;
        }

        public BeanPaging getPaging() {
            return paging;
        }
    }

}

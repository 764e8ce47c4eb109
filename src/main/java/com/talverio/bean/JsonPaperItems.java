/*
 * Parses one page of question results: Gson fills ret_map with a QuestionInfo holding a
 * BeanPaper.Question list and BeanPaging data.
 */
package com.talverio.bean;

import com.google.gson.Gson;

import java.util.List;

/**
 * requesting data backward parsing
 * 
 */
public class JsonPaperItems extends BaseRet {

    private QuestionInfo ret_map;

    /**
     * Returns null when Gson throws, so callers must check the result before calling
     * getQuestionInfo.
     */
    public static JsonPaperItems parse(String response) {
        JsonPaperItems jpi = null;

        try {
            jpi = new Gson().fromJson(response, JsonPaperItems.class);

        } catch (Exception e) {
            e.printStackTrace();
        }

        return jpi;
    }

    public void setQuestionInfo(QuestionInfo questionInfo) {
        ret_map = questionInfo;
    }

    public QuestionInfo getQuestionInfo() {
        return ret_map;
    }

    /**
     * items and paging are filled independently; either one stays null when its key is absent.
     */
    public class QuestionInfo {
        private List<BeanPaper.Question> items;
        private BeanPaging paging;

        public void setItems(List<BeanPaper.Question> question) {
            items = question;
        }

        public List<BeanPaper.Question> getItems() {
            return items;
        }

        public void setPaging(BeanPaging page) {
            paging = page;
        }

        public BeanPaging getPaging() {
            return paging;
        }
    }

}

/*
 * Parses one page of items: Gson fills ret_map with an ItemsInfo holding a BeanPaper.Items3 list
 * and BeanPaging data.
 */
package com.talverio.bean;

import com.google.gson.Gson;

import java.util.List;

/***
 * Analytical question bank test paper data type
 */
public class JsonPaperItems22 extends BaseRet {

    private ItemsInfo ret_map;

    /**
     * Returns null when Gson throws on malformed JSON; the exception is only printed.
     */
    public static JsonPaperItems22 parse(String response) {
        JsonPaperItems22 jpi = null;

        try {
            jpi = new Gson().fromJson(response, JsonPaperItems22.class);

        } catch (Exception e) {
            e.printStackTrace();
        }

        return jpi;
    }

    public void setItemsInfo(ItemsInfo item) {
        ret_map = item;
    }

    public ItemsInfo getItemsInfo() {
        return ret_map;
    }

    /**
     * Differs from JsonPaperItems.QuestionInfo only in holding BeanPaper.Items3 instead of
     * BeanPaper.Question.
     */
    public class ItemsInfo {
        private List<BeanPaper.Items3> items;
        private BeanPaging paging;

        public void setItems(List<BeanPaper.Items3> item) {
            items = item;
        }

        public List<BeanPaper.Items3> getItems() {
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

/*
 * Server answer carrying a count of new homework and a message in ret_map, on top of the BaseRet
 * code and message.
 */
package com.talverio.bean;

import com.google.gson.Gson;

/**
 * @Description: 新作业数量
 */
public class BeanNewCount extends BaseRet {

    public static class NewCount {
        private String msg;
        private int count;

        public String getMsg() {
            return msg;
        }

        public int getCount() {
            return count;
        }
    }

    private NewCount ret_map;

    /*
     * 解析Javabean
     */
    public static BeanNewCount parseBeanNewCount(String data) {
        // Stays null when Gson throws on malformed JSON, so callers must check for null.
        BeanNewCount bean = null;
        try {
            Gson gson = new Gson();
            bean = gson.fromJson(data, BeanNewCount.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bean;
    }

	public NewCount getRet_map() {
		return ret_map;
	}
}

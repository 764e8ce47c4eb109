/*
 * Deserializes a response whose ret_map array becomes a list of BeanPaper.Items3 through Gson.
 * parse returns null when Gson throws, and the items accessors read and write ret_map directly.
 */
package com.talverio.bean;

import com.google.gson.Gson;
import com.talverio.bean.BeanPaper.Items3;

import java.util.List;

/**
 * 学生端-wr-subject接口
 * 
 */
public class JsonPaperQuestions22 extends BaseRet {
	private List<Items3> ret_map;

	public static JsonPaperQuestions22 parse(String json) {
		JsonPaperQuestions22 temp = null;
		try {
			temp = new Gson().fromJson(json, JsonPaperQuestions22.class);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return temp;
	}

	public void setItems(List<Items3> items) {
		ret_map = items;
	}

	public List<Items3> getItems() {
		return ret_map;
	}

}

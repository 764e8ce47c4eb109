/*
 * Parses a response whose ret_map is a plain list of BeanPaper.Question with no paging data; parse
 * returns null if Gson throws.
 */
package com.talverio.bean;

import com.google.gson.Gson;

import java.util.List;

public class JsonPaperQuestions extends BaseRet {

	private List<BeanPaper.Question> ret_map;

	public static JsonPaperQuestions parse(String response) {
		JsonPaperQuestions jq = null;

		try {
			jq = new Gson().fromJson(response, JsonPaperQuestions.class);

		} catch (Exception e) {
			e.printStackTrace();
		}


		return jq;
	}

	public void setQuestions(List<BeanPaper.Question> question){
		ret_map=question;
	}
	
	public List<BeanPaper.Question> getQuestions(){
		return ret_map;
	}

}

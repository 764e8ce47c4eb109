/*
 * Parses a response whose ret_map is a list of BeanPaper.Question; parse returns null, after
 * printing the stack trace, when Gson throws.
 */
package com.talverio.bean;

import com.google.gson.Gson;

import java.util.List;

public class JsonChangeQuestion extends BaseRet {

	private List<BeanPaper.Question> ret_map;

	public static JsonChangeQuestion parse(String response) {
		JsonChangeQuestion result = null;

		try {
			result = new Gson().fromJson(response, JsonChangeQuestion.class);

		} catch (Exception e) {
			e.printStackTrace();
		}

		return result;
	}

	public void setQuestion(List<BeanPaper.Question> question){
		ret_map=question;
	}
	
	public List<BeanPaper.Question> getQuestion(){
		return ret_map;
	}
}

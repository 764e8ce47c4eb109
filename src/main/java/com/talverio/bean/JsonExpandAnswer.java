/*
 * Parses a response whose ret_map holds one BeanExpandTask.User_answer, read through
 * getUser_answer; parse prints and swallows Gson errors, then returns null.
 */
package com.talverio.bean;

import com.google.gson.Gson;

/**
 * request server data Bean
 */
public class JsonExpandAnswer extends BaseRet {

	private BeanExpandTask.User_answer ret_map;

	public static JsonExpandAnswer parse(String response) {
		JsonExpandAnswer result = null;

		try {
			result = new Gson().fromJson(response, JsonExpandAnswer.class);

		} catch (Exception e) {
			e.printStackTrace();
		}


		return result;
	}

	public void setUser_answer(BeanExpandTask.User_answer answer){
		ret_map=answer;
	}
	
	public BeanExpandTask.User_answer getUser_answer(){
		return ret_map;
	}

}

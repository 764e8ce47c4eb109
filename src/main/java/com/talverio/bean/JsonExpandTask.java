/*
 * Wraps one BeanExpandTask found under ret_map; parse gives null if Gson throws on the text, so
 * callers must check before calling getTask.
 */
package com.talverio.bean;

import com.google.gson.Gson;

/**
 * request server data Bean
 */
public class JsonExpandTask extends BaseRet {

	private BeanExpandTask ret_map;

	public static JsonExpandTask parse(String response) {
		JsonExpandTask result = null;

		try {
			result = new Gson().fromJson(response, JsonExpandTask.class);

		} catch (Exception e) {
			e.printStackTrace();
		}

		return result;
	}

	public void setTask(BeanExpandTask task){
		ret_map=task;
	}
	
	public BeanExpandTask getTask() {
		return ret_map;
	}
}

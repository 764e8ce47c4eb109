/*
 * Parses a response whose ret_map is a list of BeanPaper.Items3, read through getItems; malformed
 * JSON yields null after Gson's exception is printed.
 */
package com.talverio.bean;

import com.google.gson.Gson;

import java.util.List;

public class JsonPaperCandidateItems extends BaseRet {

	private List<BeanPaper.Items3> ret_map;

	public static JsonPaperCandidateItems parse(String response) {
		JsonPaperCandidateItems jpi = null;

		try {
			jpi = new Gson().fromJson(response, JsonPaperCandidateItems.class);

		} catch (Exception e) {
			e.printStackTrace();
		}

		return jpi;
	}

	public void setItems(List<BeanPaper.Items3> items){
		ret_map=items;
	}
	
	public List<BeanPaper.Items3> getItems(){
		return ret_map;
	}
}

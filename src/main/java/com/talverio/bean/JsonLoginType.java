/*
 * Parses a login-type response: Gson fills defaultIndex and a list of LoginTypes, each a pair of
 * name and source strings.
 */
package com.talverio.bean;

import com.google.gson.Gson;

import java.util.List;

/**
 * request back parsing data
 * 
 */
public class JsonLoginType {

	/**
	 * defaultIndex is stored unchecked; it reads 0 when the key is missing, and nothing here keeps
	 * it inside the bounds of loginTypes.
	 */
	private int defaultIndex;
	private List<LoginTypes> loginTypes;

	/**
	 * Gson errors are printed and swallowed, so the result is null on malformed input.
	 */
	public static JsonLoginType parse(String response) {
		JsonLoginType jlt = null;
		try {
			jlt = new Gson().fromJson(response, JsonLoginType.class);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return jlt;
	}

	public void setDefaultIndex(int index) {
		this.defaultIndex = index;
	}

	public int getDefaultIndex() {
		return defaultIndex;
	}

	public void setLoginTypes(List<LoginTypes> list) {
		this.loginTypes = list;
	}

	public List<LoginTypes> getLoginTypes() {
		return loginTypes;
	}

	public static class LoginTypes {
		private String loginTypeName;
		private String loginSource;

		public void setLoginTypeName(String name) {
			this.loginTypeName = name;
		}

		public String getLoginTypeName() {
			return this.loginTypeName;
		}

		public void setLoginSource(String source) {
			this.loginSource = source;
		}

		public String getLoginSource() {
			return this.loginSource;
		}
	}

}

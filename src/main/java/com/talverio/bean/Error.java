/*
 * Holds error text with a code; parseError builds a list of them from a response's result through
 * JsonUtils.parseList.
 */
package com.talverio.bean;

import com.talverio.util.JsonUtils;

import java.util.List;

public class Error extends BaseBean {
	public String error;
	public int errcode;

	public static List<Error> parseError(ResponseBean response) {
		return JsonUtils.parseList(response.result, Error.class);
	}
}

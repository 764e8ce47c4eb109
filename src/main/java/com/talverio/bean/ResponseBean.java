/*
 * Wraps a server reply whose payload string sits under key d and holds the result, retcode and
 * __type values.
 */
package com.talverio.bean;

import android.text.TextUtils;

import com.talverio.util.JsonUtils;

import org.json.JSONObject;

public class ResponseBean {

	public String result; // 服务器返回的结果
	
	/**
	 * Returns null when key d is missing or empty, since optString then yields an empty string.
	 */
	public static ResponseBean parseResponse(JSONObject jsonobj)
	{
		ResponseBean ret = null;
		String result = jsonobj.optString("d");
		if (!TextUtils.isEmpty(result))
		{
			ret = JsonUtils.parseObject(result, ResponseBean.class);
		}
		return ret;
	}
	
	public String retcode; // 服务返回码

	public String __type; // 服务数据类型
}

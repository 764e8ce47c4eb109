/*
 * Wraps FastJSON parsing and serialisation, printing parse exceptions and returning a fallback
 * result instead of throwing.
 */
package com.talverio.util;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 统一封装 FastJSON 的解析入口。
 */
public class JsonUtils {

	public static <T> T parseObject(String json, Class<T> clazz) {
		T bean = null;
		try {
			bean = JSON.parseObject(json, clazz);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// This is null when parsing throws.
		return bean;
	}

	public static <T> List<T> parseList(String json, Class<T> clazz) {
		List<T> beanList = new ArrayList<T>();
		try {
			// On failure, the empty list created above is returned; on success, whatever
			// parseArray gives is returned.
			beanList = JSON.parseArray(json, clazz);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return beanList;
	}

	public static String toJsonString(Object bean) {
		return JSONObject.toJSONString(bean);
	}
}

/*
 * Supplies build-variant settings: a debug flag, the start-page image, the login logo and logo
 * text, an app key and an environment name. Each getter starts from a default value and then
 * switches on the constant 2, so the case-2 value is the one returned.
 */
package com.talverio.util;

import com.pep.evaluation.R;

public class AppConfig {
	/**
	 * debug is fixed at class load as the inverse of isEnabled().
	 */
	public static final boolean debug = !isEnabled();

	/**
	 * Get Enabled logic!!!
	 */
	public static boolean isEnabled() {
		// This always returns true, so debug is false.
		boolean ret = true;
		return ret;
	}

	public static int getStartPageImage() {
		int ret = R.drawable.start_page;
		// The switch expression is the literal 2, so case 2 always runs and overwrites the default
		// value; the other getters follow the same pattern.
		switch (2) { // 当前构建版本
		case 2:
			ret = R.drawable.start_page_tjrrt;
			break;
		default:
			break;
		}
		
		return ret;
	}
	
	/**
	 * 登录界面的logo图标
	 */
	public static int getLogoImage() {
		int ret = R.drawable.pep_logo;
		switch (2) { // 当前构建版本
		case 2:
			ret = R.drawable.pep_logo_tjrrt;
			break;
		default:
			break;
		}
		return ret;
	}
	
	/**
	 * 登录界面的文字
	 */
	public static int getLogoTextRes() {
		int ret = R.string.app_logo_text;
		switch (2) { // 当前构建版本
		case 2:
			ret = R.string.app_logo_text_tjrrt;
			break;
		default:
			break;
		}
		return ret;
	}
	
	/**
	 * 应用密钥
	 */
	public static String getAppKey() {
		String ret = "DEFAULT_APP_KEY";
		switch (2) { // 当前构建版本
		case 2:
			ret = "VARIANT_APP_KEY";
			break;
		default:
			break;
		}
		return ret;
	}
	
	/**
	 * 环境参数设定
	 */
	public static String getEnvironment() {
		String ret = "local";
		switch (2) { // 当前构建版本
		case 2:
			ret = "tjjy";
			break;
		default:
			break;
		}
		return ret;
	}
}

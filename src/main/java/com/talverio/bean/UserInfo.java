/*
 * Profile record with public string fields and one boolean, parsed by JsonUtils either as a list
 * or as one object.
 */
package com.talverio.bean;

import com.talverio.util.JsonUtils;

import java.util.List;

public class UserInfo extends BaseBean {
	
	public String userid; // 用户id
	public String loginname; // 用户登录名
	public String realname; // 用户真名
	public String avatar; // 头像文件名
	public boolean ismale; // 是否为男
	public String phonenumber; // 手机号码
	public String email; // 邮箱
	public String grade; // 年级
	public String school; // 学校
	public String province; // 省
	public String city; // 市
	public String district; // 区县
	public String period; // 学段
	public String birthdate; // 出生年月

	/**
	 * Reads a list from an already parsed ResponseBean's result string; bean must not be null.
	 */
	public static List<UserInfo> parseUserInfoList(ResponseBean bean) {
		return JsonUtils.parseList(bean.result, UserInfo.class);
	}
	
	/**
	 * Takes the raw JSON text of a single profile instead.
	 */
	public static UserInfo parseUserInfo(String s) {
		return JsonUtils.parseObject(s, UserInfo.class);
	}
}

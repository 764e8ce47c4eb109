/*
 * Login record with public key, session and role fields; parseUser reads a list of them from a
 * ResponseBean's result string.
 */
package com.talverio.bean;

import com.talverio.util.JsonUtils;

import java.util.List;

public class User extends BaseBean {

	public String key; // 保存密码/密钥
	public String session; // 服务器返回的session
	public String role; // 用户角色
	
	public static List<User> parseUser(ResponseBean result)
	{
		return JsonUtils.parseList(result.result, User.class);
	}
}

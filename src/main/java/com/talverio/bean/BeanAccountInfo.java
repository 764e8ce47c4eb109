/*
 * Holds one user's account profile under ret_map; parseBeanAccountInfo builds it from a JSON
 * string with Gson, and callers read the profile through getRet_map.
 */
package com.talverio.bean;

import com.google.gson.Gson;

/**
 * @Description: 获取用户信息
 */
public class BeanAccountInfo extends BaseRet {

    public static class AccountInfo {
        public String account;
        public String real_name;
        public String avatar;// 用户头像
        public String birthday;
        public boolean is_male;
        public String email;
        public String school;// 学校名
        public String grade;// 年级名称
        public String period;// 学制
        public String term;// 学期
    }

    /**
     * Gson fills this field from the JSON key ret_map by matching the name, so renaming it leaves
     * the profile null.
     */
    private AccountInfo ret_map;

    /*
     * 解析Javabean
     */
    public static BeanAccountInfo parseBeanAccountInfo(String data) {
        BeanAccountInfo bean = null;
        try {
            Gson gson = new Gson();
            bean = gson.fromJson(data, BeanAccountInfo.class);
        } catch (Exception e) {
            // A parse error is only printed, and the method then returns null, so callers must
            // check the result.
            e.printStackTrace();
        }
        return bean;
    }

	public void setRet_map(AccountInfo ret_map) {
		this.ret_map = ret_map;
	}

	public AccountInfo getRet_map() {
		return ret_map;
	}
}

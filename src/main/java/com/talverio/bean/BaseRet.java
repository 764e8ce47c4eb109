package com.talverio.bean;

import com.google.gson.Gson;

/**
 * Common head of every server answer: ret_code (1 success, -930 session expired, other codes
 * failure) and ret_msg. Each subclass declares its own ret_map.
 */
public class BaseRet {
    private int ret_code;
    private String ret_msg;

    public int getRet_code() {
        return ret_code;
    }

    public String getRet_msg() {
        return ret_msg;
    }

    public static BaseRet parseBaseRet(String data) {
        BaseRet baseRet = null;
        try {
            baseRet = new Gson().fromJson(data, BaseRet.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return baseRet;
    }
}

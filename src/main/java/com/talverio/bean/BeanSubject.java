/*
 * Holds a list of subjects decoded from JSON by Gson. parseBeanSubject turns a string into this
 * object, or into null when decoding fails. Each Subject is a flat set of an id, two names and two
 * colour strings.
 */
package com.talverio.bean;

import com.google.gson.Gson;

import java.util.List;

public class BeanSubject extends BaseRet{

    /**
     * Gson fills this from the key ret_map, which matches the field name. The accessors use the
     * different name Subject, so renaming the field, not the accessors, changes which key is read.
     */
    private List<Subject> ret_map;

    public static class Subject{
        private int id;
        private String name;
        private String name_show;

        /**
         * Both colour values stay raw strings; nothing here parses them.
         */
        private String css_font_rgb;
        private String css_font_argb;

        public void setId(int id){
            this.id = id;
        }
        public int getId(){
            return id;
        }

        public void setName(String name){
            this.name = name;
        }
        public String getName(){
            return name;
        }

        public void setName_show(String name_show){
            this.name_show = name_show;
        }
        public String getName_show(){
            return name_show;
        }

        public void setCss_font_rgb(String css_font_rgb){
            this.css_font_rgb = css_font_rgb;
        }
        public String getCss_font_rgb(){
            return css_font_rgb;
        }

        public void setCss_font_argb(String css_font_argb){
            this.css_font_argb = css_font_argb;
        }
        public String getCss_font_argb(){
            return css_font_argb;
        }

    }

    public void setSubject(List<Subject> ret_map){
        this.ret_map = ret_map;
    }
    public List<Subject> getSubject(){
        return ret_map;
    }

    /**
     * Follows the same pattern as parseBeanPaper: it returns null for null input or a failed
     * decode, after printing the stack trace.
     */
    public static BeanSubject parseBeanSubject(String data) {
        BeanSubject beanSubject = null;
        try {
            beanSubject = new Gson().fromJson(data, BeanSubject.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return beanSubject;
    }


}

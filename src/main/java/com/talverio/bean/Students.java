/*
 * Per-student record that Gson fills inside TeacherSubjectiveInfo's student list, matching JSON
 * keys to these field names.
 */
package com.talverio.bean;

public class Students {
	private int student_id;
	private String student_name;
	private String student_avatar;
	/**
	 * correct_status is a numeric code and correct_status_name a separate text; nothing here keeps
	 * the two in step.
	 */
	private int correct_status;
	private String correct_status_name;
	/**
	 * Both flags are false and the ints 0 when the JSON leaves them out; their getters use the
	 * getIs_ prefix rather than the isX form.
	 */
	private boolean is_submitted;
	private boolean is_selected;
	
	public void setStudent_id(int student_id){
		this.student_id = student_id;
	}
	public int getStudent_id(){
		return this.student_id;
	}
	
	public void setStudent_name(String student_name){
		this.student_name = student_name;
	}
	public String getStudent_name(){
		return this.student_name;
	}
	
	public void setStudent_avatar(String student_avatar){
		this.student_avatar = student_avatar;
	}
	public String getStudent_avatar(){
		return this.student_avatar;
	}
	
	public void setCorrect_status(int correct_status){
		this.correct_status = correct_status;
	}
	public int getCorrect_status(){
		return this.correct_status;
	}
	
	public void setCorrect_status_name(String correct_status_name){
		this.correct_status_name = correct_status_name;
	}
	public String getCorrect_status_name(){
		return this.correct_status_name;
	}
	
	public void setIs_submitted(boolean is_submitted){
		this.is_submitted = is_submitted;
	}
	public boolean getIs_submitted(){
		return this.is_submitted;
	}
	
	public void setIs_selected(boolean is_selected){
		this.is_selected = is_selected;
	}
	public boolean getIs_selected(){
		return this.is_selected;
	}
}

/*
 * Holds a class id, a term id and a list of student ids; it has no parse method, so it is filled
 * through its setters, and unset ints stay 0.
 */
package com.talverio.bean;

import java.util.List;

/**
 * request server data Bean
 */
public class JsonAssignmentStudent {

	private int class_id;
	private int term_id;
	private List<Integer> student_ids;
	
	public void setClass_id(int id){
		class_id=id;
	}
	
	public int getClass_id(){
		return class_id;
	}
	
	public void setTerm_id(int id){
		term_id=id;
	}
	
	public int getTerm_id(){
		return term_id;
	}
	
	public void setStudent_ids(List<Integer> ids){
		student_ids=ids;
	}
	
	public List<Integer> getStudent_ids(){
		return student_ids;
	}
}

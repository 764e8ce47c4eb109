/*
 * Carries unit and textbook descriptors, a name and a list of JsonSubmitExpend.JsonExpend files.
 * The descriptor fields are public but also have setters, so they can be written either way. name
 * and files are private, and files is reached only through setJsonExpend and getJsonExpend.
 */
package com.talverio.bean;

import com.talverio.bean.JsonSubmitExpend.JsonExpend;

import java.util.List;

/**
 * 老师端-布置作业-布置扩展作业
 * 
 */
public class JsonSubmitExpendTeacher {
	public int unit_id;
	public String subject;
	public String period;
	public String edition;
	public String term;
	public String text;
	private String name;
	/**
	 * The setter stores the caller's list as given rather than a copy, so later changes to that
	 * list show up here.
	 */
	private List<JsonExpend> files;

	public void setName(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public void setPeriod(String period) {
		this.period = period;
	}

	public String getPeriod() {
		return period;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}

	public String getSubject() {
		return subject;
	}

	public void setEdition(String edition) {
		this.edition = edition;
	}

	public String getEdition() {
		return edition;
	}

	public void setTerm(String term) {
		this.term = term;
	}

	public String getTerm() {
		return term;
	}

	public void setText(String text) {
		this.text = text;
	}

	public String getText() {
		return text;
	}

	public void setUnit_id(int unit_id) {
		this.unit_id = unit_id;
	}

	public int getUnit_id() {
		return unit_id;
	}

	public void setJsonExpend(List<JsonExpend> files) {
		this.files = files;
	}

	public List<JsonExpend> getJsonExpend() {
		return files;
	}
}

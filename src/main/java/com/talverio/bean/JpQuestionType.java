/*
 * Holds six string identifiers and an integer list, each behind a plain getter and setter. No
 * field is validated, so any string, including null, is accepted.
 */
package com.talverio.bean;

import java.util.List;

public class JpQuestionType {
	/**
	 * 科目ID
	 */
	private String subject;
	/**
	 * 版本ID
	 */
	private String edition;
	/**
	 * 册数ID
	 */
	private String term;
	/**
	 * 书籍ID
	 */
	private String book;
	/**
	 * 书籍范围
	 */
	private String scope;
	/**
	 * 范围
	 */
	private String period;
	/**
	 * setUnits keeps the caller's list reference rather than a copy, so later changes to that list
	 * show through getUnits.
	 */
	private List<Integer> units;

	public void setPeriod(String id) {
		this.period = id;
	}

	public String getPeriod() {
		return period;
	}

	public void setSubject(String id) {
		this.subject = id;
	}

	public String getSubject() {
		return subject;
	}

	public void setEdition(String id) {
		this.edition = id;
	}

	public String getEdition() {
		return edition;
	}

	public void setTerm(String id) {
		this.term = id;
	}

	public String getTerm() {
		return term;
	}

	public void setBook(String id) {
		this.book = id;
	}

	public String getBook() {
		return book;
	}

	public void setScope(String id) {
		this.scope = id;
	}

	public String getScope() {
		return scope;
	}

	public void setUnits(List<Integer> list) {
		this.units = list;
	}

	public List<Integer> getUnits() {
		return units;
	}

}

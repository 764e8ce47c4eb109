/*
 * Filter sent when a student browses the wrong-question book. It holds the student id, the source,
 * the paper type, string keys for period, subject, edition, term and category, and unit ids.
 * Fields that are never set stay null, or 0 for the numbers.
 */
package com.talverio.bean;

import java.util.List;

/**
 * 学生端-错题本筛选参数
 */
public class JsonStudentWrongFilter {
	private int sid;
	private String source;
	// 1 巩固, 2 强化
	private int paper_type;
	private String period;
	private String subject;
	private String edition;
	private String term;
	private String category;
	private List<Integer> units;

	public void setSid(int sid) {
		this.sid = sid;
	}

	public void setSource(String source) {
		this.source = source;
	}

	public void setPaper_type(int paper_type) {
		this.paper_type = paper_type;
	}

	public void setPeriod(String period) {
		this.period = period;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}

	public void setEdition(String edition) {
		this.edition = edition;
	}

	public void setTerm(String term) {
		this.term = term;
	}

	public void setCategory(String category) {
		this.category = category;
	}

	public void setUnits(List<Integer> units) {
		this.units = units;
	}

	/**
	 * The only getter, and it returns the same list given to setUnits.
	 */
	public List<Integer> getUnits() {
		return units;
	}
}

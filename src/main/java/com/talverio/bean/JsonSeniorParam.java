package com.talverio.bean;

import java.util.List;

/**
 * 老师端-高级组卷筛选参数: the filter keys and units of JpQuestionType, plus difficulty and type
 * filters.
 */
public class JsonSeniorParam extends JpQuestionType {
	/**
	 * 难度
	 */
	private List<Integer> hard_levels;
	/**
	 * 题型
	 */
	private List<Integer> types;

	public void setHard_levels(List<Integer> hard_levels) {
		this.hard_levels = hard_levels;
	}

	public void setTypes(List<Integer> types) {
		this.types = types;
	}

	public List<Integer> getTypes() {
		return types;
	}

}

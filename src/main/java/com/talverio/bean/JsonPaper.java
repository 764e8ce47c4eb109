package com.talverio.bean;

import java.util.List;

/****
 * print library server of test paper
 * analytical purposes Bean
 */
public class JsonPaper {
	/**
	 * printing library Bean packet
	 */

	private List<BeanPaper> papers;

	public void setPapers(List<BeanPaper> papers) {
		this.papers = papers;
	}

	public List<BeanPaper> getPapers() {
		return papers;
	}

}

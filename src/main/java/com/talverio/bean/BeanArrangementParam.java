/*
 * Holds lesson-arrangement request fields: six string filters (period, subject, edition, term,
 * book, scope) and an integer unit id, each set and read through its own setter and getter with no
 * validation or defaults beyond Java's.
 */
package com.talverio.bean;

/**
* @Description: 排课请求参数
*/
public class BeanArrangementParam 
{
	private String period;
	private String subject;
	private String edition;
	private String term;
	private String book;
	private String scope;
	/**
	 * Stays 0 when never set, while the string fields stay null.
	 */
	private int unit_id;
	
	public void setPeriod(String period)
	{
		this.period = period;
	}
	
	public String getPeriod()
	{
		return period;
	}
	
	public void setSubject(String subject)
	{
		this.subject = subject;
	}
	
	public String getSubject()
	{
		return subject;
	}
	
	public void setEdition(String edition)
	{
		this.edition = edition;
	}
	
	public String getEdition()
	{
		return edition;
	}

	public void setTerm(String term)
	{
		this.term = term;
	}
	
	public String getTerm()
	{
		return term;
	}
	
	public void setBook(String book)
	{
		this.book = book;
	}
	
	public String getBook()
	{
		return book;
	}
	
	public void setScope(String scope)
	{
		this.scope = scope;
	}
	
	public String getScope()
	{
		return scope;
	}
	
	public void setUnit_id(int unit_id)
	{
		this.unit_id = unit_id;
	}
	
	public int getUnit_id()
	{
		return unit_id;
	}
}

/*
 * Paging data: total item count, page count, page size and current page index, each an int that
 * defaults to 0 and has a plain setter and getter.
 */
package com.talverio.bean;

/**
* @Description: 页码回数据
*/
public class BeanPaging {
	private int total_count;
	private int total_pages;
	private int page_size;
	/**
	 * No check ties total_pages to total_count and page_size; each value is stored as given.
	 */
	private int page_index;
	
	public void setTotal_count(int total_count)
	{
		this.total_count = total_count;
	}
	
	public int getTotal_count()
	{
		return total_count;
	}
	
	public void setTotal_pages(int total_pages)
	{
		this.total_pages = total_pages;
	}

	public int getTotal_pages()
	{
		return total_pages;
	}
	
	public void setPage_size(int page_size)
	{
		this.page_size = page_size;
	}
	
	public int getPage_size()
	{
		return page_size;
	}
	
	public void setPage_index(int page_index)
	{
		this.page_index = page_index;
	}
	
	public int getPage_index()
	{
		return page_index;
	}
	
}

/*
 * Collects attachments to submit: a list of ImageItem entries, each tying a question id to its
 * list of image strings. Both lists start empty, and the setters replace the list object.
 */
package com.talverio.bean;

import java.util.ArrayList;
import java.util.List;

/**
* @Description: 附件提交数据
*/
public class BeanImageSubmit{

	private List<ImageItem> img_list = new ArrayList<ImageItem>();
	
	public void setImg_list(List<ImageItem> img_list)
	{
		this.img_list = img_list;
	}
	
	public List<ImageItem> getImg_list()
	{
		return img_list;
	}

	public static class ImageItem
	{
		/**
		 * Defaults to 0 until set.
		 */
		private int question_id;
		private List<String> img_list = new ArrayList<String>();
		
		public void setQuestion_id(int question_id)
		{
			this.question_id = question_id;
		}
		
		public int getQuestion_id()
		{
			return question_id;
		}
		
		public void setImg_list(List<String> img_list)
		{
			this.img_list = img_list;
		}

		public List<String> getImg_list()
		{
			return img_list;
		}	
	}
}

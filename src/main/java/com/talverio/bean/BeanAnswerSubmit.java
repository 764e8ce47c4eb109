/*
 * Holds the answers to submit as a list of AnswerItem records, each keyed by an option id and
 * carrying its value, a duration, three flags and a list of image strings. Both lists start empty
 * rather than null, so callers can add to them at once; the setters replace the list object
 * itself.
 */
package com.talverio.bean;

import java.util.ArrayList;
import java.util.List;

/**
* @Description: 答案提交数据
*/
public class BeanAnswerSubmit{

	private List<AnswerItem> answer_list = new ArrayList<AnswerItem>();
	
	public void setAnswer_list(List<AnswerItem> answer_list)
	{
		this.answer_list = answer_list;
	}
	
	public List<AnswerItem> getAnswer_list()
	{
		return answer_list;
	}

	public static class AnswerItem
	{
		private int q_option_id;				
		private String answer_value;			
		private int duration;		
		private boolean is_cloze;
		private boolean is_correct;
		private boolean is_image;
		/**
		 * Starts as an empty list, so getImg_list returns null only after setImg_list(null).
		 */
		private List<String> img_list = new ArrayList<String>();
		

		/**
		 * The accessors drop the q_ prefix, but the stored field keeps the name q_option_id.
		 */
		public void setOption_id(int q_option_id)
		{
			this.q_option_id = q_option_id;
		}
		
		public int getOption_id()
		{
			return q_option_id;
		}
		
		public void setAnswer_value(String answer_value)
		{
			this.answer_value = answer_value;
		}
		
		public String getAnswer_value()
		{
			return answer_value;
		}
		
		public void setDuration(int duration)
		{
			this.duration = duration;
		}
		
		public int getDuration()
		{
			return duration;
		}

		public void setIs_cloze(boolean is_cloze)
		{
			this.is_cloze = is_cloze;
		}
		
		public boolean getIs_cloze()
		{
			return is_cloze;
		}
		
		public void setIs_correct(boolean is_correct)
		{
			this.is_correct = is_correct;
		}
		
		public boolean getIs_correct()
		{
			return is_correct;
		}
		
		public void setIs_image(boolean is_image)
		{
			this.is_image = is_image;
		}
		
		public boolean getIs_image()
		{
			return is_image;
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

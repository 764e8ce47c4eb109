/*
 * Configuration holder with a URL prefix string and a flag for showing task ids; unset values stay
 * null and false.
 */
package com.talverio.bean;

/**
* @Description: Bean类，配置文件
*/
public class BeanConfig {
	
	private String urlHeader;
	private boolean showTaskId;

	public void setUrlHeader(String urlHeader){
		this.urlHeader = urlHeader;
	}
	
	public String getUrlHeader(){
		return urlHeader;
	}
	
	public void setShowTaskId(boolean showTaskId){
		this.showTaskId = showTaskId;
	}
	
	public boolean getShowTaskId(){
		return showTaskId;
	}

}

/*
 * Download entry that copies the URL, extension, name, size and md5 of a file record and adds
 * download state: bytes done, a task id, a local path and a status code. A task id of -1 marks
 * that no task exists yet, which hasTaskId checks. Equality compares local paths, falling back to
 * identity when the other item has no path.
 */
package com.talverio.model;

import android.text.TextUtils;

import com.talverio.bean.BeanExpandTask;

/**  
* @Description: 下载条目模块，负责数据的判断处理 
*/
public class DownloadItem extends BeanExpandTask.ExpandFiles{
	private long downloadedBytes;// 已下载长度
	private long taskId;// 任务ID
	private String localPath;// 本地路径
	private int status;// 下载状态

    // 构造函数
	public DownloadItem(){
		setUrl("");
		setExtend("");
		setName("");
		setSize("");
		setMd5("");
		taskId = -1;
		localPath = "";
		status = 0;
	}
	
	public DownloadItem(BeanExpandTask.ExpandFiles item){
		setUrl(item.getUrl());
		setExtend(item.getExtend());
		setName(item.getName());
		setSize(item.getSize());
		setMd5(item.getMd5());
		taskId = -1;
		localPath = "";
		status = 0;
	}
	
	// 是否已有任务ID
	public boolean hasTaskId(){
		return -1 != taskId;
	}
	
	@Override
    public boolean equals(Object obj){
		if(!(obj instanceof DownloadItem)) {
			return false;
		}
		DownloadItem item = (DownloadItem)obj;
		// Example: two items with empty paths are equal only if they are the same object, while
		// items whose paths are both "a" are equal.
		if(TextUtils.isEmpty(item.getLocalPath())) {
			return item == this;
		}
    	return item.getLocalPath().equals(getLocalPath());
    }
	
	public void setLocalPath(String localPath){
		this.localPath = localPath;
	}
	
	public String getLocalPath(){
		return this.localPath;
	}
	
	public void setStatus(int status){
		this.status = status;
	}
	
	public int getStatus(){
		return this.status;
	}
	
	public void setTaskId(long taskId){
		this.taskId = taskId;
	}
	
	public long getTaskId(){
		return this.taskId;
	}
	
	public void setDownloadedBytes(long downloadedBytes){
        this.downloadedBytes = downloadedBytes;
    }
    
    public long getDownloadedBytes(){
        return this.downloadedBytes;
    }
}

/*
 * Holds the attachment list of an extended homework submission. Callers fill each JsonExpend
 * through its setters and pass the list to setJsonExpend.
 */
package com.talverio.bean;

import java.util.List;

/**
 * 扩展作业-上传的附件列表
 * 
 */
public class JsonSubmitExpend {
	/**
	 * The field is named files, though its accessors say JsonExpend. The list is stored as given,
	 * without a copy, so later changes by the caller show through.
	 */
	private List<JsonExpend> files;

	/**
	 * One uploaded file; the keys are those of BeanExpandTask.ExpandFiles, which reads them back.
	 */
	public static class JsonExpend {
		private String url;
		private String name;
		// 扩展名
		private String extend;
		private long size;
		private String md5;

		public void setUrl(String url) {
			this.url = url;
		}

		public void setName(String name) {
			this.name = name;
		}

		public void setExtend(String extend) {
			this.extend = extend;
		}

		public void setSize(long size) {
			this.size = size;
		}

		public void setMd5(String md5) {
			this.md5 = md5;
		}
	}

	public void setJsonExpend(List<JsonExpend> files) {
		this.files = files;
	}

	public List<JsonExpend> getJsonExpend() {
		return files;
	}
}

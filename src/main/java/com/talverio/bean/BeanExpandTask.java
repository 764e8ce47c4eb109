/*
 * Data holder for an extended homework task. It carries the requirement text with its attached
 * files, the upload limits, and the student's answer with its files and score. The nested types
 * mirror the JSON layout, and ExpandFiles describes both the requirement's attachments and the
 * answer's. The top-level user_answer and every User_answer field have getters but no setters
 * here.
 */
package com.talverio.bean;

import java.util.List;

/**
 * 扩展作业内容: the requirement, the upload limits and the student's answer. It is written with
 * Gson and read back with fastjson, so every class is public static and the fields read back have
 * setters.
 */
public class BeanExpandTask {
	/**
	 * Field names are the JSON keys, so renaming one breaks both writing and reading.
	 */
	private Requirement requirement;
	private Limit limit;
	private User_answer user_answer;

	/**
	 * 作业要求
	 */
	public static class Requirement {
		private String text;
		private List<ExpandFiles> files;

		public void setText(String text) {
			this.text = text;
		}

		public String getText() {
			return text;
		}

		public void setFiles(List<ExpandFiles> files) {
			this.files = files;
		}

		public List<ExpandFiles> getFiles() {
			return files;
		}
	}

	/**
	 * 上传限制
	 */
	public static class Limit {
		/**
		 * The byte limit and its display string are separate fields, and nothing here keeps them
		 * in agreement.
		 */
		private long upload_files_max_size_Bytes;
		// 如 "50M"
		private String upload_files_max_size_String;
		/**
		 * The maximum number of files one answer may upload.
		 */
		private int upload_files_max_count;

		public void setUpload_files_max_size_Bytes(long upload_files_max_size_Bytes) {
			this.upload_files_max_size_Bytes = upload_files_max_size_Bytes;
		}

		public long getUpload_files_max_size_Bytes() {
			return upload_files_max_size_Bytes;
		}

		public void setUpload_files_max_size_String(String upload_files_max_size_String) {
			this.upload_files_max_size_String = upload_files_max_size_String;
		}

		public String getUpload_files_max_size_String() {
			return upload_files_max_size_String;
		}

		public void setUpload_files_max_count(int upload_files_max_count) {
			this.upload_files_max_count = upload_files_max_count;
		}

		public int getUpload_files_max_count() {
			return upload_files_max_count;
		}
	}

	/**
	 * 学生作答
	 */
	public static class User_answer {
		private String text;
		/**
		 * The same ExpandFiles type as the requirement's files, so both lists share one set of
		 * keys.
		 */
		private List<ExpandFiles> files;
		// 得分
		private String score_got;

		public String getText() {
			return text;
		}

		public List<ExpandFiles> getFiles() {
			return files;
		}

		public String getScore_got() {
			return score_got;
		}
	}

	/**
	 * 附件; sizes are kept as text.
	 */
	public static class ExpandFiles {
		private String url;
		private String extend;
		private String name;
		/**
		 * The size is read as a string here, and no number conversion is done.
		 */
		private String size;
		private String md5;

		public void setUrl(String url) {
			this.url = url;
		}

		public String getUrl() {
			return url;
		}

		public void setExtend(String extend) {
			this.extend = extend;
		}

		public String getExtend() {
			return extend;
		}

		public void setName(String name) {
			this.name = name;
		}

		public String getName() {
			return name;
		}

		public void setSize(String size) {
			this.size = size;
		}

		public String getSize() {
			return size;
		}

		public void setMd5(String md5) {
			this.md5 = md5;
		}

		public String getMd5() {
			return md5;
		}
	}

	public void setRequirement(Requirement requirement) {
		this.requirement = requirement;
	}

	public Requirement getRequirement() {
		return requirement;
	}

	public void setLimit(Limit limit) {
		this.limit = limit;
	}

	public Limit getLimit() {
		return limit;
	}

	public User_answer getUser_answer() {
		return user_answer;
	}
}

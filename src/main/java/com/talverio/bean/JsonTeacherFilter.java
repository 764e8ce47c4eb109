package com.talverio.bean;

import com.google.gson.Gson;

import java.util.List;

/**
 * 老师端,作业筛选
 * 
 */
public class JsonTeacherFilter extends BaseRet {
	private List<Group> ret_map;

	/**
	 * One filter group (period, subject, edition, ...): key_str is the key sent back to the
	 * server, show_text its label.
	 */
	public static class Group {
		private String key_str;
		private String show_text;
		private List<Items> items;

		public String getKey_str() {
			return key_str;
		}

		public String getShow_text() {
			return show_text;
		}

		public void setItems(List<Items> items) {
			this.items = items;
		}

		public List<Items> getItems() {
			return items;
		}
	}

	/**
	 * One choice of a group. The id is kept as a String.
	 */
	public static class Items {
		private String id;
		private String name;
		private boolean selected;

		public void setId(String id) {
			this.id = id;
		}

		public String getId() {
			return id;
		}

		public void setName(String name) {
			this.name = name;
		}

		public String getName() {
			return name;
		}

		public void setSelected(boolean selected) {
			this.selected = selected;
		}

		public boolean getSelected() {
			return selected;
		}
	}

	/**
	 * Returns null on a malformed response.
	 */
	public static JsonTeacherFilter parse(String json) {
		JsonTeacherFilter temp = null;
		try {
			Gson gson = new Gson();
			temp = gson.fromJson(json, JsonTeacherFilter.class);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return temp;
	}

	public List<Group> getGroup() {
		return ret_map;
	}

}

/*
 * Parses a paged list response. ret_map becomes a ResourcePaper holding BeanResourcePaperItem
 * entries and a BeanPaging block, both filled by Gson from the same-named JSON keys. parse prints
 * and swallows any exception and returns null, and a missing items or paging key leaves that field
 * null.
 */
package com.talverio.bean;

import com.google.gson.Gson;

import java.util.List;

public class JsonTeacherResourcePaperList extends BaseRet {

	private ResourcePaper ret_map;

	public static JsonTeacherResourcePaperList parse(String json) {
		JsonTeacherResourcePaperList temp = null;
		try {
			Gson gson = new Gson();
			temp = gson.fromJson(json, JsonTeacherResourcePaperList.class);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return temp;
	}

	public void setResourcePaper(ResourcePaper ret_map) {
		this.ret_map = ret_map;
	}

	public ResourcePaper getResourcePaper() {
		return ret_map;
	}

	public class ResourcePaper {
		private List<BeanResourcePaperItem> items;
		private BeanPaging paging;

		public void setItems(List<BeanResourcePaperItem> items) {
			this.items = items;
		}

		public List<BeanResourcePaperItem> getItems() {
			return items;
		}

		public void setPaging(BeanPaging paging) {
			this.paging = paging;
		}

		public BeanPaging getPaging() {
			return paging;
		}

	}

}

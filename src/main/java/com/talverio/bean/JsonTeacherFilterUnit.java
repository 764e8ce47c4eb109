/*
 * Gson maps a filter response onto these classes: ret_map holds a list of units, and each unit
 * carries the id, name and selected flag of Children plus its own list of Children entries. parse
 * builds a new Gson on each call, and any parse exception is printed and swallowed.
 */
package com.talverio.bean;

import com.google.gson.Gson;

import java.util.List;

/**
 * 老师端,筛选条件下的单元列表
 * 
 */
public class JsonTeacherFilterUnit extends BaseRet {
	/**
	 * Named after the JSON key, since Gson matches fields by name; stays null when the key is
	 * absent.
	 */
	private UnitInfo ret_map;

	public static class UnitInfo {
		private List<Unit> units;

		public List<Unit> getUnits() {
			return units;
		}
	}

	/**
	 * A unit with its lessons as children.
	 */
	public static class Unit extends Children {
		private List<Children> children;

		public List<Children> getChildren() {
			return children;
		}
	}

	public static class Children {
		private int id;
		private String name;
		private boolean selected;

		public void setId(int id) {
			this.id = id;
		}

		public int getId() {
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
	public static JsonTeacherFilterUnit parse(String json) {
		JsonTeacherFilterUnit temp = null;
		try {
			Gson gson = new Gson();
			temp = gson.fromJson(json, JsonTeacherFilterUnit.class);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return temp;
	}

	public UnitInfo getUnitInfo() {
		return ret_map;
	}

}

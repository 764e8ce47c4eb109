/*
 * Response for an assignment list, built from a JSON string by parseBeanAssignmentList with Gson.
 * ret_map holds Assignment records, each carrying a return code, return text, next-page marker and
 * a list of Result entries whose only content is a total kept as a string.
 */
package com.talverio.bean;

import com.google.gson.Gson;

import java.util.List;

/**
* @Description: 作业列表
*/
public class BeanAssignmentList extends BaseRet {
	
	/**
	 * Field names such as Total, NextPage and ReturnCode are capitalized and must match the JSON
	 * keys exactly, since Gson maps keys by field name.
	 */
	public class Result {
		private String Total;

		public void setTotal(String Total) {
			this.Total = Total;
		}

		public String getTotal() {
			return Total;
		}
	}

	public class Assignment {
		private int retcode;
		private List<Result> result;
		private String NextPage;
		private int ReturnCode;
		private String ReturnText;

		public void setRetcode(int retcode) {
			this.retcode = retcode;
		}

		public int getRetcode() {
			return retcode;
		}

		public void setResult(List<Result> result) {
			this.result = result;
		}

		public List<Result> getResult() {
			return result;
		}

		public void setNextPage(String NextPage) {
			this.NextPage = NextPage;
		}

		public String getNextPage() {
			return NextPage;
		}

		public void setReturnCode(int ReturnCode) {
			this.ReturnCode = ReturnCode;
		}

		public int getReturnCode() {
			return ReturnCode;
		}

		public void setReturnText(String ReturnText) {
			this.ReturnText = ReturnText;
		}

		public String getReturnText() {
			return ReturnText;
		}
	}

	private List<Assignment> ret_map;
	
	/**
	 * Returns null when parsing fails.
	 */
	public static BeanAssignmentList parseBeanAssignmentList(String data){
		BeanAssignmentList bean = null;
        try {
            Gson gson = new Gson();
            bean = gson.fromJson(data, BeanAssignmentList.class);
        } catch (Exception e) {
            // The exception is only printed; nothing is rethrown to the caller.
            e.printStackTrace();
        }
        return bean;
	}
	
	public void setRet_map(List<Assignment> ret_map)
	{
		this.ret_map = ret_map;
	}
	
	public List<Assignment> getRet_map()
	{
		return ret_map;
	}
}

/*
 * Checks server response codes and builds JSON request bodies with Gson. checkResponse turns a
 * BaseRet into a pass or fail, showing the server message to the user when it fails.
 * buildAssignmentJson walks classes, then their teams, and passes each team to
 * buildAssignmentStudent. That helper keeps only the ids of selected students and drops teams
 * where no student is selected, so the output lists only teams with at least one selected student.
 */
package com.talverio.util;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.talverio.bean.BaseRet;
import com.talverio.bean.BeanPaper;
import com.talverio.bean.JsonAssignmentStudent;
import com.talverio.bean.JsonPublishClassStudent;
import com.talverio.bean.JsonSubmitCorrectContent;
import com.talverio.view.BaseActivity;

import java.util.ArrayList;
import java.util.List;

public class JsonUtil {
	/**
	 * Check the response
	 * 
	 * @return 是否正常（true 或者false）
	 */
	public static boolean checkResponse(BaseActivity activity, final BaseRet baseRet) {
		boolean success = false;
		
		if (baseRet != null) {			
			int code = baseRet.getRet_code();
			// Only code 1 counts as success. Code -930 shows a hint dialog with the message, and
			// any other code shows a toast when there is an activity and a non-empty message; a
			// null baseRet also returns false.
			if (-930 == code) {
				// 当成没有执行
				HintDialogs.showHintDialog(activity, baseRet.getRet_msg());
			} else if (1 == code) {
				success = true;
			} else {
				if (activity != null && !TextUtils.isEmpty(baseRet.getRet_msg())) {
					activity.showToast(baseRet.getRet_msg());
				}
			}
		}
		
		return success;
	}

	public static String getUserAnswerText(BeanPaper.Options_adv options_adv) {
		// With no recorded user answer the result is "" rather than null.
		if (options_adv.getUser_answered() == null) {
			return "";
		}
		
		return options_adv.getUser_answered().getAnswered_text();
	}
	
	/**
	 * 将步骤点评信息转换为json字符串
	 * 
	 * @param correct_content
	 * @return 转换后的字符串
	 */
	public static String correctContentToJson(final JsonSubmitCorrectContent.Correct_content correct_content) {
		// The single item is wrapped in a list, so the output is a one-element JSON array.
		List<JsonSubmitCorrectContent.Correct_content> correct_contents = new ArrayList<JsonSubmitCorrectContent.Correct_content>();
		correct_contents.add(correct_content);
		
		Gson gson = new Gson();
		return gson.toJson(correct_contents);
	}
	
	/**
	 * 构建包含选中组对象JsonAssignmentStudent
	 * 
	 * @param teams
	 * @param classId
	 * @return 如果没有组的学生被选中返回null，否则返回JsonAssignmentStudent选中的对象
	 */
	private static JsonAssignmentStudent buildAssignmentStudent(final JsonPublishClassStudent.Teams teams, final int classId) {
		JsonAssignmentStudent result = null;
		if (teams != null && teams.getStudents() != null && ! teams.getStudents().isEmpty()) {
			JsonAssignmentStudent data = new JsonAssignmentStudent();
			data.setClass_id(classId);
			data.setTerm_id(teams.getId());
			data.setStudent_ids(new ArrayList<Integer>());
			// Unselected students are skipped, but the team entry is built before anyone is known
			// to be selected.
			for (JsonPublishClassStudent.Students student : teams.getStudents()) {
				if (student.getIs_selected()) {
					data.getStudent_ids().add(student.getId());
				}
			}
			
			// A team whose students are all unselected yields null, which the caller leaves out.
			if (data.getStudent_ids() != null && ! data.getStudent_ids().isEmpty()) {
				result = data;
			}
		}
		return result;
	}
	
	public static String buildAssignmentJson(List<JsonPublishClassStudent.Classes> classesList) {
		String json = "";
		
		if (classesList != null && ! classesList.isEmpty()) {
			List<JsonAssignmentStudent> assignmentStudents = new ArrayList<JsonAssignmentStudent>();
			for(JsonPublishClassStudent.Classes classes : classesList) {
				if (classes.getTeams() != null && ! classes.getTeams().isEmpty()) {
					for (JsonPublishClassStudent.Teams teams :classes.getTeams()){
						JsonAssignmentStudent data = buildAssignmentStudent(teams, classes.getId());
						if (data != null) { // 如果该组中的用户列表都没有被选中的，则不添加到列表中
							assignmentStudents.add(data);
						}
					}				
				}
			}
			
			// When nothing is selected the method returns "" instead of serialising an empty
			// array.
			if (assignmentStudents != null && ! assignmentStudents.isEmpty()) {
				Gson gson = new Gson();
				json = gson.toJson(assignmentStudents);
			}				
		}
		
		return json;
	}
}

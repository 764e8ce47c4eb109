/*
 * Turns a JSON reply into a nested object graph with Gson: the static parser builds the outer
 * object, whose ret_map field holds a TeacherSubjectiveInfo, which in turn holds a Score_setting
 * with its list of Score_steps, a list of Students and question and statistics objects from other
 * bean classes. Gson fills fields by matching JSON keys to field names, so the field names, not
 * the getter names, define the expected JSON. Fields inherited from BaseRet are filled the same
 * way.
 */
package com.talverio.bean;

import com.google.gson.Gson;

import java.util.List;

public class JsonTeacherSubjective extends BaseRet {

	/**
	 * Returns null instead of throwing when Gson rejects the input, for example on malformed JSON,
	 * after printing the stack trace; Gson also yields null for a null or empty string, so callers
	 * must check the result.
	 */
	public static JsonTeacherSubjective parseJsonTeacherSubjective(
			String jsonData) {
		JsonTeacherSubjective result = null;
		try {
			result = new Gson().fromJson(jsonData, JsonTeacherSubjective.class);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * All four values, including score_got, are kept as strings exactly as they arrive, so numeric
	 * use needs parsing by the caller.
	 */
	public class Score_steps
	{
		private String show_text;
		public void setShow_text(String show_text){
			this.show_text = show_text;
		}
		public String getShow_text(){
			return this.show_text;
		}
		private String bg_color;
		public void setBg_color(String bg_color){
			this.bg_color = bg_color;
		}
		public String getBg_color(){
			return this.bg_color;
		}
		private String fg_color;
		public void setFg_color(String fg_color){
			this.fg_color = fg_color;
		}
		public String getFg_color(){
			return this.fg_color;
		}
		private String score_got;
		public void setScore_got(String score_got){
			this.score_got = score_got;
		}
		public String getScore_got(){
			return this.score_got;
		}
		
	}
	/**
	 * full_marks stays 0 and score_steps stays null when the JSON omits them.
	 */
	public class Score_setting
	{
		private int full_marks;
		public void setFull_marks(int full_marks){
			this.full_marks = full_marks;
		}
		public int getFull_marks(){
			return this.full_marks;
		}
		private List<Score_steps> score_steps;
		public void setScore_steps(List<Score_steps> score_steps){ 
			this.score_steps = score_steps;
		}
		public List<Score_steps> getScore_steps(){ 
			return this.score_steps;
		}
		
	}
	/**
	 * The neighbouring question ids are strings while question_id and task_id are ints, matching
	 * the JSON types Gson must map.
	 */
	public class TeacherSubjectiveInfo {
		private BeanExpandTask.Requirement requirement;
		private String next_question_id;
		private String prev_question_id;
		private int task_id;
		private int question_id;
		private BeanPaper question_text;// 文本内容
		private BeanPaper.Question question;
		private JsonTeacherObjective.TeacherQuestionStatistics statistics;
		private Score_setting score_setting;
		private List<Students> students;
		private int class_id;
		private String class_name;
		
		

		public void setRequirement(BeanExpandTask.Requirement requirement)
		{
			this.requirement = requirement;
		}
		public BeanExpandTask.Requirement getRequirement()
		{
			return this.requirement;
		}
		
		public void setStatistics(JsonTeacherObjective.TeacherQuestionStatistics statistics)
		{
			this.statistics = statistics;
		}
		public JsonTeacherObjective.TeacherQuestionStatistics getStatistics()
		{
			return this.statistics;
		}
		
		public void setPrev_question_id(String prev_question_id){
			this.prev_question_id = prev_question_id;
		}
		public String getPrev_question_id(){
			return this.prev_question_id;
		}
		
		public void setNext_question_id(String next_question_id){
			this.next_question_id = next_question_id;
		}
		public String getNext_question_id(){
			return this.next_question_id;
		}
		
		public void setScore_setting(Score_setting score_setting){ 
			this.score_setting = score_setting;
		}
		public Score_setting getScore_setting(){
			return this.score_setting;
		}
		
		public void setStudents(List<Students> students){
			this.students = students;
		}
		public List<Students> getStudents(){
			return this.students;
		}
		
		public void setClass_id(int class_id){
			this.class_id = class_id;
		}
		public int getClass_id(){
			return this.class_id;
		}
		public void setClass_name(String class_name){
			this.class_name = class_name;
		}
		public String getClass_name(){
			return this.class_name;
		}
		
		public void setTask_id(int task_id)
		{
			this.task_id = task_id;
		}
		public int getTask_id()
		{
			return this.task_id;
		}
		public void setQuestion_id(int question_id)
		{
			this.question_id = question_id;
		}
		public int getQuestion_id()
		{
			return this.question_id;
		}
		public void setQuestion(BeanPaper.Question question)
		{
			this.question = question;
		}
		public BeanPaper.Question getQuestion()
		{
			return this.question;
		}
		public void setQuestion_text(BeanPaper question_text)
		{
			this.question_text = question_text;
		}
		public BeanPaper getQuestion_text()
		{
			return this.question_text;
		}
	}

	/**
	 * Filled from the JSON key ret_map although its accessors are named for TeacherSubjectiveInfo;
	 * renaming the field would stop Gson from populating it.
	 */
	private TeacherSubjectiveInfo ret_map;

	public void setTeacherSubjectiveInfo(TeacherSubjectiveInfo ret_map) {
		this.ret_map = ret_map;
	}

	public TeacherSubjectiveInfo getTeacherSubjectiveInfo() {
		return this.ret_map;
	}
}

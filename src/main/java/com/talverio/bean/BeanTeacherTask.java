/*
 * Holds one task as a flat record of distribution dates, owner, class, submission and marking
 * counts, score statistics and flags. It has no parse method of its own: Gson builds it as an
 * element of TeacherClass.top_tasks and TaskPage.tasks, matching each JSON key to the field of the
 * same name. Every accessor only reads or writes one field, with no checks.
 */
package com.talverio.bean;

/**
 * 老师起的任务的Bean
 * 
 */

public class BeanTeacherTask {

	/**
	 * Field names are the JSON keys; renaming any field makes Gson skip its key and leave the
	 * default value.
	 */
	private int id;
	private String name;
	private int status;
	private String status_name;
	/**
	 * All date fields stay as the server's strings; none is parsed here.
	 */
	private String date_distribute;
	private String date_completed_hope;
	private String date_index;
	private String date_show;
	private int paper_id;
	private int user_id;
	private String user_realname;
	private String user_avatar;
	private int class_idx;
	private String class_name;
	/**
	 * accounts_num, marked_num and submitted_num are independent counts; nothing here keeps
	 * marked_num or submitted_num at or below accounts_num.
	 */
	private int accounts_num;
	private int marked_num;
	private int submitted_num;
	/**
	 * q_num and object_q_num are stored separately; object_q_num is not derived from q_num.
	 */
	private int q_num;
	private int object_q_num;
	private int avg_duration;
	/**
	 * A double, since an average score is usually fractional.
	 */
	private double avg_score;
	/**
	 * max_score and min_socre are ints, unlike the double avg_score. A fractional value for either
	 * key, such as 85.5, makes Gson throw while parsing, and the enclosing parse methods turn that
	 * into a null result.
	 */
	private int max_score;
	private int min_socre;
	private int avg_submitted_q_num;
	/**
	 * The boolean flags cancel_able and is_exam read false when their key is missing; their
	 * get-prefixed getters do not matter to Gson, which reads fields.
	 */
	private boolean cancel_able;
	/**
	 * url is stored as given, with no format check.
	 */
	private String url;
	private String date_completed_hope_text;
	private int subject_id;
	private int ptidx;
	/**
	 * aidx has only plain accessors; nothing here relates it to id or paper_id.
	 */
	private int aidx;
	private boolean is_exam;

	public void setDate_completed_hope_text(String text) {
		date_completed_hope_text = text;
	}

	public String getDate_completed_hope_text() {
		return date_completed_hope_text;
	}

	public void setSubject_id(int id) {
		subject_id = id;
	}

	public int getSubject_id() {
		return subject_id;
	}

	public void setPtidx(int index) {
		ptidx = index;
	}

	public int getPtidx() {
		return ptidx;
	}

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

	public void setStatus(int status) {
		this.status = status;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus_name(String status_name) {
		this.status_name = status_name;
	}

	public String getStatus_name() {
		return status_name;
	}

	public void setDate_distribute(String date) {
		this.date_distribute = date;
	}

	public String getDate_distribute() {
		return date_distribute;
	}

	public void setDate_completed_hope(String date) {
		this.date_completed_hope = date;
	}

	public String getDate_completed_hope() {
		return date_completed_hope;
	}

	public void setDate_index(String date) {
		this.date_index = date;
	}

	public String getDate_index() {
		return date_index;
	}

	public void setDate_show(String date) {
		this.date_show = date;
	}

	public String getDate_show() {
		return date_show;
	}

	public void setPaper_id(int id) {
		this.paper_id = id;
	}

	public int getPaper_id() {
		return paper_id;
	}

	public void setAidx(int id) {
		this.aidx = id;
	}

	public int getAidx() {
		return aidx;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getUrl() {
		return url;
	}

	public void setIs_exam(boolean exam) {
		this.is_exam = exam;
	}

	public boolean getIs_exam() {
		return is_exam;
	}

	public void setUser_id(int id) {
		this.user_id = id;
	}

	public int getUser_id() {
		return user_id;
	}

	public void setUser_avatar(String avatar) {
		this.user_avatar = avatar;
	}

	public String getUser_avatar() {
		return user_avatar;
	}

	public void setUser_realname(String realname) {
		this.user_realname = realname;
	}

	public String getUser_realname() {
		return user_realname;
	}

	public void setClass_idx(int index) {
		this.class_idx = index;
	}

	public int getClass_idx() {
		return class_idx;
	}

	public void setClass_name(String name) {
		this.class_name = name;
	}

	public String getClass_name() {
		return class_name;
	}

	public void setSubmitted_num(int num) {
		this.submitted_num = num;
	}

	public int getSubmitted_num() {
		return submitted_num;
	}

	public void setAccounts_num(int num) {
		this.accounts_num = num;
	}

	public int getAccounts_num() {
		return accounts_num;
	}

	public void setMarked_num(int num) {
		this.marked_num = num;
	}

	public int getMarked_num() {
		return marked_num;
	}

	public void setQ_num(int num) {
		this.q_num = num;
	}

	public int getQ_num() {
		return q_num;
	}

	public void setObject_q_num(int num) {
		this.object_q_num = num;
	}

	public int getObject_q_num() {
		return object_q_num;
	}

	/**
	 * avg_duration is an int, so the JSON value must be a whole number for parsing to succeed.
	 */
	public void setAvg_duration(int duration) {
		this.avg_duration = duration;
	}

	public int getAvg_duration() {
		return avg_duration;
	}

	public void setAvg_score(double score) {
		this.avg_score = score;
	}

	public double getAvg_score() {
		return avg_score;
	}

	public void setMax_score(int score) {
		this.max_score = score;
	}

	public int getMax_score() {
		return max_score;
	}

	public void setMin_socre(int score) {
		this.min_socre = score;
	}

	public int getMin_socre() {
		return min_socre;
	}

	public void setAvg_submitted_q_num(int num) {
		this.avg_submitted_q_num = num;
	}

	public int getAvg_submitted_q_num() {
		return avg_submitted_q_num;
	}

	public void setCancel_able(boolean able) {
		this.cancel_able = able;
	}

	public boolean getCancel_able() {
		return cancel_able;
	}

}

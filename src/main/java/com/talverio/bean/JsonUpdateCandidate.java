/*
 * Holds four int values with plain getters and setters; each is 0 until set, and nothing here
 * checks their ranges or how they relate.
 */
package com.talverio.bean;

public class JsonUpdateCandidate {
	
	private int question_id;
	private int score;
	private int tsidx;
	private int sign;
	
	public void setQuestion_id(int question_id){
		this.question_id = question_id;
	}
	public int getQuestion_id(){
		return this.question_id;
	}
	
	public void setScore(int score){
		this.score = score;
	}
	public int getScore(){
		return this.score;
	}
	
	public void setTsidx(int tsidx){
		this.tsidx = tsidx;
	}
	public int getTsidx(){
		return this.tsidx;
	}
	
	public void setSign(int sign){
		this.sign = sign;
	}
	public int getSign(){
		return this.sign;
	}
	
}

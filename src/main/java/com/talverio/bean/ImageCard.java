/*
 * Holds an image path, an optional teacher path that the one-argument constructor leaves null, and
 * an info list that both constructors set to null.
 */
package com.talverio.bean;

import com.fennolor.CheckPaperHelper;

import java.util.ArrayList;

public class ImageCard
{
	public ImageCard(String path)
	{
		this.path = path;
		infolist = null;
	}
	
	public ImageCard(String path, String pathTeacher)
	{
		this.path = path;
		infolist = null;
		this.pathTeacher = pathTeacher;
	}
	public String path;
	public ArrayList<CheckPaperHelper.DTKItemInfo> infolist;
	public String pathTeacher;
}

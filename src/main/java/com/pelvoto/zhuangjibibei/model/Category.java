/*
 * Plain data holder for one app category: a numeric ID, a display name and an image URL, each with
 * a getter and setter.
 */
package com.pelvoto.zhuangjibibei.model;

/**
 * 应用分类
 */
public class Category {
	private int ID;
	private String Name;
	private String ImageUrl;

	public int getID() {
		return ID;
	}
	public void setID(int iD) {
		ID = iD;
	}
	public String getName() {
		return Name;
	}
	public void setName(String name) {
		Name = name;
	}
	public String getImageUrl() {
		return ImageUrl;
	}
	public void setImageUrl(String imageUrl) {
		ImageUrl = imageUrl;
	}
}

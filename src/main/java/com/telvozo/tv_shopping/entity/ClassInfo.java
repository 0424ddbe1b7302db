/*
 * Serializable product category: NetHelper.loadClassifyList returns a list of these, and
 * ContentsDialog tags each grid cell with the id and opens ListDialog with that id as classId and
 * the title as listTitle.
 */
package com.telvozo.tv_shopping.entity;

import java.io.Serializable;

public class ClassInfo implements Serializable {
	private static final long serialVersionUID = 1L;
	private int id;
	private String title;
	private String iconUrl;
	private String detailUrl;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getIconUrl() {
		return iconUrl;
	}

	public void setIconUrl(String iconUrl) {
		this.iconUrl = iconUrl;
	}

	public String getDetailUrl() {
		return detailUrl;
	}

	public void setDetailUrl(String detailUrl) {
		this.detailUrl = detailUrl;
	}
}

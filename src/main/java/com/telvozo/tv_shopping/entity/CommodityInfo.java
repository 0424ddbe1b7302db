/*
 * Serializable product record shared by the list, home and play screens: NetHelper fills it from
 * the server or from the locally saved history and favourites, and the screens read price, images,
 * counts and URLs from it.
 */
package com.telvozo.tv_shopping.entity;

import java.io.Serializable;

public class CommodityInfo implements Serializable {
	private static final long serialVersionUID = 1L;
	private int id;
	private String name;
	/**
	 * ViewPagerAdapter splits it for display: 12.05 shows as "12." and "05", while 12999 shows in
	 * ten-thousands as "1.3" and 万.
	 */
	private double price;
	private String iconUrl;
	private String iconBigUrl;
	private int collectCount;
	private int playCount;
	/**
	 * Total pages of the list the item came in; 10 saved history items at eight per page give 2 on
	 * the items of both pages.
	 */
	private int pageCount;
	private String videoUrl;
	private String storeUrl;
	private int storeType;
	private String[] details;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public double getPrice() {
		return price;
	}

	public void setPrice(double price) {
		this.price = price;
	}

	public String getIconUrl() {
		return iconUrl;
	}

	public void setIconUrl(String iconUrl) {
		this.iconUrl = iconUrl;
	}

	public String getIconBigUrl() {
		return iconBigUrl;
	}

	public void setIconBigUrl(String iconBigUrl) {
		this.iconBigUrl = iconBigUrl;
	}

	public void setCollectCount(int collectCount) {
		this.collectCount = collectCount;
	}

	public int getPlayCount() {
		return playCount;
	}

	public void setPlayCount(int playCount) {
		this.playCount = playCount;
	}

	public int getPageCount() {
		return pageCount;
	}

	public void setPageCount(int pageCount) {
		this.pageCount = pageCount;
	}

	public String getVideoUrl() {
		return videoUrl;
	}

	public void setVideoUrl(String videoUrl) {
		this.videoUrl = videoUrl;
	}

	public String getStoreUrl() {
		return storeUrl;
	}

	public void setStoreUrl(String storeUrl) {
		this.storeUrl = storeUrl;
	}

	public int getStoreType() {
		return storeType;
	}

	public void setStoreType(int storeType) {
		this.storeType = storeType;
	}

	/**
	 * Returns the stored array itself, so changes made to it show in this object.
	 */
	public String[] getDetails() {
		return details;
	}

	public void setDetails(String[] details) {
		this.details = details;
	}
}

/*
 * Serializable play queue handed to VideoViewActivity in the PlayList extra: productIds holds the
 * products in shown order and index the one to start from; clicking the fourth home recommendation
 * gives index 3, the eight recommendation ids and order "remmand".
 */
package com.telvozo.tv_shopping.entity;

import java.io.Serializable;

public class PlayList implements Serializable {
	private static final long serialVersionUID = 1L;
	/**
	 * Position in productIds, counted from 0.
	 */
	private int index;
	private int maxPage;
	private int pageNum;
	private int[] productIds;
	private int type;
	private String order;
	private int cid;

	public int getIndex() {
		return index;
	}

	public void setIndex(int index) {
		this.index = index;
	}

	public int getMaxPage() {
		return maxPage;
	}

	public void setMaxPage(int maxPage) {
		this.maxPage = maxPage;
	}

	public int getPageNum() {
		return pageNum;
	}

	public void setPageNum(int pageNum) {
		this.pageNum = pageNum;
	}

	public int[] getProductIds() {
		return productIds;
	}

	public void setProductIds(int[] productIds) {
		this.productIds = productIds;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getOrder() {
		return order;
	}

	public void setOrder(String order) {
		this.order = order;
	}

	public int getCid() {
		return cid;
	}

	public void setCid(int cid) {
		this.cid = cid;
	}
}

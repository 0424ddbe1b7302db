/*
 * Serializable record of one signed-in account: NetHelper.login returns it (null for a wrong
 * password), DataHelper saves and reads back a list of them, and the home screen shows the avatar
 * at photoUrl; the tests tell accounts apart by uid.
 */
package com.telvozo.tv_shopping.entity;

import java.io.Serializable;

public class AccountInfo implements Serializable {
	private static final long serialVersionUID = 1L;
	private int uid;
	private String email;
	private String key;
	private String token;
	private String photoUrl;
	private String uname;

	public int getUid() {
		return uid;
	}

	public void setUid(int uid) {
		this.uid = uid;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public String getPhotoUrl() {
		return photoUrl;
	}

	public void setPhotoUrl(String photoUrl) {
		this.photoUrl = photoUrl;
	}

	public void setUname(String uname) {
		this.uname = uname;
	}
}

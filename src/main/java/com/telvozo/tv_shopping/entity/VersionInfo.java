/*
 * Serializable result of the update check that SplashActivity makes at start: the offered
 * version's code and name, the package download URL, an icon URL, a package name and the welcome
 * image URL. In SplashActivityTest a newer version brings an upgrade popup that shows the version
 * name, and a welcome image shows from the next start on.
 */
package com.telvozo.tv_shopping.entity;

import java.io.Serializable;

public class VersionInfo implements Serializable {
	private static final long serialVersionUID = 1L;
	private int versionCode;
	private String versionName;
	private String apkUrl;
	private String iconUrl;
	private String packageName;
	private String welcomeUrl;

	public int getVersionCode() {
		return versionCode;
	}

	public void setVersionCode(int versionCode) {
		this.versionCode = versionCode;
	}

	public String getVersionName() {
		return versionName;
	}

	public void setVersionName(String versionName) {
		this.versionName = versionName;
	}

	public String getApkUrl() {
		return apkUrl;
	}

	public void setApkUrl(String apkUrl) {
		this.apkUrl = apkUrl;
	}

	public void setIconUrl(String iconUrl) {
		this.iconUrl = iconUrl;
	}

	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}

	public String getWelcomeUrl() {
		return welcomeUrl;
	}

	public void setWelcomeUrl(String welcomeUrl) {
		this.welcomeUrl = welcomeUrl;
	}
}

package com.telnovik.homeschool.bean;

/**
 * The update check's answer: the newest version, whether it is required ("1"), its notes and
 * where to get it.
 */
public class AppInfo {
	private String version;
	private String need;
	private String remark;
	private String apkurl;

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public String getNeed() {
		return need;
	}

	public void setNeed(String need) {
		this.need = need;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public String getApkurl() {
		return apkurl;
	}

	public void setApkurl(String apkurl) {
		this.apkurl = apkurl;
	}
}

/*
 * Upload result on top of Base, carrying the Fileurl string.
 */
package com.telnovik.homeschool.bean;

public class UploadEntity extends Base {
	private static final long serialVersionUID = 1L;
	private String Fileurl;
	
	public String getFileurl() {
		return Fileurl;
	}

	public void setFileurl(String fileurl) {
		Fileurl = fileurl;
	}
}

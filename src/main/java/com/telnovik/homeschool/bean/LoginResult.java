/*
 * Login result on top of Base, carrying an Fid and a Token string with plain accessors.
 */
package com.telnovik.homeschool.bean;

public class LoginResult extends Base {
	private static final long serialVersionUID = 1L;
	private String Fid;
	private String Token;

	public String getFid() {
		return Fid;
	}
	public void setFid(String fid) {
		Fid = fid;
	}
	public String getToken() {
		return Token;
	}
	public void setToken(String token) {
		Token = token;
	}
}

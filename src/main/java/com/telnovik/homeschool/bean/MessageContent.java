/*
 * Serializable payload of a message: photo URL, voice URL and text, plus public thumbnail, title,
 * subtitle and voice-length fields. Message parcels the whole object through writeSerializable.
 */
package com.telnovik.homeschool.bean;

import java.io.Serializable;

public class MessageContent implements Serializable {
	/**
	 * The fixed serialVersionUID keeps serialized instances readable as long as field changes stay
	 * compatible.
	 */
	private static final long serialVersionUID = 1L;
	private String Photourl;
	private String Voiceurl;
	private String Msgcontent;
	public String thumbUrl;
	/**标题*/
	public String Title;
	public String Subtitle;
	/**声音时长*/
	public String Voicelength;
	
	public MessageContent() {
	}
	public MessageContent(String photourl, String voiceurl, String msgContent) {
		Photourl = photourl;
		Voiceurl = voiceurl;
		Msgcontent = msgContent;
	}
	public String getPhotourl() {
		return Photourl;
	}

	public void setPhotourl(String photourl) {
		Photourl = photourl;
	}

	public String getVoiceurl() {
		return Voiceurl;
	}

	public void setVoiceurl(String voiceurl) {
		Voiceurl = voiceurl;
	}

	public String getMsgContent() {
		return Msgcontent;
	}

	public void setMsgContent(String msgContent) {
		Msgcontent = msgContent;
	}

	@Override
	public String toString() {
		// Lists only the photo URL, voice URL and text, not the title, subtitle, voice length or
		// thumbnail.
		return "MessageContent [Photourl=" + Photourl + ", Voiceurl="
				+ Voiceurl + ", MsgContent=" + Msgcontent + "]";
	}
}

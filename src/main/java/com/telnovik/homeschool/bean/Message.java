/*
 * One message, stored by ORMLite and passed between Android components as a Parcelable. The parcel
 * carries only Mid, Content, Functionid, Sendtime, Tid and Tname. writeToParcel writes them in
 * that order and CREATOR reads them back in the same order. The public fields declared after
 * writeToParcel are database columns but are not parcelled, so a Message rebuilt from a parcel has
 * them null. Content has no @DatabaseField, so it is parcelled but not stored.
 */
package com.telnovik.homeschool.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.j256.ormlite.field.DatabaseField;

public class Message implements Parcelable{
	@DatabaseField(generatedId = true, unique = true)
	int id;// id从1开始，默认自增

	@DatabaseField
	private String Mid;
	/**
	 * Not a column; carried across parcels through writeSerializable, so MessageContent must stay
	 * Serializable.
	 */
	private MessageContent Content;
	@DatabaseField
	private String Functionid;
	@DatabaseField
	private String Sendtime;
	
	@DatabaseField
	private String Tid;
	@DatabaseField
	private String Tname;

	public String getMid() {
		return Mid;
	}

	public void setMid(String mid) {
		Mid = mid;
	}

	public MessageContent getContent() {
		return Content;
	}

	public void setContent(MessageContent content) {
		Content = content;
	}

	/**
	 * The Mtypeid accessors read and write the Functionid field.
	 */
	public String getMtypeid() {
		return Functionid;
	}

	public void setMtypeid(String mtypeid) {
		Functionid = mtypeid;
	}

	public String getSendtime() {
		return Sendtime;
	}

	public void setSendtime(String sendtime) {
		Sendtime = sendtime;
	}

	public String getTid() {
		return Tid;
	}

	public void setTid(String tid) {
		Tid = tid;
	}

	public String getTname() {
		return Tname;
	}

	public void setTname(String tname) {
		Tname = tname;
	}


	@Override
	public int describeContents() {
		return 0;
	}
	public static final Parcelable.Creator<Message> CREATOR = new Creator<Message>() {  
        public Message createFromParcel(Parcel source) {  
        	Message msg = new Message();  
        	msg.Mid = source.readString();  
        	// Reads must follow writeToParcel's order exactly, because a Parcel keeps no field
        	// names; one extra or missing write shifts every later field.
        	msg.Content = (MessageContent)source.readSerializable();
        	msg.Functionid = source.readString();
        	msg.Sendtime = source.readString();
        	msg.Tid = source.readString();
        	msg.Tname  = source.readString();
            return msg;  
        }  
  
        public Message[] newArray(int size) {  
            return null;  
        }  
    };  

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(Mid);  
		// Written as a Serializable, so every field of MessageContent travels with it, including
		// the public ones.
		dest.writeSerializable(Content);
		dest.writeString(Functionid);
		dest.writeString(Sendtime);
		dest.writeString(Tid);
		dest.writeString(Tname);
		
	} 
	
	
	
	
	@DatabaseField
	 public String time;
	@DatabaseField
	/**未读还是已读消息*/
	 public String isRead;
	@DatabaseField
	 public String Photourl;
	@DatabaseField
	 public String Sid;
	@DatabaseField
	 public String Voiceurl;
	@DatabaseField
	 public String Voicelength;
	@DatabaseField
	 public String Title;
	@DatabaseField
	 public String Subtitle;
	@DatabaseField
	 public String Msgcontent;
}

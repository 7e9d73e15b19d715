package com.telnovik.homeschool.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * New messages with the server time of the reply, which becomes the next Lastdate. Parcelable so
 * that the polling service can hand them on in a broadcast.
 */
public class Messages extends Base implements Parcelable {
	private static final long serialVersionUID = 1L;
	private List<Message> Messages;
	public String Curtime;

	public List<Message> getMessages() {
		return Messages;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(Curtime);
		dest.writeTypedList(Messages);
	}

	public static final Parcelable.Creator<Messages> CREATOR = new Creator<Messages>() {
		public Messages createFromParcel(Parcel source) {
			Messages messages = new Messages();
			messages.Curtime = source.readString();
			messages.Messages = source.createTypedArrayList(Message.CREATOR);
			return messages;
		}

		public Messages[] newArray(int size) {
			return new Messages[size];
		}
	};
}

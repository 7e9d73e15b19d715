/*
 * Wraps a list of Messagetype entries, under the field and accessor name Messagetype, on top of
 * Base.
 */
package com.telnovik.homeschool.bean;

import java.util.List;

public class MessageTypes extends Base {
	private static final long serialVersionUID = 1L;
	private List<Messagetype> Messagetype;

	public List<Messagetype> getMessagetype() {
		return Messagetype;
	}

	public void setMessagetype(List<Messagetype> messagetype) {
		Messagetype = messagetype;
	}
}

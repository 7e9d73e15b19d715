/*
 * A plain ListView with only a code constructor, so it can't be inflated from layout XML.
 */
package com.telnovik.homeschool.view;

import android.content.Context;
import android.widget.ListView;

/**
 * A day's lesson list, built in code for each page of the timetable.
 */
public class MyListView extends ListView {

	public MyListView(Context context) {
		super(context);
	}
}

/*
 * Sets the TextView to HTML: the name after two non-breaking spaces in a #C96406 font tag, then
 * the job in a #000000 tag. Null parts become empty.
 */
package com.telnovik.homeschool.utils;

import android.text.Html;
import android.widget.TextView;

public class Utils {

	public static void setNameAndJobs(TextView t,String name,String jobs){
		// 43 is only the starting capacity; the builder grows as needed.
		StringBuilder strBuilder = new StringBuilder(43);
		strBuilder.append("<font color=\"#C96406\" size=\"20\">")
		.append("&nbsp;&nbsp;")
		.append(name==null?"":name)
		.append("</font>")
		.append("<font color=\"#000000\" size=\"18\">")
		.append(jobs==null?"":jobs)
		.append("</font>");
		t.setText(Html.fromHtml(strBuilder.toString()));
	}
}

/*
 * A SAX handler whose startDocument makes a fresh AppInfo, so each parse replaces the last result.
 * Element text collects in one buffer, cleared at every start tag and read at every end tag.
 */
package com.telnovik.homeschool.xml;

import com.telnovik.homeschool.bean.AppInfo;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Reads the update check's reply, whose elements version, need, remark and apkurl fill AppInfo.
 * getAppInfo is null until a document has been parsed.
 */
public class AppParser extends DefaultHandler {

	private AppInfo appInfo;
	private StringBuilder text = new StringBuilder();

	public AppInfo getAppInfo() {
		return appInfo;
	}

	@Override
	public void startDocument() {
		appInfo = new AppInfo();
	}

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) {
		text.setLength(0);
	}

	@Override
	public void characters(char[] ch, int start, int length) {
		// The parser may deliver one element's text in several chunks, hence appending.
		text.append(ch, start, length);
	}

	@Override
	public void endElement(String uri, String localName, String qName) {
		String value = text.toString().trim();
		// Names match without regard to case; other elements, including the enclosing one, set
		// nothing.
		if (qName.equalsIgnoreCase("version")) {
			appInfo.setVersion(value);
		} else if (qName.equalsIgnoreCase("need")) {
			appInfo.setNeed(value);
		} else if (qName.equalsIgnoreCase("remark")) {
			appInfo.setRemark(value);
		} else if (qName.equalsIgnoreCase("apkurl")) {
			appInfo.setApkurl(value);
		}
	}
}

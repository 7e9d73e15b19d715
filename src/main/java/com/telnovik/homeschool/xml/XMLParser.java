/*
 * Holds one shared instance whose Parser method builds a new SAX parser for each call, so calls
 * share no parser state.
 */
package com.telnovik.homeschool.xml;

import java.io.StringReader;

import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.helpers.DefaultHandler;

/**
 * 解析XML: runs a SAX handler over an XML text.
 */
public class XMLParser {

	private static XMLParser instance;

	private XMLParser() {
	}

	public static synchronized XMLParser getInstance() {
		if (instance == null) {
			instance = new XMLParser();
		}
		return instance;
	}

	/**
	 * A text that is not well-formed XML leaves the handler with what it read before the fault.
	 */
	public void Parser(DefaultHandler handler, String xmlText) {
		try {
			SAXParserFactory.newInstance().newSAXParser()
					.parse(new InputSource(new StringReader(xmlText)), handler);
		} catch (Exception e) {
			// Every exception is printed and swallowed; callers learn of a failure only from what
			// the handler holds.
			e.printStackTrace();
		}
	}
}

/*
 * Computes, for every cursor row, the section of its contact's first pinyin letter and stores it
 * in mRowSections. getSectionForPosition reads that table and getPositionForSection scans it. The
 * scan gives right answers only if row sections never decrease, as they do when the cursor is
 * sorted by the same key.
 */
package com.telnovik.homeschool.view;

import android.database.Cursor;
import android.widget.SectionIndexer;

import com.telnovik.homeschool.bean.Contact;

import java.util.HashMap;

/**
 * Sections the rows of a contact cursor, sorted by sort key, by the first letter of each
 * contact's pinyin; a name that starts with no letter of the alphabet goes to its first section.
 */
public class JPSectionIndexer implements SectionIndexer {

	private int mColumn;
	private String mAlphabet;
	private String[] mSections;
	private HashMap<String, Contact> mContacts;
	private int[] mRowSections = new int[0];

	public JPSectionIndexer(Cursor cursor, int column, String alphabet, HashMap<String, Contact> contacts) {
		mColumn = column;
		mAlphabet = alphabet;
		mContacts = contacts;
		mSections = new String[alphabet.length()];
		for (int i = 0; i < mSections.length; i++) {
			mSections[i] = alphabet.substring(i, i + 1);
		}
		setCursor(cursor);
	}

	public void setCursor(Cursor cursor) {
		mRowSections = new int[cursor == null ? 0 : cursor.getCount()];
		for (int i = 0; i < mRowSections.length; i++) {
			// Each row's column value keys the contact map; a missing contact, an empty pinyin or
			// a letter not in the alphabet all give section 0. setCursor leaves the cursor on its
			// last row.
			cursor.moveToPosition(i);
			Contact contact = mContacts.get(cursor.getString(mColumn));
			String pinyin = contact == null ? "" : contact.getPinyin();
			int section = pinyin.length() == 0 ? -1 : getSectionIndex(pinyin.substring(0, 1).toUpperCase());
			mRowSections[i] = Math.max(section, 0);
		}
	}

	public int getSectionIndex(String s) {
		return mAlphabet.indexOf(s);
	}

	@Override
	public Object[] getSections() {
		return mSections;
	}

	/** The first row of the section, or of the next one that has rows. */
	@Override
	public int getPositionForSection(int section) {
		// Example: row sections 0, 1, 11, 22, 25 and section 12 give row 3; section 26 finds none
		// and returns the row count.
		for (int i = 0; i < mRowSections.length; i++) {
			if (mRowSections[i] >= section) {
				return i;
			}
		}
		return mRowSections.length;
	}

	@Override
	public int getSectionForPosition(int position) {
		return position < mRowSections.length ? mRowSections[position] : 0;
	}
}

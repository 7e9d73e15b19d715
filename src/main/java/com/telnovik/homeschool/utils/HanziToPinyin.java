/*
 * Turns names into sort keys through one shared ICU transliterator. It is built once, on the first
 * getInstance, and every getSortKey call reuses it.
 */
package com.telnovik.homeschool.utils;

import android.icu.text.Transliterator;

/**
 * Sort keys for names: Chinese characters become their pinyin, without tones, in upper case, so
 * that "张三" sorts as "ZHANG SAN" and its index letter is Z.
 */
public class HanziToPinyin {

	private static HanziToPinyin instance;
	private final Transliterator mTransliterator;

	private HanziToPinyin() {
		// The chain runs in order: Han-Latin writes pinyin with tone marks, Latin-ASCII strips the
		// marks, and Upper capitalises the result.
		mTransliterator = Transliterator.getInstance("Han-Latin; Latin-ASCII; Upper");
	}

	public static synchronized HanziToPinyin getInstance() {
		if (instance == null) {
			instance = new HanziToPinyin();
		}
		return instance;
	}

	public String getSortKey(String name) {
		return name == null ? "" : mTransliterator.transliterate(name).trim();
	}
}

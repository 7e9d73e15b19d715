package com.telnovik.homeschool.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.lang.ref.SoftReference;
import java.util.HashMap;

/**
 * Base for drawer adapters. Subclasses supply rows and touch handling and read resource drawables
 * through a soft cache.
 */
public abstract class ShadowAdapter extends BaseAdapter implements
		View.OnTouchListener {

	protected HashMap<String, SoftReference<Drawable>> mImages = new HashMap<String, SoftReference<Drawable>>(
			13);
	protected final Context mContext;

	protected OnDrawerItemSelectedListener mListener;

	public ShadowAdapter(Context context) {
		super();
		mContext = context;
	}

	/**
	 * The cache key is rid, not resId. The first drawable loaded for a rid is returned later even
	 * if a different resId is passed.
	 */
	protected Drawable getImage(String rid, int resId) {
		Drawable d;
		SoftReference<Drawable> reference = mImages.get(rid);
		if (reference == null) {
			d = getDrawable(rid, resId);
		} else {
			d = reference.get();
			if (d == null) {
				d = getDrawable(rid, resId);
			}
		}

		return d;
	}

	private Drawable getDrawable(String rid, int resId) {
		Drawable d = mContext.getResources().getDrawable(resId);
		SoftReference<Drawable> reference = new SoftReference<Drawable>(d);
		mImages.put(rid, reference);

		return d;
	}

	public void setOnItemSelectedListener(OnDrawerItemSelectedListener l) {
		mListener = l;
	}

	/**
	 * Empties the cache but keeps the map, so later getImage calls simply reload.
	 */
	public void clear() {
		mImages.clear();
	}

	public interface OnDrawerItemSelectedListener {
		public void onItemSelected(Object obj, int position, ViewGroup group);
	}

	class ItemHolder {
		LinearLayout layout;
		ImageView image;
		TextView text;
		TextView numTv;
	}

	class Res {
		int pressed;
		int normal;
	}
}

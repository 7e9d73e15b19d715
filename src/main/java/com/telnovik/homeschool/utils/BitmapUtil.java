package com.telnovik.homeschool.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.view.View;

import java.io.File;

/**
 * 图片处理
 */
public class BitmapUtil {

	/** Largest side, in pixels, that a decoded picture keeps. */
	private static final int MAX_SIDE = 1280;

	public static void recyleBitmap(Bitmap bitmap) {
		if (bitmap != null && !bitmap.isRecycled()) {
			bitmap.recycle();
		}
	}

	/**
	 * Draws the view as it is shown now into a new bitmap.
	 */
	public static Bitmap getBitmapByView(View view) {
		Bitmap bitmap = Bitmap.createBitmap(Math.max(1, view.getWidth()),
				Math.max(1, view.getHeight()), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		return bitmap;
	}

	/**
	 * Decodes the file, halved as often as needed to keep each side within MAX_SIDE. Null when the
	 * file is missing or not a picture.
	 */
	public static Bitmap fitSizeImg(String path) {
		return BitmapFactory.decodeFile(path, getOptions(new File(path)));
	}

	/**
	 * Decoding options whose sample size keeps the picture's sides within MAX_SIDE.
	 */
	public static BitmapFactory.Options getOptions(File file) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(file.getPath(), options);
		int sample = 1;
		while (Math.max(options.outWidth, options.outHeight) / sample > MAX_SIDE) {
			sample *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sample;
		return options;
	}
}

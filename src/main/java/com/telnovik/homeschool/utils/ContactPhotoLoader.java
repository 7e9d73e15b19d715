package com.telnovik.homeschool.utils;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.provider.ContactsContract;
import android.widget.ImageView;

/**
 * Shows a contact's photo by its photo id, or the default picture when it has none. While paused
 * or stopped, only the default picture is set.
 */
public class ContactPhotoLoader {

	private Context mContext;
	private int mDefaultResId;
	private boolean mPaused;

	public ContactPhotoLoader(Context context, int defaultResId) {
		mContext = context;
		mDefaultResId = defaultResId;
	}

	public void loadPhoto(ImageView view, long photoId) {
		view.setImageResource(mDefaultResId);
		if (photoId == 0 || mPaused) {
			return;
		}
		Cursor cursor = mContext.getContentResolver().query(ContactsContract.Data.CONTENT_URI,
				new String[] { ContactsContract.CommonDataKinds.Photo.PHOTO },
				ContactsContract.Data._ID + "=?", new String[] { String.valueOf(photoId) }, null);
		if (cursor == null) {
			return;
		}
		if (cursor.moveToFirst() && cursor.getBlob(0) != null) {
			byte[] data = cursor.getBlob(0);
			Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
			if (bitmap != null) {
				view.setImageBitmap(bitmap);
			}
		}
		cursor.close();
	}

	public void pause() {
		mPaused = true;
	}

	public void resume() {
		mPaused = false;
	}

	public void stop() {
		mPaused = true;
	}
}

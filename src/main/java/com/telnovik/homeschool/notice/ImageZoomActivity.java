/*
 * Shows one image, fetched by URL, at full screen with zoom and double-tap support. onCreate
 * builds a double-tap detector, then initData measures the usable screen area and starts an
 * asynchronous load behind a cancellable progress dialog, and initView places a ZoomImageView
 * sized from that area. When the load reports back, adaptive decodes the cached file into bitmap2
 * and derives a bitmap that fits the screen, and that bitmap is shown in the view. Both bitmap
 * fields are released in onDestroy.
 */
package com.telnovik.homeschool.notice;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.telnovik.homeschool.App;
import com.telnovik.homeschool.BaseActivity;
import com.telnovik.homeschool.R;
import com.telnovik.homeschool.utils.ActivityTools;
import com.telnovik.homeschool.utils.AsyncImageLoader;
import com.telnovik.homeschool.utils.BitmapUtil;
import com.telnovik.homeschool.utils.ScreenInfo;
import com.telnovik.homeschool.view.ZoomImageView;

public class ImageZoomActivity extends BaseActivity implements
		View.OnClickListener {

	/**
	 * Scaled copy shown in the view, or the same object as bitmap2 when no scaling is needed.
	 */
	private Bitmap bitmap;
	/**
	 * Bitmap decoded from the cached file before any scaling.
	 */
	private Bitmap bitmap2;
	private ZoomImageView mImageView;
	/**
	 * Usable image area in pixels. initData sets it and initView and adaptive read it, so initData
	 * must run first.
	 */
	private int screenWidth, screenHeight;

	/** 头部控件 */
	private Button mTopLeftBtn; //返回主界面
	private TextView mTitleTv; // 标题

	private GestureDetector mDetector;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_image_zoom);
		mDetector = new GestureDetector(this, new DoubleSimpleGesture());
		initData();
		initView();
	}

	private void initData() {
		// A missing or empty url closes the activity at once, but initView still runs afterwards
		// in onCreate.
		String url = getIntent().getExtras().getString("url");
		if (TextUtils.isEmpty(url)) {
			this.finish();
		} else {
			ScreenInfo screenInfo = new ScreenInfo(this);
			// Reserves 45 dp for the title bar. At density 2.0 on a 1280-pixel-high screen,
			// screenHeight is 1280 - 90 = 1190.
			float titleHeight = 45 * screenInfo.getDensity();
			screenHeight = (int) (screenInfo.getHeightPixels() - titleHeight);
			screenWidth = screenInfo.getWidthPixels();
			
			final ProgressDialog dialog = ProgressDialog.show(ImageZoomActivity.this, null, getResources().getString(R.string.loading_image));
			// Backing out of the dialog abandons the load by closing the activity.
			dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				
				@Override
				public void onCancel(DialogInterface dialog) {
					ImageZoomActivity.this.finish();
				}
			});
			
			AsyncImageLoader.loadDrawable(url, 0, new AsyncImageLoader.ImageCallback() {
				
				@Override
				public void imageLoaded(Drawable imageDrawable, String imageUrl) {
					dialog.dismiss();
					// Decodes from the loader's cached file for url, not from the returned
					// drawable. adaptive may finish the activity and leave bitmap null.
					adaptive(AsyncImageLoader.getFileName(url, 0));
					if(bitmap != null){
						mImageView.setImageBitmap(bitmap);
					}
				}
			});
			
		}

	}

	private void initView() {
		/* 头部 */
		mTopLeftBtn = (Button) findViewById(R.id.top_bar_left_btn);
		mTitleTv = (TextView) findViewById(R.id.top_bar_tv);
		// The view area is a further 40 dp shorter than screenHeight, using the app-wide density.
		mImageView = new ZoomImageView(this, screenWidth, (int) (screenHeight - 40 * App.DENSITY));
		mImageView.setGestureDetector(mDetector);
		LinearLayout container = (LinearLayout) findViewById(R.id.container);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT);
		container.addView(mImageView, lp);

		mTitleTv.setText("图片详情");

		mTopLeftBtn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.top_bar_left_btn:
			this.finish();
			break;
		}
	}

	@Override
	protected void onDestroy() {
		// 释放资源
		BitmapUtil.recyleBitmap(bitmap);
		BitmapUtil.recyleBitmap(bitmap2);
		super.onDestroy();
	}
	
	public void adaptive(String path){
		// A null result means the file could not be decoded, and the activity ends with a toast.
		bitmap2 = BitmapUtil.fitSizeImg(path);
		
		if(bitmap2 == null){
			ActivityTools.showToast(this, getResources().getString(R.string.load_image_failure));
			this.finish();
		} else{
		
			Matrix matrix = new Matrix();
			int width = bitmap2.getWidth();
			int height = bitmap2.getHeight();
			
			float scale = 1.0f;
			
			// Only images larger than the area are shrunk; smaller images are never enlarged here.
			if(width > screenWidth && height > screenHeight){
				
				// When both sides are too large, the smaller of the two ratios is taken, so both
				// sides fit: width when it must shrink more, else height.
				if(screenWidth/(float)width <= screenHeight/(float)height){
					// For a 720x1190 area and a 1440x1800 image, 0.5 is below about 0.661, so
					// scale is 0.5 and the result is 720x900.
					scale = screenWidth/(float)width;
				}else{
					scale = screenHeight/(float)height;
				}
				
				matrix.postScale(scale, scale);
				
				// Filtering is on, so the downscale is smoothed. bitmap2 is kept and recycled
				// separately in onDestroy.
				bitmap = Bitmap.createBitmap(bitmap2, 0, 0, bitmap2.getWidth() , bitmap2.getHeight(), matrix, true);
			}
			else if(width > screenWidth){
				
				// Only the width overflows here: a 1000x600 image in a 720x1190 area gives scale
				// 0.72 and a 720x432 result.
				scale = screenWidth/(float)width;
				
				matrix.postScale(scale, scale);
				
				bitmap = Bitmap.createBitmap(bitmap2, 0, 0, bitmap2.getWidth() , bitmap2.getHeight(), matrix, true);
			}
			else if(height > screenHeight){
				
				scale = screenHeight/(float)height;
				
				matrix.postScale(scale, scale);
				
				bitmap = Bitmap.createBitmap(bitmap2, 0, 0, bitmap2.getWidth() , bitmap2.getHeight(), matrix, true);
			}
			else{
				// No copy is made, so both fields refer to one bitmap.
				bitmap = bitmap2;
				Log.e("may", "used the original image.");
			}
		}
	}

	/**
	 * Passes double taps from the detector on the image view to the view's own zoom toggle.
	 */
	private class DoubleSimpleGesture extends GestureDetector.SimpleOnGestureListener {

		@Override
		public boolean onDoubleTap(MotionEvent e) {
			mImageView.doubleClick();
			return super.onDoubleTap(e);
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}
}

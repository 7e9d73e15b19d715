/*
 * Shows one cell per Student, with the name and a face picture fetched from that student's server.
 * Each bind first puts a gender default picture on the image view. It then asks AsyncImageLoader
 * for the picture and, through a callback, swaps it in if a drawable arrives; a null result keeps
 * the default.
 */
package com.telnovik.homeschool.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.telnovik.homeschool.R;
import com.telnovik.homeschool.bean.Student;
import com.telnovik.homeschool.utils.AsyncImageLoader;

import java.util.ArrayList;
import java.util.List;

public class FlowImagesAdapter extends BaseAdapter {

	private List<Student> mStds = null;
	private final LayoutInflater mInflater;
	private AsyncImageLoader mImageLoader;
	
	public FlowImagesAdapter(Context context, List<Student> stds) {
		mInflater = LayoutInflater.from(context);
		// A null list becomes empty; the loader instance is only created for a non-null list.
		if (stds == null) {
			mStds = new ArrayList<Student>(0);
		} else {
			mStds = stds;
			mImageLoader = new AsyncImageLoader();
		}
	}

	@Override
	public int getCount() {
		return mStds.size();
	}

	@Override
	public Object getItem(int position) {
		return mStds.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ItemHolder holder = null;
		if (null == convertView) {
			convertView = mInflater.inflate(R.layout.flow_image_item, null);
			holder = new ItemHolder();
			holder.image = (ImageView) convertView.findViewById(R.id.image);
			holder.name = (TextView) convertView.findViewById(R.id.text);
			convertView.setTag(holder);
		} else {
			holder = (ItemHolder) convertView.getTag();
		}
		Student std = mStds.get(position);
		holder.name.setText(std.getSname());
		// For example, a server URL base and sid 42 give base?ac=getface&uid=42.
		String image = std.getServerurl()+"?ac=getface&uid="+std.getSid();
		// A sex value of 0 selects the female default; any other value selects the male default.
		loadImage(image,holder.image,std.getSex() == 0);
		return convertView;
	}
	
	private void loadImage(String imageUrl,final ImageView image,final boolean isFemale){
		// Setting the default before the request replaces whatever picture a recycled view was
		// still showing.
		showDefaultImage(image,isFemale);
		AsyncImageLoader.loadAdapterDrawable(image.hashCode(), imageUrl, 1, new AsyncImageLoader.ImageCallback() {
			
			@Override
			public void imageLoaded(Drawable imageDrawable, String imageUrl) {
				// The callback captures the view and gender so it can fall back to the default
				// when no drawable comes back.
				if(imageDrawable == null){
					showDefaultImage(image,isFemale);
				}else{
					image.setImageDrawable(imageDrawable);
				}
			}
		});
	}
	
	private void showDefaultImage(ImageView image,boolean isFemale){
		int res = R.drawable.ic_female;
		if(!isFemale){
			res = R.drawable.ic_male;
		}
		image.setImageResource(res);
	}
	
	class ItemHolder {
		ImageView image;
		TextView name;
	}

}

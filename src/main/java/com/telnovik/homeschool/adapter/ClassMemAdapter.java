package com.telnovik.homeschool.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.telnovik.homeschool.App;
import com.telnovik.homeschool.R;
import com.telnovik.homeschool.bean.User;
import com.telnovik.homeschool.utils.AsyncImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * The class members in a grid: number, name, face, and a mark for those with a class post.
 */
public class ClassMemAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	private List<User> mUsers = new ArrayList<User>();

	public ClassMemAdapter(Context context) {
		mInflater = LayoutInflater.from(context);
	}

	public void setUsers(List<User> users) {
		mUsers = users;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mUsers.size();
	}

	@Override
	public Object getItem(int position) {
		return mUsers.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.class_mem_item_view, null);
		}
		User user = mUsers.get(position);
		((TextView) convertView.findViewById(R.id.class_mem_order)).setText(String.valueOf(position + 1));
		((TextView) convertView.findViewById(R.id.class_mem_item_name)).setText(user.getSname());
		convertView.findViewById(R.id.class_mem_flag).setVisibility(TextUtils.isEmpty(user.getPosition()) ? View.GONE : View.VISIBLE);
		final ImageView photo = (ImageView) convertView.findViewById(R.id.class_mem_item_photo);
		// Sex "0" is a girl.
		photo.setImageResource("0".equals(user.getSex()) ? R.drawable.ic_female : R.drawable.ic_male);
		AsyncImageLoader.loadAdapterDrawable(photo.hashCode(), App.AGENT_URL + "?ac=getface&uid=" + user.getSid(), 1,
				new AsyncImageLoader.ImageCallback() {
					@Override
					public void imageLoaded(Drawable imageDrawable, String imageUrl) {
						if (imageDrawable != null) {
							photo.setImageDrawable(imageDrawable);
						}
					}
				});
		return convertView;
	}
}

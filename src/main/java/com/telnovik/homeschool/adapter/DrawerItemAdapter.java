/*
 * Supplies drawer rows, each showing a function's name, an icon and an optional message-count
 * badge, from a list of Function beans. getView binds each row and registers the adapter itself as
 * the icon's touch listener. It stores on the icon the row position, an icon pair and the parent
 * list, so that onTouch can swap the icon background on press and release and report the chosen
 * item to mListener. The pair used for display comes from getRes by function id. A separate map of
 * pairs is filled in the constructor and emptied by clear.
 */
package com.telnovik.homeschool.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telnovik.homeschool.R;
import com.telnovik.homeschool.bean.Function;

import java.util.ArrayList;
import java.util.HashMap;

public class DrawerItemAdapter extends ShadowAdapter {
	/**
	 * 全部item对象的实例
	 */
	private ArrayList<Function> mData = null;
	
	
	/**
	 * Keyed by function id; initRes puts one entry per item plus an extra entry under the string
	 * form of Integer.MAX_VALUE.
	 */
	protected HashMap<String ,Res> mImgRes = new HashMap<String ,Res>(13);
	
	/**
	 * Layout布局填充器
	 */
	private final LayoutInflater mInflater;
	
	public DrawerItemAdapter(Context context, ArrayList<Function> data) {
		super(context);
		mInflater = LayoutInflater.from(context);
		// A null list is replaced by an empty one, so getCount and initRes can run without null
		// checks.
		if (data == null){
			mData = new ArrayList<Function>(0);
		}else{
			mData = data;
		}
		initRes();
	}
	
	private void initRes(){
		for (int i = 0; i < mData.size(); i++) {
			Res res = new Res();
			// Both values are a fixed base plus the item index, so the pair depends on list order
			// rather than on the id: the item at index 2 gets each base plus 2.
			res.normal = 2130837618 + i;
			res.pressed = 2130837598 + i;
			// A repeated function id overwrites the earlier entry.
			mImgRes.put(mData.get(i).getFunctionid(), res);
		}
		Res res = new Res();
		res.normal = R.drawable.main_icon_n_10;
		res.pressed = R.drawable.main_icon_10_s;
		mImgRes.put(String.valueOf(Integer.MAX_VALUE), res);
	}

	@Override
	public int getCount() {
		return mData.size();
	}

	@Override
	public Object getItem(int position) {
		return mData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ItemHolder holder = null;
		if (null == convertView) {
			convertView = mInflater.inflate(R.layout.drawer_img_txt, null);
			holder = new ItemHolder();
			holder.layout = (LinearLayout) convertView
					.findViewById(R.id.drawer_img_txt_layout);
			holder.numTv = (TextView) convertView
					.findViewById(R.id.drawer_img_txt_num);
			holder.text = (TextView) convertView.findViewById(R.id.txt);
			holder.image = (ImageView) convertView.findViewById(R.id.img);
			holder.image.setOnTouchListener(this);
			// The parent list is tagged only when the row is first created; onTouch passes it on
			// to onItemSelected.
			holder.image.setTag(R.layout.drawer_img_txt, parent);
			convertView.setTag(holder);
		} else {
			holder = (ItemHolder) convertView.getTag();
		}
		Function bean = (Function) mData.get(position);
		// The pair comes from getRes, chosen by function id, not from the map built in initRes.
		Res res = getRes(bean.getFunctionid());
		holder.text.setText(bean.getFfunctionname());
		// The pair becomes the icon's plain tag, so onTouch can read this row's pressed and normal
		// backgrounds.
		holder.image.setTag(res);
		// The position is re-tagged on every bind because recycled rows move between positions.
		holder.image.setTag(R.id.img, position);
		if(res != null){
			
			holder.image.setBackgroundDrawable(getImage(bean.getFunctionid(), res.normal));
		}
		// A null or empty count hides the badge; any other text is shown as is, with no cap.
		if(!TextUtils.isEmpty(bean.msgCount)){
			holder.layout.setVisibility(View.VISIBLE);
			holder.numTv.setText(bean.msgCount);
		}else{
			holder.layout.setVisibility(View.GONE);
		}
		return convertView;
	}
	
	// 根据功能id选择普通/按下状态的图标
	private Res getRes(String functionId){
		// Ids other than the eight listed below leave this new pair with its fields unassigned.
		Res res = new Res();
		if(functionId.equals("1")){
			res.normal = R.drawable.main_icon_n_01;
			res.pressed = R.drawable.main_icon_01_s;
		}else if(functionId.equals("3")){
			res.normal = R.drawable.main_icon_n_03;
			res.pressed = R.drawable.main_icon_03_s;
		}else if(functionId.equals("4")){
			res.normal = R.drawable.main_icon_n_04;
			res.pressed = R.drawable.main_icon_04_s;
		}else if(functionId.equals("6")){
			res.normal = R.drawable.main_icon_n_06;
			res.pressed = R.drawable.main_icon_06_s;
		}else if(functionId.equals("8")){
			res.normal = R.drawable.main_icon_n_08;
			res.pressed = R.drawable.main_icon_08_s;
		}else if(functionId.equals("10")){
			res.normal = R.drawable.main_icon_n_10;
			res.pressed = R.drawable.main_icon_10_s;
		}else if(functionId.equals("12")){
			res.normal = R.drawable.main_icon_n_12;
			res.pressed = R.drawable.main_icon_12_s;
		}else if(functionId.equals("13")){
			res.normal = R.drawable.main_icon_n_13;
			res.pressed = R.drawable.main_icon_13_s;
		}
		return res;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		Res res = (Res) v.getTag();
		Context context = mContext;
		ViewGroup parent = (ViewGroup)v.getParent();
		// Child 1 of the icon's parent is cast to the label TextView, so the row layout must keep
		// the label at that index.
		TextView textView = (TextView)parent.getChildAt(1);
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			v.setBackgroundResource(res.pressed);
			textView.setTextColor(context.getResources().getColor(R.color.yellow));
			break;

		// No break: after notifying the listener, release falls through to the cancel branch,
		// which restores the normal background and white text.
		case MotionEvent.ACTION_UP:
			if (null != mListener) {
				int position = (Integer)v.getTag(R.id.img);
				mListener.onItemSelected(getItem(position),position,(ViewGroup)v.getTag(R.layout.drawer_img_txt));
			}
		case MotionEvent.ACTION_CANCEL:
			v.setBackgroundResource(res.normal);
			textView.setTextColor(context.getResources().getColor(R.color.white));
			break;
		}
		// Returning true consumes every event, so the icon keeps receiving the gesture through
		// ACTION_UP.
		return true;
	}
	
	@Override
	public void clear(){
		super.clear();
		// After the base cleanup, the icon-pair map is emptied as well.
		mImgRes.clear();
	}
}

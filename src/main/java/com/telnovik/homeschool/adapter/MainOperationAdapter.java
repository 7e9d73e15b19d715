/*
 * Supplies main-screen cells, each with a function name, an icon chosen by function id and an
 * optional message badge. The adapter registers itself as each icon's touch listener. onTouch
 * reads the tags set in getView to find the cell view, the position and the parent list. It swaps
 * a shared pressed/normal background and the text color, and on release reports the item to
 * mListener.
 */
package com.telnovik.homeschool.adapter;

import android.content.Context;
import android.graphics.Color;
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

public class MainOperationAdapter extends ShadowAdapter {
	/**
	 * 全部item对象的实例
	 */
	private ArrayList<Function> mData = null;
	
	/**
	 * Filled by initRes with keys "1" to "13" and emptied by clear.
	 */
	private HashMap<String ,Integer> mImgRes = new HashMap<String ,Integer>(13);

	/**
	 * Layout布局填充器
	 */
	private final LayoutInflater mInflater;
	/**
	 * One background pair shared by every cell, whatever its function.
	 */
	private Res mRes = new Res();

	public MainOperationAdapter(Context context, ArrayList<Function> data) {
		super(context);
		mInflater = LayoutInflater.from(context);
		if (data == null)
			mData = new ArrayList<Function>(0);
		else
			mData = data;
		mRes.normal = R.drawable.main_item_img_bg;
		mRes.pressed = R.drawable.main_item_img_pressed;
		initRes();
	}
	
	protected void initRes(){
		for (int i = 0; i < 13; i++) {
			// Each value is a fixed base plus the loop index: key "1" gets the base and key "13"
			// gets the base plus 12.
			mImgRes.put(String.valueOf(i + 1), 2130837606 + i);
		}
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
			convertView = mInflater.inflate(R.layout.main_img_txt, null);
			holder = new ItemHolder();
			holder.text = (TextView) convertView.findViewById(R.id.txt);
			holder.image = (ImageView) convertView.findViewById(R.id.img);
			holder.layout = (LinearLayout) convertView.findViewById(R.id.main_img_txt_layout);
			holder.numTv = (TextView) convertView.findViewById(R.id.main_img_txt_num);
			holder.image.setOnTouchListener(this);
			// The parent list is tagged only at creation; onTouch passes it on to onItemSelected.
			holder.image.setTag(R.layout.main_img_txt, parent);
			convertView.setTag(holder);
		} else {
			holder = (ItemHolder) convertView.getTag();
		}
		Function bean = (Function) mData.get(position);
		holder.text.setText(bean.getFfunctionname());
		holder.image.setTag(R.id.img,position);
		// The whole cell becomes the plain tag; onTouch casts it to ViewGroup and takes child 1 as
		// the label, so the layout must keep the label at that index.
		holder.image.setTag(convertView);
		// The icon is set as image content, while touch feedback changes only the background
		// behind it.
		holder.image.setImageResource(getRes(bean.getFunctionid()));
		
		if(!TextUtils.isEmpty(bean.msgCount)){
			holder.layout.setVisibility(View.VISIBLE);
			holder.numTv.setText(bean.msgCount);
		}else{
			holder.layout.setVisibility(View.GONE);
		}
		return convertView;
	}
	
	// 根据功能id选择图标，未知id使用应用图标
	private int getRes(String functionId){
		// Ids other than 4, 6, 12 and 13 fall back to the launcher icon.
		int res = R.drawable.ic_launcher;
		if(functionId.equals("4")){
			res = R.drawable.main_icon_h_01;
		}else if(functionId.equals("6")){
			res = R.drawable.main_icon_h_02;
		}else if(functionId.equals("12")){
			res = R.drawable.main_icon_h_03;
		}else if(functionId.equals("13")){
			res = R.drawable.main_icon_h_04;
		}
		return res;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		ViewGroup parent = (ViewGroup)v.getTag();
		TextView textView = (TextView)parent.getChildAt(1);
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			textView.setTextColor(Color.GRAY);
			v.setBackgroundResource(mRes.pressed);
			break;

		// No break: release notifies the listener, then falls through to the cancel branch to
		// restore white text and the normal background.
		case MotionEvent.ACTION_UP:
			if (null != mListener) {
				int position = (Integer)v.getTag(R.id.img);
				mListener.onItemSelected(getItem(position),position,(ViewGroup)v.getTag(R.layout.main_img_txt));
			}
		case MotionEvent.ACTION_CANCEL:
			textView.setTextColor(Color.WHITE);
			v.setBackgroundResource(mRes.normal);
			break;
		}
		return true;
	}
	
	@Override
	public void clear(){
		super.clear();
		mImgRes.clear();
	}
}

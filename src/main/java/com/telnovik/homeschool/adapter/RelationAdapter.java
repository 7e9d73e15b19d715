package com.telnovik.homeschool.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.telnovik.homeschool.R;
import com.telnovik.homeschool.bean.RelationItem;

import java.util.List;

/**
 * The relation choices: each item's picture, with a mark on the chosen one.
 */
public class RelationAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	private List<RelationItem> mRelations;

	public RelationAdapter(Context context, List<RelationItem> relations) {
		mInflater = LayoutInflater.from(context);
		mRelations = relations;
	}

	@Override
	public int getCount() {
		return mRelations.size();
	}

	@Override
	public Object getItem(int position) {
		return mRelations.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.relaiton_item_view, null);
		}
		RelationItem item = mRelations.get(position);
		((ImageView) convertView.findViewById(R.id.relation_item_img)).setImageResource(item.getRelationRes());
		convertView.findViewById(R.id.relation_item_img2).setVisibility(item.isSelect() ? View.VISIBLE : View.GONE);
		return convertView;
	}
}

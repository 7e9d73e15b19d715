/*
 * Lists Relation entries as rows with name, telephone, a status icon and a background chosen by
 * name. Tapping the icon sends an add_relative request through AsyncDataLoader carrying the stored
 * token and sid, the row's telephone and a del or add action. When ResponseCode.doResult accepts
 * the reply, handleData removes the tapped row and refreshes the list. token and sid are read once
 * from the home_school preferences when the adapter is built.
 */
package com.telnovik.homeschool.adapter;

import android.content.Context;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telnovik.homeschool.R;
import com.telnovik.homeschool.bean.Base;
import com.telnovik.homeschool.bean.Relation;
import com.telnovik.homeschool.dao.PreferencesHelper;
import com.telnovik.homeschool.json.ResponseCode;
import com.telnovik.homeschool.utils.AsyncDataLoader;
import com.telnovik.homeschool.utils.LogUtil;

import java.util.ArrayList;
import java.util.List;

public class ContactAdapter extends BaseAdapter implements
		AsyncDataLoader.ICallBackData {
	
	private static final String TAG = ContactAdapter.class.getSimpleName();
    
	private Context mContext;
	private LayoutInflater mInflater;
	private List<Relation> mRelations;
	/**
	 * Position of the most recent icon tap; handleData removes whatever row this holds when a
	 * reply arrives.
	 */
	private int index;
	private String token = "";
	private String sid = "";
	/**
	 * Set by the click listener; doAsyncCancel reads its own parameter of the same name, not this
	 * field.
	 */
	private String action = "";
	private PreferencesHelper mHelper;

	public ContactAdapter(Context context, List<Relation> relations) {
		mContext = context;
		this.mInflater = LayoutInflater.from(context);
		// A null list is replaced by an empty one, so the adapter shows no rows instead of
		// failing.
		if (relations != null) {
			this.mRelations = relations;
		} else {
			this.mRelations = new ArrayList<Relation>();
		}
		
		mHelper = new PreferencesHelper(context,"home_school");
		token = mHelper.getString("token", "");
		sid = mHelper.getString("sid", "");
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		
		ViewHoler holer;
		
		if(convertView == null){
			
			convertView = mInflater.inflate(R.layout.module_child_item_view,null);
			holer = new ViewHoler();
			holer.mContactName = (TextView) convertView.findViewById(R.id.module_child_item_name);
			holer.mContactNumber = (TextView) convertView.findViewById(R.id.module_child_item_number);
			holer.mContactImg = (ImageView) convertView.findViewById(R.id.module_child_item_type);
			holer.mContactLayout = (RelativeLayout) convertView.findViewById(R.id.module_child_item_layout);
			convertView.setTag(holer);
		}else{
			holer = (ViewHoler) convertView.getTag();
		}
		
		// Master "0" hides the icon, so such rows offer nothing to tap; otherwise status "0" shows
		// the second icon and any other status the first.
		if(mRelations.get(position).getMaster().equals("0")){

			holer.mContactImg.setVisibility(View.GONE);
		}else if(mRelations.get(position).getStatus().equals("0")){
			
			holer.mContactImg.setVisibility(View.VISIBLE);
			holer.mContactImg.setImageResource(R.drawable.other_mem_con2);
		}else {
			
			holer.mContactImg.setVisibility(View.VISIBLE);
			holer.mContactImg.setImageResource(R.drawable.other_mem_con1);
		}
		
	
		// The background follows the name: the first literal gets bg2, the second bg1, and any
		// other name bg3.
		if(mRelations.get(position).getName().equals("老妈")){
			holer.mContactLayout.setBackgroundResource(R.drawable.other_mem_bg2);
		}else if(mRelations.get(position).getName().equals("老爸")){
			holer.mContactLayout.setBackgroundResource(R.drawable.other_mem_bg1);
		}else {
			holer.mContactLayout.setBackgroundResource(R.drawable.other_mem_bg3);
		}
		
		holer.mContactName.setText(mRelations.get(position).getName());
		holer.mContactNumber.setText(mRelations.get(position).getTelephone());
		
		// Each bind sets a new listener that captures this position; status "2" sends del, "0"
		// sends add, and any other status does nothing.
		holer.mContactImg.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				index = position;
				LogUtil.info(TAG, "status= "+mRelations.get(position).getStatus());
				if(mRelations.get(position).getStatus().equals("2")){
					action = "del";
					doAsyncCancel(mRelations.get(position).getTelephone(),action);
				}else if(mRelations.get(position).getStatus().equals("0")){
					action = "add";
					doAsyncCancel(mRelations.get(position).getTelephone(),action);
				}
			}
		});
		
		return convertView;
	}
	
	private void doAsyncCancel(String mobile,String action) {
		// Parameter order is token, sid, mobile, action; callback tag 0 is the value handleData
		// switches on.
		List<Object> params = new ArrayList<Object>();
		params.add(token);
		params.add(sid);
		params.add(mobile);
		params.add(action);

		AsyncDataLoader async = new AsyncDataLoader();
		async.execute(mContext, "add_relative", params, 0);
		// The waiting message depends on the action: one text for del and another for any other
		// action.
		if(action.equals("del")){
			async.setShowMessage("取消关注中...");
		}else{
			async.setShowMessage("再次发送中...");
		}
		async.setShowWaitingFlag(true);
		async.setCallBack(this);
	}

	@Override
	public void handleData(Message msg, Object result, int callbackTag) {

		if (result == null) {
			return;
		}
		int recode = 0;
		switch (callbackTag) {
		case 0:
			Base bBase = (Base) result;
			// The result string must parse as an integer or parseInt throws; the row is removed
			// only when ResponseCode.doResult returns true for that code.
			recode = Integer.parseInt(bBase.getResult());
			if(ResponseCode.doResult(mContext,recode)){
				// Both add and del remove the row on success, and notifyDataSetChanged redraws the
				// shorter list.
				mRelations.remove(index);
				notifyDataSetChanged();
			}
			
			break;

		default:
			break;
		}
	}

	/**
	 * Built once per inflated row in getView and kept as that row's tag.
	 */
	class ViewHoler {
		TextView mContactName;
		TextView mContactNumber;
		ImageView mContactImg;
		RelativeLayout mContactLayout;
	}
}

/*
 * Binds a grid of function cells, each with a name, an icon and a message-count badge, from a list
 * of Function beans. getView reuses cells through a ViewHolder. It picks the icon from a fixed
 * array by the function's icon id, then decides whether the count is shown and how.
 */
package com.telnovik.homeschool.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telnovik.homeschool.R;
import com.telnovik.homeschool.bean.Function;
import com.telnovik.homeschool.bean.FunctionCount;

import java.util.ArrayList;
import java.util.List;

/**
 * 在ModuleAdapter中添加GridView显示条目的Adapter
 * 
 * 
 */
public class GridViewAdapter extends BaseAdapter {
	private static final String TAG = GridViewAdapter.class.getSimpleName();
	private List<Function> mTypes;//功能列表
	private Context mContext;//上下文
	private List<FunctionCount> mFunctionCounts;//消息的计数器
	private LayoutInflater mInflater;//Layout布局填充器

	/**
	 * Thirteen entries indexed by icon id minus one, so icon ids 1 to 13 map to main_icon1 to
	 * main_icon13.
	 */
	private int[] drawables = { R.drawable.main_icon1, R.drawable.main_icon2,
			R.drawable.main_icon3, R.drawable.main_icon4, R.drawable.main_icon5,
			R.drawable.main_icon6, R.drawable.main_icon7, R.drawable.main_icon8,
			R.drawable.main_icon9, R.drawable.main_icon10,
			R.drawable.main_icon11, R.drawable.main_icon12,
			R.drawable.main_icon13 };//功能图标数组

	/**
	 * 构造方法
	 * 
	 * @param context
	 * @param types
	 */
	public GridViewAdapter(Context context, List<Function> types) {
		mContext = context;//设置上下文
		mInflater = LayoutInflater.from(context);//设置布局填充器，使用上下文的填充器
		if (types != null) {
			mTypes = types;//获取功能集合
		} else {
			mTypes = new ArrayList<Function>();//获取一个空集合
		}
	}

	/**
	 * 获取个数
	 */
	@Override
	public int getCount() {
		return mTypes.size();
	}

	/**
	 * 根据item的下标position得到数据
	 */
	@Override
	public Object getItem(int position) {
		return mTypes.get(position);
	}

	/**
	 * 根据item的下标position得到id
	 */
	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {//如果view是空
			//加载布局文件，赋值给convertView
			convertView = mInflater.inflate(R.layout.grid_item_view, null);
			
			holder = new ViewHolder();//实例化holder
			//初始化holder中的控件
			holder.mNameTv = (TextView) convertView.findViewById(R.id.grid_item_tv);
			holder.mPicImg = (ImageView) convertView.findViewById(R.id.grid_item_img);
			holder.mItemLayout = (LinearLayout) convertView.findViewById(R.id.grid_item_layout);
			holder.mItemTv = (TextView) convertView.findViewById(R.id.item_view_num);
			//给convertView设置标签
			convertView.setTag(holder);
		} else {
			//如果view存在
			//得到view的标签，赋值给holder
			holder = (ViewHolder) convertView.getTag();
		}
		//让holder中的控件和哪些数据绑定
		holder.mNameTv.setText(mTypes.get(position).getFfunctionname());
		// Icon id 20 falls outside the array and is mapped to main_icon9 instead.
		if (mTypes.get(position).getIconid().equals("20")) {
			holder.mPicImg.setImageResource(R.drawable.main_icon9);
		} else {
			// Every other icon id must parse as 1 to 13: "5" gives index 4 and main_icon5, while 0
			// or 14 would be out of the array's bounds.
			int picIndex = Integer
					.parseInt(mTypes.get(position).getIconid()) - 1;
			holder.mPicImg.setImageResource(drawables[picIndex]);
		}
		if(!TextUtils.isEmpty(mTypes.get(position).msgCount)){//消息的计数不为空
			// "-1" hides the badge, the same as an empty count.
			if(mTypes.get(position).msgCount.equals("-1")){//消息的计数字符串等于-1
				holder.mItemLayout.setVisibility(View.GONE);
			}else{//如果消息的计数字符串不等于-1
				holder.mItemLayout.setVisibility(View.VISIBLE);//设置可见
				// Here the count must be an integer string, because parseInt throws on anything
				// else; "150" shows "99+" and "7" shows "7".
				if(Integer.parseInt(mTypes.get(position).msgCount)>99){//如果消息的计数大于99
					holder.mItemTv.setText("99+");//设置TextView的文本数字是99+
				}else{//如果消息计数不大于99
					holder.mItemTv.setText(mTypes.get(position).msgCount);//设置消息的个数
				}
			}
		}else{//消息计数为空
			holder.mItemLayout.setVisibility(View.GONE);//设置消息计数的布局不可见
		}
		//返回convertView
		return convertView;
	}

	/**
	 * holder  持有者的自定义类
	 */
	class ViewHolder {
		private TextView mNameTv;//展示textview
		private ImageView mPicImg;//展示图标
		private LinearLayout mItemLayout;//消息计数布局
		private TextView mItemTv;//消息计数文本
	}
}

/*
 * Lists Teacher entries in teacher_item_view rows, each showing name, subject, classes and a photo
 * fetched from the agent URL using the teacher id. Photos go through an in-memory cache of soft
 * references keyed by URL; a miss or a reclaimed entry starts an async load through
 * AsyncImageLoader. Each photo ImageView is tagged with the file name of the URL it should show,
 * and a finished load is drawn only if that tag still matches. This stops a recycled row from
 * showing another teacher's photo. clear empties the cache.
 */
package com.telnovik.homeschool.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telnovik.homeschool.App;
import com.telnovik.homeschool.R;
import com.telnovik.homeschool.bean.Teacher;
import com.telnovik.homeschool.utils.AsyncImageLoader;
import com.telnovik.homeschool.utils.LogUtil;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ClassTeacherAdapter extends BaseAdapter {

	private static final String TAG = ClassTeacherAdapter.class
			.getSimpleName();

	private Context mContext;
	private LayoutInflater mInflater;
	private List<Teacher> mTeachers;
	private AsyncImageLoader asyncImageLoader;
	private ListView mListView;

	/**
	 * Keyed by photo URL; soft references let the runtime reclaim drawables when memory is short,
	 * and loadImage treats that as a miss.
	 */
	private HashMap<String, SoftReference<Drawable>> images = new HashMap<String, SoftReference<Drawable>>();

	public ClassTeacherAdapter(Context context, List<Teacher> teachers,
			ListView listView) {
		mContext = context;
		this.mInflater = LayoutInflater.from(context);
		// A null list is replaced by an empty one, so getCount returns 0 instead of failing.
		if (teachers != null) {
			LogUtil.info(TAG, "teachers is not null");
			this.mTeachers = teachers;
		} else {
			LogUtil.info(TAG, "teacher is null");
			this.mTeachers = new ArrayList<Teacher>();
		}
		this.mListView = listView;

		this.asyncImageLoader = new AsyncImageLoader();
	}

	@Override
	public int getCount() {
		LogUtil.info(TAG, "size= " + mTeachers.size());
		return mTeachers.size();
	}

	@Override
	public Object getItem(int position) {
		return mTeachers.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder holder = null;

		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.teacher_item_view, null);
			holder = new ViewHolder();
			holder.mTeacherPhoto = (ImageView) convertView
					.findViewById(R.id.teacher_item_photo);
			holder.mTeacherName = (TextView) convertView
					.findViewById(R.id.teacher_item_name);
			holder.mTeacherSubject = (TextView) convertView
					.findViewById(R.id.teacher_item_subject);
			holder.mTeacherClass = (TextView) convertView
					.findViewById(R.id.teacher_item_class);
			holder.mTeacherBg = (RelativeLayout)convertView.findViewById(R.id.other_tea_bg1);
			holder.mTeacherType = (ImageView)convertView.findViewById(R.id.teacher_item_img);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		holder.mTeacherName.setText(mTeachers.get(position).getTname());
		holder.mTeacherSubject.setText(mTeachers.get(position).getSubject());
		holder.mTeacherClass.setText(mTeachers.get(position).getClasses());
		
		// Rows whose position field equals this literal get the visible type icon and the first
		// background; every other row hides the icon and uses the second one. Both branches set
		// both views, so a recycled row never keeps the previous row's style.
		if(mTeachers.get(position).getPosition().equals("班主任")){
			holder.mTeacherType.setVisibility(View.VISIBLE);
			holder.mTeacherBg.setBackgroundResource(R.drawable.other_tea_bg1);
		}else{
			holder.mTeacherType.setVisibility(View.GONE);
			holder.mTeacherBg.setBackgroundResource(R.drawable.other_tea_bg2);
		}

		Teacher teacher = mTeachers.get(position);
		// A teacher id of 42 gives AGENT_URL followed by "?ac=getface&uid=42".
		String tUrl = App.AGENT_URL + "?ac=getface" + "&uid="
				+ teacher.getTid();
		// The tag records which photo this row now expects; the load callback in setImage compares
		// against it.
		holder.mTeacherPhoto.setTag(AsyncImageLoader.getFileName(tUrl, 1));
		// A reused row drops the photo of the teacher it showed before.
		holder.mTeacherPhoto.setImageDrawable(null);

		loadImage(tUrl, holder, 1);

		return convertView;
	}

	private void loadImage(String tUrl, final ViewHolder holder, int flag) {
		// A cached entry whose drawable is still alive is shown at once; no entry, or one whose
		// drawable was reclaimed, goes to setImage.
		SoftReference<Drawable> reference = images.get(tUrl);
		if (reference == null) {
			// 预加载数据,得到数据cache缓存
			// 预加载到内存,增加从内存中取值的概率
			setImage(tUrl, holder, flag);
		} else {
			// 内存中存在
			Drawable d = reference.get();
			// 内存被回收
			if (d == null) {
				setImage(tUrl, holder, flag);
			} else {
				setDrawable(d, holder);
			}
		}
	}

	private void setImage(String tUrl, final ViewHolder holder, final int flag) {
		// The holder's hash identifies the request. The callback caches under the URL the loader
		// reports, which loadImage looks up under the same key; a row reused for another teacher
		// since keeps its own photo.
		AsyncImageLoader.loadAdapterDrawable(holder.hashCode(), tUrl, flag,
				new AsyncImageLoader.ImageCallback() {

					@Override
					public void imageLoaded(Drawable imageDrawable,
							String imageUrl) {
						// Compares file names built with the same flag as the tag; a mismatch
						// means the row was bound to another teacher meanwhile, so the drawable is
						// cached but not drawn.
						if (AsyncImageLoader.getFileName(imageUrl, flag).equals(holder.mTeacherPhoto.getTag())) {
							setDrawable(imageDrawable, holder);
						}
						// The drawable is cached whether or not it was drawn, so scrolling back to
						// that teacher is served from memory.
						images.put(imageUrl, new SoftReference<Drawable>(
								imageDrawable));
					}
				});
	}

	private void setDrawable(Drawable d, ViewHolder holder) {
		ImageView imageViewByTag = holder.mTeacherPhoto;
		if (imageViewByTag != null) {
			imageViewByTag.setImageDrawable(d);
		}
	}

	/**
	 * Empties the cache but keeps the map, so a load that completes later still has it.
	 */
	public void clear() {
		if (!images.isEmpty()) {
			images.clear();
		}
	}

	/**
	 * Built once per inflated row in getView and kept as that row's tag.
	 */
	class ViewHolder {
		TextView mTeacherName;
		ImageView mTeacherPhoto;
		TextView mTeacherSubject;
		TextView mTeacherClass;
		ImageView mTeacherType;
		RelativeLayout mTeacherBg;
	}
}

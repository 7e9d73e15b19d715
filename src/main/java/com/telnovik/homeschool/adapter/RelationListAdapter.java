package com.telnovik.homeschool.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telnovik.homeschool.R;
import com.telnovik.homeschool.bean.Student;
import com.telnovik.homeschool.utils.AsyncImageLoader;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Lists students with school, class, face photo and an unread-message badge.
 */
public class RelationListAdapter extends BaseAdapter {
    private static final String TAG = RelationListAdapter.class.getSimpleName();
    private Context mContext;
    private LayoutInflater mInflater;
    private List<Student> mStudents;

    private HashMap<String, SoftReference<Drawable>> images = new HashMap<String, SoftReference<Drawable>>();
    private AsyncImageLoader asyncImageLoader = new AsyncImageLoader();

    /**
     * A null list becomes an empty one, and a given list is kept by reference.
     */
    public RelationListAdapter(Context context, List<Student> students) {
        super();
        mContext = context;
        mInflater = LayoutInflater.from(context);
        if (students != null) {
            mStudents = students;
        } else {
            mStudents = new ArrayList<Student>();
        }
    }

    @Override
    public int getCount() {
        return mStudents.size();
    }

    @Override
    public Object getItem(int position) {
        return mStudents.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        ViewHolder holder;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.relation_list_item_view,
                    null);
            holder = new ViewHolder();
            holder.mRelationName = (TextView) convertView
                    .findViewById(R.id.relation_item_name);
            holder.mRelationSchool = (TextView) convertView
                    .findViewById(R.id.relation_item_school);
            holder.mRelationClass = (TextView) convertView
                    .findViewById(R.id.relation_item_class);
            holder.mRelationPhoto = (ImageView) convertView
                    .findViewById(R.id.relation_item_photo);
            holder.mRelationAttention = (TextView) convertView
                    .findViewById(R.id.relation_item_mark);
            holder.mRelationLayout = (LinearLayout) convertView
                    .findViewById(R.id.relation_item_layout);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.mRelationName.setText(mStudents.get(position).getSname());
        Student std = mStudents.get(position);
        // The face URL is built from each student's own server URL plus the student id.
        String photoUrl = std.getServerurl() + "?ac=getface&uid="
                + std.getSid();
        holder.mRelationPhoto.setTag(AsyncImageLoader.getFileName(photoUrl, 1));
        // A reused row drops the photo of the student it showed before.
        holder.mRelationPhoto.setImageDrawable(null);
        loadImage(photoUrl, holder, 1);

        holder.mRelationSchool.setText(std.getSchoolname());
        holder.mRelationClass.setText(std.getClazz());
        String count = mStudents.get(position).getMsgCount();
        // The badge is hidden when the count is empty or "0". Counts above 99 show "99+": "150"
        // gives "99+" and "7" gives "7". A non-numeric count throws NumberFormatException.
        if (!TextUtils.isEmpty(count)) {
            if (!count.equals("0")) {
                holder.mRelationLayout.setVisibility(View.VISIBLE);
                if (Integer.parseInt(std.getMsgCount()) > 99) {
                    holder.mRelationAttention.setText("99+");
                } else {
                    holder.mRelationAttention.setText(std.getMsgCount());
                }
            } else {
                holder.mRelationLayout.setVisibility(View.GONE);
            }
        } else {
            holder.mRelationLayout.setVisibility(View.GONE);
        }

        return convertView;
    }

    private void loadImage(String url, ViewHolder holder, int flag) {
        // The cache is keyed by the full URL. A collected drawable triggers a reload.
        SoftReference<Drawable> reference = images.get(url);
        if (reference == null) {
            setImage(url, holder, flag);
        } else {
            Drawable drawable = reference.get();
            if (drawable == null) {
                setImage(url, holder, flag);
            } else {
                setDrawable(drawable, holder);
            }
        }
    }

    private void setImage(String url, final ViewHolder holder, final int flag) {
        AsyncImageLoader.loadAdapterDrawable(holder.hashCode(), url, flag,
                new AsyncImageLoader.ImageCallback() {

                    @Override
                    public void imageLoaded(Drawable imageDrawable,
                            String imageUrl) {
                        // Null results are cached too. Their reference yields null, so the next
                        // bind loads again. A row reused for another student since keeps its own.
                        if (AsyncImageLoader.getFileName(imageUrl, flag).equals(holder.mRelationPhoto.getTag())) {
                            setDrawable(imageDrawable, holder);
                        }
                        images.put(imageUrl, new SoftReference<Drawable>(
                                imageDrawable));
                    }
                });
    }

    private void setDrawable(Drawable drawable, ViewHolder holder) {
        ImageView imageView = holder.mRelationPhoto;
        if (imageView != null) {
            imageView.setImageDrawable(drawable);
        }
    }

    class ViewHolder {
        TextView mRelationName;
        TextView mRelationSchool;
        TextView mRelationClass;
        ImageView mRelationPhoto;
        TextView mRelationAttention;
        LinearLayout mRelationLayout;
    }
}

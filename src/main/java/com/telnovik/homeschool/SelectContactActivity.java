/*
 * Shows contacts read through the content resolver in a searchable list with an alphabet index,
 * and returns the mobile number of the tapped contact to the caller. Every query goes through
 * ContactHandler with token 0: the first comes from initData and one more from FilterWatcher on
 * each keystroke. Each result comes back in handleContactData, which rebuilds the contacts list
 * and passes the same cursor to the section indexer and then to the adapter. The side index bar
 * scrolls the list through the indexer and shows the touched letter in a separate overlay window,
 * which a delayed handler message hides again. The title shows how many of five slots remain,
 * based on the relations passed in the intent.
 */
package com.telnovik.homeschool;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.telnovik.homeschool.bean.Contact;
import com.telnovik.homeschool.bean.Relations;
import com.telnovik.homeschool.common.StaticData;
import com.telnovik.homeschool.dao.ContactHandler;
import com.telnovik.homeschool.utils.ContactPhotoLoader;
import com.telnovik.homeschool.view.ContactIndexView;
import com.telnovik.homeschool.view.IphoneClearEditText;
import com.telnovik.homeschool.view.JPSectionIndexer;

import java.util.ArrayList;
import java.util.List;

public class SelectContactActivity extends BaseActivity implements 
									ContactIndexView.OnTouchIndexListener,ContactHandler.ContactCallBackData,
											AdapterView.OnItemClickListener,View.OnClickListener{

	private static final String TAG = SelectContactActivity.class.getSimpleName();
	
	private TextView mTitleTv;
	private Button mTopLeftBtn;
	private Button mTopRightBtn;
	private IphoneClearEditText mClearEditText;
	private FilterWatcher mFilterWatcher;
	private ListView mContactList;
	private ContactIndexView mContactIndexView;
	private ContactPhotoLoader mPhotoLoader;
	private ContactAdapter mAdapter;
	private JPSectionIndexer mSectionIndexer;
	/**
	 * Index letters read from a string resource; they reach the section indexer only when the
	 * first query result creates it.
	 */
	private String mAlphabet;
	private InputMethodManager mInputManager;
	private ContactHandler mContactHandler;
	/**
	 * Text of the search box as last typed, kept as a String and used to build the filter query.
	 */
	private String mFilterText;
	/**
	 * Letter bubble added straight to the window manager, outside the activity layout:
	 * onTouchingIndexChanged shows it, the handler hides it and onDestroy removes it.
	 */
	private TextView overlay;
	/**
	 * Rebuilt from each query cursor in cursor order, so row n of the list is entry n here; null
	 * until the first result arrives.
	 */
	private List<Contact> contacts;
	private LinearLayout mTopRightLayout;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_contact);
		
		// The caller must put a Relations object under "relations"; the number of its users
		// decides how many slots remain.
		Bundle bundle = getIntent().getExtras();
		Relations relations = (Relations) bundle.getSerializable("relations");
		
		int maxSize = 5;
		
		// With 2 users already in relations, selectSize is 5 - 2 = 3 and the title reads (3/5).
		int selectSize = maxSize - relations.getUsers().size();
		
		 mAlphabet = getResources().getString(R.string.fast_scroll_alphabet);
		 mPhotoLoader = new ContactPhotoLoader(this,R.drawable.default_contact_photo);
		 mInputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		 
		 // Order matters: the photo loader, alphabet and input manager exist before the views and
		 // adapter that use them, and initView assigns mTitleTv and mAdapter before initData
		 // starts the query whose result is bound to that adapter.
		 initOverlay();
		 initView();
		 initData();
		 mTitleTv.setText("添加授权("+selectSize+"/"+maxSize+")");
	}
	
	private void initView(){
		
		mClearEditText = (IphoneClearEditText) findViewById(R.id.contact_filter);
		 mFilterWatcher = new FilterWatcher();
		 mClearEditText.getEditText().addTextChangedListener(mFilterWatcher);
		 
		 mTitleTv = (TextView) findViewById(R.id.top_bar_tv);
		 mTopRightBtn = (Button) findViewById(R.id.top_bar_right_btn);
		 mContactIndexView = (ContactIndexView) findViewById(R.id.sectionIndex);
		 mContactIndexView.setOnTouchIndexChangedListener(this);
		 mTopLeftBtn = (Button) findViewById(R.id.top_bar_left_btn);
		 mContactList = (ListView) findViewById(R.id.contact_list);
		 mTopRightLayout = (LinearLayout) findViewById(R.id.top_bar_right_layout);
		 mTopRightLayout.setVisibility(View.VISIBLE);
		 mTopLeftBtn.setBackgroundResource(R.drawable.comm_icon2);
		 // Starts with no cursor, so the list is empty until the first query result reaches
		 // changeCursor; the adapter also listens to scrolling.
		 mAdapter = new ContactAdapter(this, null);
		 mTopRightBtn.setBackgroundResource(R.drawable.comm_icon3);
		 mContactList.setOnScrollListener(mAdapter);
		 mContactList.setOnItemClickListener(this);
		 mContactList.setAdapter(mAdapter);
		 mTopLeftBtn.setOnClickListener(this);
		 mTopRightBtn.setOnClickListener(this);
		
	}
	
	
	private void initData(){
		
		mContactHandler = new ContactHandler(getContentResolver());
		// The callback is set first, as a host may answer the query at once.
		mContactHandler.setCallBack(this);
		// Token 0 is the only token handleContactData acts on; the filter queries reuse it, so
		// both kinds of result take the same path.
		mContactHandler.getContactDatas(0, StaticData.ContactSQL.GROUP_BY);
	}
	
	private void initOverlay(){
		try {
			
			overlay = (TextView) LayoutInflater.from(this).inflate(R.layout.smsgroupoverlay, null);
			overlay.setVisibility(View.INVISIBLE);
			// Not focusable and not touchable, so the overlay never takes key input and touches
			// pass to the list and index bar under it.
			WindowManager.LayoutParams lp = new WindowManager.LayoutParams(
					WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT,
					WindowManager.LayoutParams.TYPE_APPLICATION,
					WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
							| WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
					PixelFormat.TRANSLUCENT);
			WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
			windowManager.addView(overlay, lp);
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onTouchingIndexChanged(String s) {
		// Ignored until the first query result has created the indexer. The touched letter maps to
		// a section and that section to its first row; a section starting at row 12 selects row
		// 12.
		if(mSectionIndexer != null){
			int  section = mSectionIndexer.getSectionIndex(s);
			int  position = mSectionIndexer.getPositionForSection(section);
			overlay.setVisibility(View.VISIBLE);
			overlay.setText(s);
			mContactList.setSelection(position);
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		mPhotoLoader.resume();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		mPhotoLoader.stop();
		// changeCursor closes the adapter's last cursor.
		mAdapter.changeCursor(null);
		WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		// The overlay was added to the window manager by hand, so it has to be removed here or it
		// would outlive the activity's window.
		windowManager.removeView(overlay);
	}
	
	/**
	 * Any message hides the overlay if it is showing; only onDismissOverlay sends one.
	 */
	private Handler handler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			if(overlay.getVisibility() == View.VISIBLE){
				overlay.setVisibility(View.GONE);
			}
		}
	};
	@Override
	public void onDismissOverlay() {
		
		// Delays hiding by 500 ms after the touch on the index bar ends, so the letter stays
		// visible for half a second.
		handler.sendEmptyMessageDelayed(0, 500);
	}
	
	@Override
	public void handleContactData(Object result, int token) {
		
		// A null result is dropped and the list keeps its current cursor.
		if(result != null){
			
			switch (token) {
			case 0:
				
				Cursor cursor = (Cursor) result;
				
				contacts = new ArrayList<Contact>();
				// On an empty cursor moveToFirst fails and isAfterLast is already true, so
				// contacts ends up empty. Columns 1, 2 and 3 are the id, name and mobile, the same
				// ones bindView reads.
				cursor.moveToFirst();
				
				while (!cursor.isAfterLast()) {
					Contact contactsMode = new Contact();
					contactsMode.setContactId(cursor.getString(1));
					contactsMode.setDisplayName(cursor.getString(2));
					contactsMode.setMobile(cursor.getString(3));
					
					contacts.add(contactsMode);
					cursor.moveToNext();
				}
				
				// The loop leaves the cursor past its last row; the adapter moves it to each row's
				// position itself when binding.
				changeCursor(cursor);
				break;
			default:
				break;
			}
		}
	}
	
	private class FilterWatcher implements TextWatcher {

		@Override
		public void afterTextChanged(Editable s) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int before,
				int count) {

		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			// Every change starts a new query, including deleting the last character; its cursor
			// replaces the current one through handleContactData.
			mFilterText = s + "";
			mContactHandler.getContactDatas(0,
					StaticData.ContactSQL.filterByNameOrNumber(mFilterText));
		}

	}
	
	/**
	 * Updates the indexer before the adapter, so that bindSectionHeader finds sections for the new
	 * cursor when the adapter redraws. The indexer is built once, on the first result, and only
	 * rebound to later cursors.
	 */
	private void changeCursor(Cursor cursor) {

		if (mSectionIndexer == null) {
			mSectionIndexer = new JPSectionIndexer(cursor,
					1, mAlphabet,StaticData.getInstance().getContactsMap());
		} else {
			mSectionIndexer.setCursor(cursor);
		}
		mAdapter.changeCursor(cursor);

	}

	
	/**
	 * Stored as each row view's tag by newView; the id fields record which contact the row was
	 * last bound to.
	 */
	public class ViewHolder {
		TextView indexHead;
		TextView name;
		TextView number;
		CheckBox check;
		ImageView photo;
		String contactId;
		String rawContactId;
		String lookUpKey;
	}
	
	private class ContactAdapter extends CursorAdapter implements  AbsListView.OnScrollListener{
		
		
		private LayoutInflater mInflater;
		
		public ContactAdapter(Context context, Cursor c) {
			super(context, c);
			mInflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public void bindView(View view, Context context, Cursor cursor) {
			 // Cursor columns used per row: 1 contact id, 2 name, 3 number, 4 photo id, 5 raw
			 // contact id, 7 lookup key.
			 ViewHolder holder = (ViewHolder) view.getTag();
			 
			 long photoId = cursor.getLong(4);
			 
			 String name = cursor.getString(2);
			 String number = cursor.getString(3);
			 String contactId = cursor.getString(1);
			 String rawContactId = cursor.getString(5);
			 String lookUpKey = cursor.getString(7);
			 if(holder != null){
				// Rows are recycled, so the header is hidden first and only bindSectionHeader can
				// show it again, for the row that starts a section.
				holder.indexHead.setVisibility(View.GONE);
				holder.check.setChecked(false);
				holder.check.setVisibility(View.VISIBLE);
				holder.check.setVisibility(View.GONE);
				holder.contactId = contactId;
				holder.rawContactId = rawContactId;
				holder.lookUpKey = lookUpKey;
				holder.name.setText(name);
				holder.number.setText(number);
				mPhotoLoader.loadPhoto(holder.photo, photoId);
				bindSectionHeader(view, cursor.getPosition());
			 }
		}
		
		@Override
		public long getItemId(int position) {
			// Returns the raw contact id from column 5 for a position inside the cursor, and 0 for
			// any position outside it.
			return position >= 0 && position < getCount()
					&& getCursor().moveToPosition(position) ? getCursor()
					.getLong(5) : 0;
		}
		private void bindSectionHeader(View view, int position) {

			if (mSectionIndexer != null) {
				// If sections start at rows 0, 4 and 9, row 4 maps to section 1, whose first row
				// is 4, so it shows the header; rows 5 to 8 also map to section 1 but fail the
				// check and stay without one.
				int section = mSectionIndexer.getSectionForPosition(position);
				// position is in current section.
				if (mSectionIndexer.getPositionForSection(section) == position) {
					// then set the section header visible.

					ViewHolder viewHolder = (ViewHolder) view.getTag();

					if (viewHolder != null) {
						String secStr = (String) mSectionIndexer.getSections()[section];
						viewHolder.indexHead.setText(secStr);
						viewHolder.indexHead.setVisibility(View.VISIBLE);
					}
				}
			}
		}

		@Override
		public View newView(Context context, Cursor cursor, ViewGroup parent) {
			
			View view = mInflater.inflate(R.layout.contact_list_item, null);
			
			ViewHolder holder = new ViewHolder();

			holder.indexHead = (TextView) view.findViewById(R.id.indexHead);
			holder.photo = (ImageView) view.findViewById(R.id.photo);
			holder.name = (TextView) view.findViewById(R.id.name);
			holder.number = (TextView) view.findViewById(R.id.number);
			holder.check = (CheckBox) view.findViewById(R.id.selectView);

			view.setTag(holder);

			return view;
		}
		
		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
		}

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			// A fling pauses photo loading until the list settles or is dragged again; every
			// scroll state change also hides the soft keyboard opened by the search box.
			if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING) {
				mPhotoLoader.pause();
			} else {
				mPhotoLoader.resume();
			}
			if (mInputManager != null) {
				mInputManager.hideSoftInputFromWindow(
						mContactList.getApplicationWindowToken(),
						InputMethodManager.HIDE_NOT_ALWAYS);
			}
		}
		
	}

	/**
	 * Returns the picked contact's number as the result "number".
	 */
	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
		Intent data = new Intent();
		// arg2 indexes contacts, which was built from the same cursor the list shows, so the
		// number belongs to the tapped row.
		data.putExtra("number", contacts.get(arg2).getMobile());
		setResult(RESULT_OK, data);
		finish();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Only the left button closes the screen; the right button has this listener but falls to
		// default. Finishing without setResult gives the caller RESULT_CANCELED.
		case R.id.top_bar_left_btn:
			
			this.finish();
			break;
		default:
			break;
		}
	}
}

/*
 * Robolectric tests that run against the data server() returns, signed in as the default account
 * with ContactsStub installed. The first follows the authorise list from loading, through adding a
 * picked contact, to cancelling one relative, and checks both the screen and the server data. The
 * second drives the contact picker directly and checks sorting with section letters, the letter
 * rail, text filtering and the returned number.
 */
package com.telnovik.homeschool;

import static com.telnovik.homeschool.Support.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.SystemClock;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.telnovik.homeschool.bean.Relations;
import com.telnovik.homeschool.common.StaticData;
import com.telnovik.homeschool.dao.ContactHandler;
import com.telnovik.homeschool.json.DataCommple;
import com.telnovik.homeschool.view.IphoneClearEditText;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import stub.ContactsStub;

/** The relatives authorised for a student, and picking a contact to add. */
@RunWith(RobolectricTestRunner.class)
public class AuthorizeTest {

	/**
	 * The object server() returned, read after a cancel to check what the relatives list holds.
	 */
	private JsonObject data;

	@Before
	public void setUp() throws Exception {
		data = server();
		signIn(MOBILE, CODE, 0);
		ContactsStub.install();
	}

	private static String title(Activity activity) {
		return ((TextView) activity.findViewById(R.id.top_bar_tv)).getText().toString();
	}

	@Test
	public void relativesAreCancelledResentAndAddedFromContacts() throws Exception {
		AuthorizeActivity authorize = open(AuthorizeActivity.class, null);
		ListView list = (ListView) authorize.findViewById(R.id.activity_authorize_list);
		// The title counts the loaded relatives against five, and the list's last row is the add
		// entry.
		await(() -> title(authorize).equals("授权成员(3/5)"));
		assertEquals("老爸|13812345678|老妈|13712340000|爷爷|13612340001|添加授权|", texts(list));
		// The first row hides its type control, which later rows use to cancel a relative.
		assertEquals(View.GONE, list.getChildAt(0).findViewById(R.id.module_child_item_type).getVisibility());

		authorize.findViewById(R.id.activity_add_authorize).performClick();
		// The add button starts the picker for a result; the test opens that same intent here and
		// then delivers its result back by hand.
		Intent pick = nextStarted();
		SelectContactActivity picker = open(SelectContactActivity.class, pick);
		ListView contacts = (ListView) picker.findViewById(R.id.contact_list);
		await(() -> contacts.getChildCount() == 5);
		// Picking the fifth contact finishes the picker, and the returned result adds a fourth
		// relative.
		contacts.performItemClick(contacts.getChildAt(4), 4, 4);
		assertTrue(picker.isFinishing());
		shadowOf(authorize).receiveResult(pick, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
		await(() -> title(authorize).equals("授权成员(4/5)"));
		assertTrue(texts(list).contains("亲友|13800001111|"));

		// Cancelling the second row's relative leaves four list rows and three entries in the
		// server data, without the cancelled number.
		list.getChildAt(1).findViewById(R.id.module_child_item_type).performClick();
		await(() -> list.getChildCount() == 4);
		assertEquals(3, data.getAsJsonObject("relatives").getAsJsonArray("S1").size());
		assertFalse(data.getAsJsonObject("relatives").getAsJsonArray("S1").toString().contains("13712340000"));
	}

	/**
	 * A short screen, so the contact list can't show every row at once and a jump can move its
	 * first visible row.
	 */
	@Test
	@Config(qualifiers = "h240dp")
	public void contactPickerSortsIndexesFiltersAndReturnsTheNumber() throws Exception {
		Relations relations = DataCommple.getInstance().getRelatives(prefs().getString("token", ""), "S1", app());
		Intent intent = new Intent(app(), SelectContactActivity.class).putExtra("relations", relations);
		SelectContactActivity picker = open(SelectContactActivity.class, intent);
		assertEquals("添加授权(2/5)", title(picker));
		ListView contacts = (ListView) picker.findViewById(R.id.contact_list);
		await(() -> contacts.getCount() == 5);
		StringBuilder rows = new StringBuilder();
		// Rows come straight from the adapter, so rows off screen are included; each starts with
		// its section letter.
		for (int i = 0; i < 5; i++) {
			rows.append(texts(contacts.getAdapter().getView(i, null, contacts)));
		}
		assertEquals("A|Alice Brown|13900002222|B|Bob|13100005555|L|李娜|15000003333|W|王芳|18600004444|Z|张伟|13800001111|",
				rows.toString());

		View rail = picker.findViewById(R.id.sectionIndex);
		long t = SystemClock.uptimeMillis();
		// On a 27-letter rail, y at 12.5/27 of the height falls mid-way in slot 12; the list then
		// jumps so that its third row is first.
		rail.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, rail.getHeight() * 12.5f / 27, 0));
		rail.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 5, rail.getHeight() * 12.5f / 27, 0));
		await(() -> contacts.getFirstVisiblePosition() == 2);

		((IphoneClearEditText) picker.findViewById(R.id.contact_filter)).getEditText().setText("王");
		// Setting the field's text filters the list by name, leaving one row.
		await(() -> contacts.getChildCount() == 1);
		((IphoneClearEditText) picker.findViewById(R.id.contact_filter)).getEditText().setText("1390");
		// A digit prefix filters by phone number instead.
		await(() -> texts(contacts).equals("A|Alice Brown|13900002222|"));
		contacts.performItemClick(contacts.getChildAt(0), 0, 0);
		assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
		assertEquals("13900002222", shadowOf(picker).getResultIntent().getStringExtra("number"));

		// With no contact excluded the filter still holds; a group that the provider can't answer has
		// no ids.
		Cursor filtered = app().getContentResolver().query(Phone.CONTENT_URI, null,
				StaticData.ContactSQL.getContactByExceptIdLike("", "王"), null, null);
		assertEquals(1, filtered.getCount());
		List<Object> ids = new ArrayList<Object>();
		ContactHandler groups = new ContactHandler(app().getContentResolver());
		groups.setCallBack((data, token) -> ids.add(data));
		groups.getContactByGroupId(ContactHandler.TOKEN_CONTACT_ID_IN_GROUP, null);
		// The handler reports through its callback, so the test waits for the single answer.
		await(() -> ids.size() == 1);
		assertEquals("", ids.get(0));
	}
}

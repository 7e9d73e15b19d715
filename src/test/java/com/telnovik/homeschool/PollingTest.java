/*
 * Runs the polling service and the notification flow. The first test opens main so the service
 * intent is recorded, then starts MyService by hand and waits for one notification. It checks the
 * stored and server state, follows the notification through JumpActivity to the homework screen,
 * and destroys the service, checking that its timer threads end. Last, it rewinds
 * NotificationReceiver's counter to show that a reused number still carries its own messages. The
 * second test opens the notice screen with pushed messages carried in the intent.
 */
package com.telnovik.homeschool;

import static com.telnovik.homeschool.Support.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Parcelable;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.telnovik.homeschool.bean.Messages;
import com.telnovik.homeschool.dao.SqliteUtil;
import com.telnovik.homeschool.json.DataCommple;
import com.telnovik.homeschool.notice.TradeNoticeActivity;
import com.telnovik.homeschool.service.MyService;
import com.telnovik.homeschool.service.NotificationReceiver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

import java.lang.reflect.Field;
import java.util.HashSet;
import java.util.Set;

/** Polling for new messages, and the notification that opens them. */
@RunWith(RobolectricTestRunner.class)
public class PollingTest {

	@Test
	public void newMessagesAreStoredMarkedReceivedAndNotified() throws Exception {
		JsonObject data = server();
		MainScreenTest.openMain(signIn(MOBILE, CODE, 0));
		await(() -> SqliteUtil.getInstance(app()).queryMessageType(app(), "S1").size() == 2);
		// The intent main used to start the service is reused here to build it.
		Intent service = shadowOf(app()).getNextStartedService();
		NotificationManager manager = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
		// Threads are snapshotted before and after create so that only the threads create started
		// are kept, and of those only ones named Timer.
		Set<Thread> before = new HashSet<Thread>(Thread.getAllStackTraces().keySet());
		ServiceController<MyService> polling = Robolectric.buildService(MyService.class, service).create();
		Set<Thread> timer = new HashSet<Thread>(Thread.getAllStackTraces().keySet());
		timer.removeAll(before);
		timer.removeIf(thread -> !thread.getName().startsWith("Timer"));
		await(() -> shadowOf(manager).size() == 1);
		// All 15 polled messages, the 12 notices and 3 homework, are stored unread.
		assertEquals(15, SqliteUtil.getInstance(app()).queryMessageByIsRead(app(), "S1", "1").size());
		// The server data gains a Received field on the first message once the client has reported
		// it.
		await(() -> data.getAsJsonArray("messages").get(0).getAsJsonObject().has("Received"));
		// The poll also records a lastDate on the student S1 under F100.
		assertNotNull(SqliteUtil.getInstance(app()).queryTypeSqlData(app(), "S1", "F100").get(0).lastDate);

		Notification notification = shadowOf(manager).getAllNotifications().get(0);
		Intent jump = shadowOf(notification.contentIntent).getSavedIntent();
		assertEquals(JumpActivity.class.getName(), jump.getComponent().getClassName());
		// JumpActivity finishes at once and starts the notice screen, which here shows homework.
		assertTrue(open(JumpActivity.class, jump).isFinishing());
		TradeNoticeActivity notices = open(TradeNoticeActivity.class, nextStarted());
		await(() -> "家庭作业".equals(((TextView) notices.findViewById(R.id.top_bar_tv)).getText().toString()));

		// The polling ends with the service.
		polling.destroy();
		// Each timer thread gets up to five seconds to stop after destroy.
		for (Thread thread : timer) {
			thread.join(5000);
			assertFalse(thread.getName(), thread.isAlive());
		}

		// A restarted process counts its notifications from the start again: a notification that
		// takes an earlier one's number opens its own messages.
		Field number = NotificationReceiver.class.getDeclaredField("NOTIFICATION_ID");
		number.setAccessible(true);
		// Decrementing the static counter makes the next notification reuse the previous one's
		// number.
		number.setInt(null, number.getInt(null) - 1);
		Messages later = DataCommple.getInstance().getMessage(prefs().getString("token", ""), "S1", "",
				prefs().getString("fid", ""), app());
		// Gives this batch its own Curtime so the reopened intent can be told apart from the
		// earlier one.
		later.Curtime = "2027-01-01 08:00:00";
		new NotificationReceiver().onReceive(app(), new Intent("org.allin.android.receiver").putExtra("message", (Parcelable) later));
		Intent reopen = shadowOf(shadowOf(manager).getAllNotifications().get(0).contentIntent).getSavedIntent();
		assertEquals("2027-01-01 08:00:00", ((Messages) reopen.getParcelableExtra("message")).Curtime);
	}

	@Test
	public void pushedMessagesShowWhenOpenedBeforeTheyAreStored() throws Exception {
		server();
		MainScreenTest.openMain(signIn(MOBILE, CODE, 0));
		await(() -> SqliteUtil.getInstance(app()).queryMessageType(app(), "S1").size() == 2);
		Messages pushed = DataCommple.getInstance().getMessage(prefs().getString("token", ""), "S1",
				"2026-12-11 00:00:00", prefs().getString("fid", ""), app());
		// The messages go in as a Parcelable extra. The list shows them even though they were
		// never inserted into the store.
		TradeNoticeActivity notices = open(TradeNoticeActivity.class,
				new Intent(app(), TradeNoticeActivity.class).putExtra("message", (Parcelable) pushed));
		ListView list = (ListView) notices.findViewById(R.id.activity_notice_list);
		await(() -> texts(list).equals("刘老师|数学|16:00|订正测验试卷。|"));
	}
}

package com.telnovik.homeschool;

import static com.telnovik.homeschool.Support.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.telnovik.homeschool.dao.SqliteUtil;
import com.telnovik.homeschool.notice.TradeNoticeActivity;
import com.telnovik.homeschool.service.MyService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Job 15: polling for new messages, and the notification that opens them. */
@RunWith(RobolectricTestRunner.class)
public class PollingTest {

	@Test
	public void newMessagesAreStoredMarkedReceivedAndNotified() throws Exception {
		JsonObject data = server();
		MainScreenTest.openMain(signIn(MOBILE, CODE, 0));
		await(() -> SqliteUtil.getInstance(app()).queryMessageType(app(), "S1").size() == 2);
		Intent service = shadowOf(app()).getNextStartedService();
		NotificationManager manager = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
		Robolectric.buildService(MyService.class, service).create();
		await(() -> shadowOf(manager).size() == 1);
		assertEquals(15, SqliteUtil.getInstance(app()).queryMessageByIsRead(app(), "S1", "1").size());
		await(() -> data.getAsJsonArray("messages").get(0).getAsJsonObject().has("Received"));
		assertNotNull(SqliteUtil.getInstance(app()).queryTypeSqlData(app(), "S1", "F100").get(0).lastDate);

		Notification notification = shadowOf(manager).getAllNotifications().get(0);
		Intent jump = shadowOf(notification.contentIntent).getSavedIntent();
		assertEquals(JumpActivity.class.getName(), jump.getComponent().getClassName());
		assertTrue(open(JumpActivity.class, jump).isFinishing());
		TradeNoticeActivity notices = open(TradeNoticeActivity.class, nextStarted());
		await(() -> "家庭作业".equals(((TextView) notices.findViewById(R.id.top_bar_tv)).getText().toString()));
	}
}

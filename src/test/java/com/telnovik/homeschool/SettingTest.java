/*
 * Covers the settings screen, feedback and the crash handler. setUp starts the fake server,
 * keeping its data so tests can change or read it, and signs in. The settings test opens each page
 * and takes the update offer while the server lists a newer version. It then gets a toast once the
 * versions match, and logs out. The feedback test checks the counter and the refusal of empty
 * text, and the crash test checks that a log file is written and the crash passed on.
 */
package com.telnovik.homeschool;

import static com.telnovik.homeschool.Support.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.telnovik.homeschool.common.StaticData;
import com.telnovik.homeschool.login.LoginActivity;
import com.telnovik.homeschool.setting.FeedBackActivity;
import com.telnovik.homeschool.setting.ModifyPasswordActivity;
import com.telnovik.homeschool.setting.SettingActivity;
import com.telnovik.homeschool.utils.CrashHandler;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/** The settings, the feedback and the crash log. */
@RunWith(RobolectricTestRunner.class)
public class SettingTest {

	/**
	 * The fake server's data, whose app version the settings test edits and whose feedback the
	 * feedback test reads.
	 */
	private JsonObject data;

	@Before
	public void setUp() throws Exception {
		data = server();
		signIn(MOBILE, CODE, 0);
	}

	@Test
	public void settingsOpenPagesCheckForUpdatesAndLogOut() throws Exception {
		SettingActivity setting = open(SettingActivity.class, null);
		setting.findViewById(R.id.feed_back).performClick();
		assertEquals(FeedBackActivity.class.getName(), nextStarted().getComponent().getClassName());
		setting.findViewById(R.id.modify_password).performClick();
		ModifyPasswordActivity password = open(ModifyPasswordActivity.class, nextStarted());
		assertEquals("修改密码", ((TextView) password.findViewById(R.id.top_bar_tv)).getText().toString());
		password.findViewById(R.id.top_bar_left_btn).performClick();
		assertTrue(password.isFinishing());

		setting.findViewById(R.id.update_version).performClick();
		await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("已有新版本，是否升级？", shadowOf(dialog).getTitle().toString());
		// Accepting the offer starts a view intent for the apk's download url. Idling the main
		// looper lets the posted start run.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent download = nextStarted();
		assertEquals(Intent.ACTION_VIEW, download.getAction());
		assertEquals("http://update.school.example/upgrade/homeschool.apk", download.getDataString());

		// Once the server's version is 1.12, the check toasts that the app is current and gives
		// that version number.
		data.getAsJsonObject("app").addProperty("version", "1.12");
		setting.findViewById(R.id.update_version).performClick();
		await(() -> "当前已是最新版本   版本号:1.12".equals(ShadowToast.getTextOfLatestToast()));

		// Logging out clears the token, sets isfirst_login to false, finishes settings and opens
		// the login screen.
		setting.findViewById(R.id.logOut).performClick();
		assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());
		assertTrue(setting.isFinishing());
		assertEquals("", prefs().getString("token", ""));
		assertFalse(prefs().getBoolean("isfirst_login", true));
	}

	@Test
	public void feedbackCountsRefusesEmptyTextAndClosesWhenSent() throws Exception {
		FeedBackActivity feedback = open(FeedBackActivity.class, null);
		feedback.findViewById(R.id.feed_back_send).performClick();
		assertEquals("请输入您要反馈的内容", ShadowToast.getTextOfLatestToast());
		((EditText) feedback.findViewById(R.id.feed_back_et)).setText("通知&作业#太多");
		// The counter counts characters: the text has eight, & and # included, out of 200.
		assertEquals("已输入8/200字", ((TextView) feedback.findViewById(R.id.feed_back_num)).getText().toString());
		feedback.findViewById(R.id.feed_back_send).performClick();
		await(feedback::isFinishing);
		assertEquals("发送成功", ShadowToast.getTextOfLatestToast());
		// The sent text reaches the server unchanged, & and # included.
		assertEquals("通知&作业#太多", data.getAsJsonArray("feedback").get(0).getAsString());
	}

	@Test
	public void crashIsLoggedBeforeTheDefaultHandlerRuns() throws Exception {
		// CrashHandler is already the default handler before the test replaces it.
		assertSame(CrashHandler.getInstance(), Thread.getDefaultUncaughtExceptionHandler());
		List<Throwable> handedOn = new ArrayList<Throwable>();
		// A recording handler is installed before init, so the crash that CrashHandler logs must
		// then reach that recording handler.
		Thread.setDefaultUncaughtExceptionHandler((thread, e) -> handedOn.add(e));
		CrashHandler.getInstance().init(app());
		try {
			RuntimeException crash = new RuntimeException("boom");
			Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), crash);
			// Exactly one log file must exist, and it holds the exception's class and message.
			File[] logs = new File(StaticData.LOG_PATH).listFiles();
			assertEquals(1, logs.length);
			assertTrue(new String(Files.readAllBytes(logs[0].toPath()), "UTF-8").contains("java.lang.RuntimeException: boom"));
			assertEquals(crash, handedOn.get(0));
		} finally {
			// Clearing the default handler keeps the recording handler out of later tests.
			Thread.setDefaultUncaughtExceptionHandler(null);
		}
	}
}

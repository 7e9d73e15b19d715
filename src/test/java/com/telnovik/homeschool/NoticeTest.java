/*
 * Drives the notice screen that each message function opens, and the picture zoom screen. setUp
 * signs in, stores unread messages, opens the main screen and waits for both message types, so
 * every test starts with the notice and homework functions in row 0. openFunction clicks one of
 * them and opens the TradeNoticeActivity that the click started. The tests cover notice paging and
 * read marking; homework day paging, pictures and voice clips across two screens; and zoom fitting
 * and double-tap scaling.
 */
package com.telnovik.homeschool;

import static com.telnovik.homeschool.MainScreenTest.*;
import static com.telnovik.homeschool.Support.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Matrix;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.telnovik.homeschool.adapter.NoticeAdapter;
import com.telnovik.homeschool.bean.Student;
import com.telnovik.homeschool.common.StaticData;
import com.telnovik.homeschool.dao.SqliteUtil;
import com.telnovik.homeschool.notice.ImageZoomActivity;
import com.telnovik.homeschool.notice.TradeNoticeActivity;
import com.telnovik.homeschool.view.ZoomImageView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;

/** The messages of a function, and the picture zoom. */
@RunWith(RobolectricTestRunner.class)
public class NoticeTest {

	/**
	 * Main screen opened by setUp. openFunction clicks its cells, and the read test feeds it an
	 * activity result.
	 */
	private MainActivity main;

	@Before
	public void setUp() throws Exception {
		server();
		Student student = signIn(MOBILE, CODE, 0);
		receive(student);
		main = openMain(student);
		// Waits until both message types of S1 are stored before any test opens a function.
		await(() -> SqliteUtil.getInstance(app()).queryMessageType(app(), "S1").size() == 2);
	}

	/**
	 * Column 0 is the notice function and column 1 the homework function. The intent the click
	 * starts is opened as an activity so that its views can be checked.
	 */
	private TradeNoticeActivity openFunction(int column) {
		View cell = cell(main, 0, column);
		((GridView) cell.getParent()).performItemClick(cell, column, column);
		return open(TradeNoticeActivity.class, nextStarted());
	}

	@Test
	public void noticesPageByTenAndAreMarkedRead() throws Exception {
		TradeNoticeActivity notices = openFunction(0);
		ListView list = (ListView) notices.findViewById(R.id.activity_notice_list);
		assertEquals("学校通知", ((TextView) notices.findViewById(R.id.top_bar_tv)).getText().toString());
		assertEquals(View.GONE, notices.findViewById(R.id.activity_notice_layout).getVisibility());
		// Eleven entries are ten notices plus the footer that loads more. The footer click loads
		// the twelfth notice and removes the footer, giving 12 entries and no footer.
		assertEquals(11, list.getCount());
		assertTrue(texts(list.getChildAt(0)).startsWith("刘老师||2026-12-12 08:00|明天进行数学单元测验。|"));
		notices.findViewById(R.id.foot_view).performClick();
		assertEquals(12, list.getCount());
		assertEquals(0, list.getFooterViewsCount());

		// Twelve notices and three homework messages were unread. Once all 12 notices have been
		// shown, only the 3 homework messages stay unread.
		await(() -> SqliteUtil.getInstance(app()).queryMessageByIsRead(app(), "S1", "1").size() == 3);
		// Handing main a result from the notice screen makes it reload its rows. The notice count
		// disappears while homework keeps its 3.
		shadowOf(main).receiveResult(new Intent(main, TradeNoticeActivity.class), 0, null);
		ListView functions = (ListView) main.findViewById(R.id.operations);
		await(() -> functions.getChildCount() == 3 && texts(functions.getChildAt(0)).equals("消息|学校通知|家庭作业|3|"));
	}

	@Test
	public void homeworkPagesByDayPlaysVoiceAndOpensPicture() throws Exception {
		TradeNoticeActivity homework = openFunction(1);
		ListView list = (ListView) homework.findViewById(R.id.activity_notice_list);
		TextView day = (TextView) homework.findViewById(R.id.activity_relation_tv);
		// The day label opens on the newest day that has homework, and the right button on that
		// day only toasts.
		assertEquals("2026-12-11", day.getText().toString());
		assertEquals("刘老师|数学|16:00|订正测验试卷。|", texts(list));
		homework.findViewById(R.id.notice_right_btn).performClick();
		assertEquals("已是最新一页", ShadowToast.getTextOfLatestToast());

		ImageView picture = (ImageView) list.getChildAt(0).findViewById(R.id.notice_content_img);
		// The row's picture loads in the background, so the test waits until it is visible and the
		// drawable has the expected width.
		await(() -> picture.getVisibility() == View.VISIBLE && picture.getDrawable().getIntrinsicWidth() == 160);
		// A cleared cache fills again as rows bind.
		NoticeAdapter adapter = (NoticeAdapter) list.getAdapter();
		adapter.clear();
		// Binding row 0 into a fresh view after clear must load the picture again rather than
		// leave it blank.
		ImageView again = (ImageView) adapter.getView(0, null, list).findViewById(R.id.notice_content_img);
		await(() -> again.getVisibility() == View.VISIBLE && again.getDrawable() != null);
		picture.performClick();
		Intent zoom = nextStarted();
		// Clicking the picture passes its address to the zoom screen as the "url" extra.
		assertEquals("http://files.school.example/upload/photo/test.jpg", zoom.getStringExtra("url"));

		// The left button steps back one day, and that day holds two homework rows. A second step
		// past the oldest day toasts instead of moving.
		homework.findViewById(R.id.notice_left_btn).performClick();
		assertEquals("2026-12-10", day.getText().toString());
		assertEquals(2, list.getCount());
		homework.findViewById(R.id.notice_left_btn).performClick();
		assertEquals("已到最后一页", ShadowToast.getTextOfLatestToast());

		// The second row's voice clip must be downloaded to VOICE_PATH before it can play.
		await(() -> new File(StaticData.VOICE_PATH + "/poem.amr").exists());
		await(() -> list.getChildCount() == 2);
		LinearLayout voice = (LinearLayout) list.getChildAt(1).findViewById(R.id.notice_content_layout);
		TextView length = (TextView) voice.findViewById(R.id.notice_content_time);
		// A voice row shows the clip length as mm:ss before it is played.
		assertEquals("00:03", length.getText().toString());
		// Registers the file with the shadow media player as 3000 ms long. Once clicked, the
		// countdown drops from 00:03 to 00:01.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(StaticData.VOICE_PATH + "/poem.amr"), new MediaInfo(3000, 0));
		voice.performClick();
		await(() -> length.getText().toString().equals("00:01"));

		// A clip played from a second screen ends the first one's countdown, whose rows play again.
		TradeNoticeActivity other = openFunction(1);
		ListView otherList = (ListView) other.findViewById(R.id.activity_notice_list);
		other.findViewById(R.id.notice_left_btn).performClick();
		await(() -> otherList.getChildCount() == 2);
		otherList.getChildAt(1).findViewById(R.id.notice_content_layout).performClick();
		// Playing on the other screen resets this list's row to the full 00:03. Clicking the row
		// again restarts its countdown.
		await(() -> texts(list.getChildAt(1)).contains("00:03"));
		list.getChildAt(1).findViewById(R.id.notice_content_layout).performClick();
		await(() -> texts(list.getChildAt(1)).contains("00:02"));
		other.finish();
		homework.finish();
	}

	@Test
	public void zoomFitsThePictureToTheScreenAndDoubleTapZooms() throws Exception {
		Intent intent = new Intent(app(), ImageZoomActivity.class).putExtra("url", "http://files.school.example/upload/photo/test.jpg");
		ImageZoomActivity zoom = open(ImageZoomActivity.class, intent);
		LinearLayout container = (LinearLayout) zoom.findViewById(R.id.container);
		ZoomImageView image = (ZoomImageView) container.getChildAt(0);
		await(() -> image.getDrawable() != null);
		// The zoom screen scales the picture to the screen width.
		assertEquals(zoom.getResources().getDisplayMetrics().widthPixels, image.getDrawable().getIntrinsicWidth());

		float[] values = new float[9];
		// Each pass sends two taps at one point, 100 ms apart, each released after 20 ms. The
		// first double tap zooms to scale 2 and the second returns to 1.
		for (float scale : new float[] { 2, 1 }) {
			long t = SystemClock.uptimeMillis();
			for (int tap = 0; tap < 2; tap++) {
				image.dispatchTouchEvent(MotionEvent.obtain(t, t + tap * 100, MotionEvent.ACTION_DOWN, 100, 100, 0));
				image.dispatchTouchEvent(MotionEvent.obtain(t, t + tap * 100 + 20, MotionEvent.ACTION_UP, 100, 100, 0));
			}
			// MSCALE_X of a copy of the image matrix gives the current zoom.
			new Matrix(image.getImageMatrix()).getValues(values);
			assertEquals(scale, values[Matrix.MSCALE_X], 0.001);
		}

		// On a wide screen the height must shrink more: the picture fits by it.
		RuntimeEnvironment.setQualifiers("w640dp-h480dp");
		// Reopening after setQualifiers lays the screen out at 640 by 480 dp. The height is then
		// the tighter bound, so the drawable's height is 480 less 45.
		ImageZoomActivity wide = open(ImageZoomActivity.class, intent);
		ZoomImageView fitted = (ZoomImageView) ((LinearLayout) wide.findViewById(R.id.container)).getChildAt(0);
		await(() -> fitted.getDrawable() != null);
		assertEquals(480 - 45, fitted.getDrawable().getIntrinsicHeight());
	}
}

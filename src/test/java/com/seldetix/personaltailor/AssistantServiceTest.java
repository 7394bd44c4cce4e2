/*
 * Checks the assistant service by starting it with the exact intent the home screen sends, then
 * watching the SMS rows that the shadow content resolver records. The service sends on real time
 * rather than on the paused main looper, so the tests poll with Thread.sleep and assert
 * elapsed-time windows. The cases are the first message's timing, columns and notification, a
 * restart with a null intent, and the closing message and self-stop at the end of a suite.
 */
package com.seldetix.personaltailor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentValues;
import android.content.Context;

import java.lang.reflect.Field;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowContentResolver.InsertStatement;

@RunWith(RobolectricTestRunner.class)
public class AssistantServiceTest {

	/** Waits until the host's store holds count SMS, at most limit ms, and says how long that took. */
	private static long waitForSms(int count, long limit) throws InterruptedException {
		long start = System.currentTimeMillis();
		// Stops at the first of two events: count rows exist, or limit ms pass. On timeout it
		// returns about limit, and the callers' count or timing asserts then fail.
		while (inserts().size() < count && System.currentTimeMillis() - start < limit)
			Thread.sleep(50);
		return System.currentTimeMillis() - start;
	}

	private static List<InsertStatement> inserts() {
		// The shadow resolver records each insert instead of writing to a real SMS provider, so
		// the list holds every row the service has sent during this test.
		return shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).getInsertStatements();
	}

	@Test
	public void playsTheSuiteFirstMessageAfterFiveSeconds() throws Exception {
		// startedFromHome sets the stub balance to 10, which is enough for the home screen to
		// start the service. The arguments are flags 0 and startId 1.
		ServiceController<AssistantService> service = Robolectric.buildService(AssistantService.class,
				HomeActivityTest.startedFromHome("王", R.id.tuhao_btn)).create().startCommand(0, 1);
		long waited = waitForSms(1, 8000);
		// The service is destroyed before the asserts, so it does not go on running past the test.
		service.destroy();
		// The clock starts after startCommand, which is slightly after the service began counting.
		// The 4900 lower bound allows for that.
		assertTrue("waited " + waited + " ms", waited >= 4900 && waited < 7000);
		assertEquals(1, inserts().size());
		assertEquals("content://sms", inserts().get(0).getUri().toString());
		ContentValues sms = inserts().get(0).getContentValues();
		assertEquals("司机", sms.getAsString("address"));
		assertEquals("王总，您的劳斯莱斯准备好了，随时等您出发！", sms.getAsString("body"));
		// In Android's SMS columns, read 0 and type 1 (inbox) make the row look like an unread
		// received message.
		assertEquals(0, (int) sms.getAsInteger("read"));
		assertEquals(1, (int) sms.getAsInteger("type"));
		NotificationManager notifications = (NotificationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.NOTIFICATION_SERVICE);
		// The service posts under notification id 111, and its ticker repeats the SMS body.
		Notification posted = shadowOf(notifications).getNotification(111);
		assertEquals(R.drawable.message_icon, posted.icon);
		assertEquals(sms.getAsString("body"), posted.tickerText.toString());
	}

	@Test
	public void restartReplaysSavedSuiteAndDestroyedSendsNoMore() throws Exception {
		ServiceController<AssistantService> first = Robolectric.buildService(AssistantService.class,
				HomeActivityTest.startedFromHome("李", R.id.xueba_btn)).create().startCommand(0, 1);
		// The first instance is destroyed well before its 5 s send, so any row must come from the
		// restarted one.
		first.destroy();
		AssistantService restarted = Robolectric.buildService(AssistantService.class).create().get();
		// The intent is null and the startId is 2, as when Android restarts a killed sticky
		// service. The expected xueba text for 李 proves the suite and surname come from state the
		// first start left behind.
		restarted.onStartCommand(null, 0, 2);
		waitForSms(1, 8000);
		// The extra 300 ms gives a second, unwanted row time to show up before the count is
		// checked.
		Thread.sleep(300);
		restarted.onDestroy();
		assertEquals(1, inserts().size());
		ContentValues sms = inserts().get(0).getContentValues();
		assertEquals("郭老师", sms.getAsString("address"));
		assertEquals("李同学，你的论文我看过了，完全没问题，你准备发Nature还是Science？", sms.getAsString("body"));
	}

	@Test
	public void finishedSuiteSendsClosingMessageAndStopsItself() throws Exception {
		ServiceController<AssistantService> service = Robolectric.buildService(AssistantService.class,
				HomeActivityTest.startedFromHome("李", R.id.xueba_btn)).create().startCommand(0, 1);
		// Put the row at its last message, where a whole run of the suite would have brought it.
		Field position = AssistantService.class.getDeclaredField("currentIndex");
		// setAccessible lets the reflective write reach the field even if it is not public.
		position.setAccessible(true);
		position.setInt(service.get(), 14);
		// A longer limit than in the other tests, because two sends are expected: the message at
		// index 14, then the closing one.
		waitForSms(2, 14000);
		Thread.sleep(300);
		assertEquals(2, inserts().size());
		assertEquals("私人定制委员会", inserts().get(1).getContentValues().getAsString("address"));
		// isStoppedBySelf is true only if the service called stopSelf itself, not if the test
		// stopped it.
		assertTrue(shadowOf(service.get()).isStoppedBySelf());
	}
}

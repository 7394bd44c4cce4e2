/*
 * Starts the app the way the launcher does. It resolves the manifest's single launcher activity,
 * which must be LoadActivity, then follows the splash to the home screen. The notice dialog
 * appears between 900 and 1100 ms of main-looper time. After it is confirmed, home opens after
 * about 4 s of real time, so the test sleeps and idles the looper in a loop rather than advancing
 * looper time. A second case backs out of the splash before the notice and expects none to appear.
 */
package com.seldetix.personaltailor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.widget.TextView;

import java.time.Duration;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** Starts the app as a tap on its icon does: the manifest's launcher activity, splash to home. */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

	@Test
	public void launcherShowsNoticeThenOpensHome() throws Exception {
		// setPackage limits the query to this app, so the single match is its own launcher entry.
		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(RuntimeEnvironment.getApplication().getPackageName());
		List<ResolveInfo> launchers = RuntimeEnvironment.getApplication().getPackageManager()
				.queryIntentActivities(launch, 0);
		assertEquals(1, launchers.size());
		// The class comes from the manifest's answer, so a wrong launcher entry fails here instead
		// of being bypassed.
		Class<? extends Activity> launcher = Class.forName(launchers.get(0).activityInfo.name)
				.asSubclass(Activity.class);
		Activity splash = Robolectric.buildActivity(launcher, launch).setup().get();
		assertEquals(LoadActivity.class, splash.getClass());

		// idleFor moves the paused looper's clock forward. Nothing shows by 900 ms, and the notice
		// is up by 1100 ms.
		shadowOf(splash.getMainLooper()).idleFor(Duration.ofMillis(900));
		assertEquals(null, ShadowDialog.getLatestDialog());
		shadowOf(splash.getMainLooper()).idleFor(Duration.ofMillis(200));
		AlertDialog notice = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(notice.isShowing());
		assertEquals("提示", shadowOf(notice).getTitle());
		assertTrue(((TextView) notice.findViewById(android.R.id.message)).getText().toString()
				.startsWith("本应用生成的短信纯属虚构"));

		long confirmed = System.currentTimeMillis();
		notice.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Intent next = null;
		// Each pass sleeps 100 ms of real time, then runs whatever the splash posted to the main
		// looper, for at most 8 s.
		while (next == null && System.currentTimeMillis() - confirmed < 8000) {
			Thread.sleep(100);
			shadowOf(splash.getMainLooper()).idle();
			next = shadowOf(splash).getNextStartedActivity();
		}
		long waited = System.currentTimeMillis() - confirmed;
		assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
		// The 3900 lower bound leaves 100 ms for the poll step.
		assertTrue("waited " + waited + " ms", waited >= 3900 && waited < 6000);
		// The short wait lets the splash finish after starting home.
		Thread.sleep(100);
		assertTrue(splash.isFinishing());
		// Building home from the splash's own intent checks that the screen it opens sets up from
		// that intent.
		Robolectric.buildActivity(HomeActivity.class, next).setup();
	}

	@Test
	public void leavingTheSplashBeforeTheNoticeShowsNone() {
		ActivityController<LoadActivity> splash = Robolectric.buildActivity(LoadActivity.class).setup();
		// 500 ms is before the notice's 900 to 1100 ms mark.
		shadowOf(splash.get().getMainLooper()).idleFor(Duration.ofMillis(500));
		splash.get().onBackPressed();
		splash.pause().stop().destroy();
		// Advancing 1000 ms more passes that mark, so a notice still scheduled after destroy would
		// appear here.
		shadowOf(splash.get().getMainLooper()).idleFor(Duration.ofMillis(1000));
		assertEquals(null, ShadowDialog.getLatestDialog());
	}
}

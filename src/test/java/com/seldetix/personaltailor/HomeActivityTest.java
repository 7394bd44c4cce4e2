/*
 * Tests the home screen through its views. It covers suite selection markers, the
 * surname-then-suite checks on submit, and the points gate from the stub AppConnect. With 10 or
 * more points submit starts the assistant; with fewer it offers the ad wall or a purchase screen.
 * It also covers the start/stop toggle, the points cache file and the leave dialog. The submit
 * button's background drawable stands for the started state. The static helpers home, submit and
 * startedFromHome are also used by AssistantServiceTest to get a real start intent. The balance
 * lives in a static of the stub, so each test sets it before building a screen.
 */
package com.seldetix.personaltailor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import cn.waps.AppConnect;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {
	/**
	 * Parallel arrays: SUITES[i] pairs with MARKERS[i]. A suite's position also matches its
	 * SERVICE_INDEX; zongtong_btn is 2, as tenPointsStartTheAssistant asserts.
	 */
	private static final int[] SUITES = {R.id.tuhao_btn, R.id.huangdi_btn, R.id.zongtong_btn, R.id.xueba_btn};
	private static final int[] MARKERS = {R.id.tuhao_sel, R.id.huangdi_sel, R.id.zongtong_sel, R.id.xueba_sel};

	/** Opens the home screen with the given points balance from the ad SDK. */
	static HomeActivity home(int points) {
		// The stub copies the balance when getPoints is called, so it must be set before the
		// screen asks for it.
		AppConnect.setPoints(points);
		return Robolectric.buildActivity(HomeActivity.class).setup().get();
	}

	/** Types the surname, taps the suite and submits, as a user does. */
	static void submit(HomeActivity home, String surname, int suiteButton) {
		((EditText) home.findViewById(R.id.name)).setText(surname);
		// Passing 0 skips the suite tap, which lets a test submit with no suite chosen.
		if (suiteButton != 0)
			home.findViewById(suiteButton).performClick();
		home.findViewById(R.id.submit_btn).performClick();
	}

	/** The service start intent that the home screen sends for this surname and suite. */
	static Intent startedFromHome(String surname, int suiteButton) {
		// A balance of 10 is the lowest that starts the service: 10 starts it, 9 shows the offer
		// instead.
		HomeActivity home = home(10);
		submit(home, surname, suiteButton);
		// Returns null if submit was refused and nothing was started.
		return shadowOf(home).getNextStartedService();
	}

	private static int background(HomeActivity home) {
		// getCreatedFromResId gives the drawable resource the background came from. Here
		// R.drawable.stop means started and R.drawable.start means idle.
		return shadowOf(home.findViewById(R.id.submit_btn).getBackground()).getCreatedFromResId();
	}

	/** Taps a dialog button; the dialog hands the tap on through the main looper. */
	private static void tap(AlertDialog dialog, int which) {
		dialog.getButton(which).performClick();
		// Without idling the main looper, the dialog's click listener would not have run before
		// the caller's asserts.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static View slideWall(HomeActivity home) {
		ViewGroup content = home.findViewById(android.R.id.content);
		// Takes the slide wall to be the last view added to the content frame, on top of the
		// inflated layout.
		return content.getChildAt(content.getChildCount() - 1);
	}

	private static String message(AlertDialog dialog) {
		// AlertDialog shows its message in the framework's android.R.id.message TextView.
		return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
	}

	@Test
	public void eachSuiteShowsOnlyItsOwnMarker() {
		HomeActivity home = home(0);
		// Each click is checked against every marker, so selecting a new suite must also hide the
		// marker of the one chosen before.
		for (int chosen = 0; chosen < SUITES.length; chosen++) {
			home.findViewById(SUITES[chosen]).performClick();
			for (int i = 0; i < MARKERS.length; i++)
				assertEquals(i == chosen ? View.VISIBLE : View.GONE, home.findViewById(MARKERS[i]).getVisibility());
		}
	}

	@Test
	public void submitWantsSurnameFirstThenSuite() {
		HomeActivity home = home(10);
		// An empty surname is rejected before the missing suite is noticed, so the first toast is
		// the surname one.
		submit(home, "", 0);
		assertEquals("请输入您的姓", ShadowToast.getTextOfLatestToast());
		submit(home, "王", 0);
		assertEquals("请选择套餐", ShadowToast.getTextOfLatestToast());
		// Neither refusal starts the service or opens a dialog.
		assertNull(shadowOf(home).getNextStartedService());
		assertNull(ShadowDialog.getLatestDialog());
	}

	@Test
	public void tenPointsStartTheAssistant() {
		HomeActivity home = home(10);
		submit(home, "王", R.id.zongtong_btn);
		Intent started = shadowOf(home).getNextStartedService();
		assertEquals("com.seldetix.SERVICE_ASSISTANT", started.getAction());
		assertEquals(AssistantService.class.getName(),
				home.getPackageManager().resolveService(started, 0).serviceInfo.name);
		assertEquals(2, started.getIntExtra(AssistantService.SERVICE_INDEX, -1));
		assertEquals("王", started.getStringExtra(AssistantService.SERVICE_NAME));
		assertEquals(R.drawable.stop, background(home));
		assertTrue(message((AlertDialog) ShadowDialog.getLatestDialog()).startsWith("体验开始"));
		// A second screen built afterwards also shows stop, so the started state is not held only
		// by the first activity instance.
		assertEquals(R.drawable.stop, background(home(10)));
	}

	@Test
	public void belowTenPointsOffersWallOrPurchase() {
		// 9 is one below the threshold.
		HomeActivity home = home(9);
		submit(home, "王", R.id.tuhao_btn);
		assertNull(shadowOf(home).getNextStartedService());
		AlertDialog offer = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(message(offer).contains("您当前积分:9"));
		// Clearing the log makes entries 0 and 1 the ones written by this tap. The stub logs
		// showAppOffers, then showPopAd.
		ShadowLog.clear();
		tap(offer, AlertDialog.BUTTON_POSITIVE);
		assertFalse(offer.isShowing());
		assertTrue(ShadowLog.getLogsForTag("AppConnect").get(0).msg.startsWith("showAppOffers"));
		assertTrue(ShadowLog.getLogsForTag("AppConnect").get(1).msg.startsWith("showPopAd"));

		// Submitting again with the same inputs reopens the offer. Its negative button opens the
		// payment SDK's purchase activity.
		home.findViewById(R.id.submit_btn).performClick();
		tap((AlertDialog) ShadowDialog.getLatestDialog(), AlertDialog.BUTTON_NEGATIVE);
		assertEquals(com.wanpu.pay.demo.MainActivity.class.getName(),
				shadowOf(home).getNextStartedActivity().getComponent().getClassName());
		// The button stays at start, since no service was started.
		assertEquals(R.drawable.start, background(home));
	}

	@Test
	public void submitWhileStartedStopsTheAssistant() {
		HomeActivity home = home(10);
		submit(home, "王", R.id.xueba_btn);
		// A second submit while started toggles to stop, with no need to retype anything.
		home.findViewById(R.id.submit_btn).performClick();
		Intent stopped = shadowOf(home).getNextStoppedService();
		assertEquals("com.seldetix.SERVICE_ASSISTANT", stopped.getAction());
		// The stop intent is limited to the app's own package, like the start intent's action.
		assertEquals(home.getPackageName(), stopped.getPackage());
		assertEquals(R.drawable.start, background(home));
	}

	@Test
	public void pointsAreCachedAndHideTheSlideWall() {
		HomeActivity home = home(12);
		File cache = new File(home.getFilesDir(), "money.txt");
		// The balance is cached as its decimal text in money.txt under the app's files dir.
		assertEquals("12", Ioclass.ReadFile(cache.getPath()));
		assertEquals(View.VISIBLE, slideWall(home).getVisibility());
		home.findViewById(R.id.tuhao_btn).performClick();
		// Tapping a suite hides the wall with INVISIBLE, not GONE.
		assertEquals(View.INVISIBLE, slideWall(home).getVisibility());

		// A new screen goes by the cached 12 until the SDK answers 0.
		AppConnect.setPoints(0);
		// Only create() runs here, not the full setup() used elsewhere.
		HomeActivity next = Robolectric.buildActivity(HomeActivity.class).create().get();
		assertEquals(View.INVISIBLE, slideWall(next).getVisibility());
	}

	@Test
	public void backKeyAsksBeforeLeaving() {
		HomeActivity home = home(0);
		// onKeyUp is called directly, so no key dispatch is involved.
		home.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		AlertDialog leave = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("确定离开？", message(leave));
		// The negative button leaves the activity running, and the same dialog's positive button
		// then finishes it.
		tap(leave, AlertDialog.BUTTON_NEGATIVE);
		assertFalse(home.isFinishing());
		tap(leave, AlertDialog.BUTTON_POSITIVE);
		assertTrue(home.isFinishing());
	}
}

/*
 * Stand-in for the ad SDK's connection (no registry serves the SDK, and ad services are not rebuilt
 * here). No ad loads, no offer wall opens, and the points balance is 0, unpaid: only a test's own
 * call to setPoints changes it. Only the members that the app calls.
 */
package cn.waps;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class AppConnect {
	private static final String TAG = "AppConnect";
	private static final AppConnect INSTANCE = new AppConnect();
	private static int points = 0;

	public static AppConnect getInstance(String appId, String channel, Context context) {
		return INSTANCE;
	}

	public static AppConnect getInstance(Context context) {
		return INSTANCE;
	}

	/** For tests only: the balance that the next getPoints answers with. */
	public static void setPoints(int balance) {
		points = balance;
	}

	/** Answers later on the main thread, as the SDK's server answer would. */
	public void getPoints(final UpdatePointsNotifier notifier) {
		final int balance = points;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				notifier.getUpdatePoints("积分", balance);
			}
		});
	}

	public void initAdInfo() {
	}

	public void initPopAd(Context context) {
	}

	public void initUninstallAd(Context context) {
	}

	public boolean hasPopAd(Context context) {
		return false;
	}

	public void showPopAd(Context context) {
		Log.i(TAG, "showPopAd: no ad here");
	}

	public Dialog getPopAdDialog() {
		return null;
	}

	public void showAppOffers(Context context) {
		Log.i(TAG, "showAppOffers: no offer wall here");
	}
}

/*
 * A splash screen that waits one second, then shows a notice dialog. After the notice is
 * confirmed, a background thread waits up to about four seconds for a pop ad to become available,
 * then opens HomeActivity and finishes. It also sets the static showAds flag, which HomeActivity
 * reads to decide whether submit shows a full-screen ad.
 */
package com.seldetix.personaltailor;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import cn.waps.AppConnect;

public class LoadActivity extends Activity {
	/**
	 * Delay in milliseconds before the notice dialog appears.
	 */
	private final int SPLASH_DISPLAY_LENGHT = 1000;
	/**
	 * Turns true once the notice is shown and stays true for the rest of the process.
	 */
	public static boolean showAds = false;
	/**
	 * Created on the main thread, so the delayed runnable runs there and can build the dialog.
	 */
	private Handler handler = new Handler();
	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		setContentView(R.layout.activity_load);
		AppConnect.getInstance("YOUR_WAPS_APP_ID", "163", this);	
		AppConnect.getInstance(this).initPopAd(this);
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				AlertDialog.Builder dlg =new AlertDialog.Builder(LoadActivity.this);
				dlg.setMessage("本应用生成的短信纯属虚构，并且不会产生任何费用，请在需要短信权限时给予确认。祝您体验愉快！");
				dlg.setTitle("提示");
				showAds =true;
				dlg.setPositiveButton("确认", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						new Thread(new Runnable() {
							@Override
							public void run() {
								int times = 0;
								// wait for the pop ad to load, at most five checks
								while (true) {
									// times grows only on a failed check: after four failed checks
									// and four one-second sleeps, the fifth failure makes ++times
									// equal 5 and the loop breaks without sleeping.
									if (AppConnect.getInstance(LoadActivity.this).hasPopAd(LoadActivity.this)|| ++times==5)
										break;
									try {
										Thread.sleep(1000);
									} catch (InterruptedException e) {
										e.printStackTrace();
									}
								}
								Intent mainIntent = new Intent(LoadActivity.this,
										HomeActivity.class);
								LoadActivity.this.startActivity(mainIntent);
								LoadActivity.this.finish();
							}
						}).start();
					}
				});
				dlg.create().show();
			}
		}, SPLASH_DISPLAY_LENGHT);
	}

	@Override
	protected void onDestroy() {
		// A splash left before the delay shows no notice on its closed window.
		handler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

}

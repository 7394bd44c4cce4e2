/*
 * Stand-in for the payment SDK's purchase screen (no registry serves the SDK, and billing is not
 * rebuilt here): it says that points can't be bought here, and grants nothing.
 */
package com.wanpu.pay.demo;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.TextView;

public class MainActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TextView text = new TextView(this);
		text.setGravity(Gravity.CENTER);
		text.setText("此处无法购买积分");
		setContentView(text);
	}
}

/*
 * Stand-in for the ad SDK's slide-out offer wall (no registry serves the SDK): its view is a plain
 * empty view that shows no offers.
 */
package cn.waps.extend;

import android.content.Context;
import android.view.View;

public class SlideWall {
	private static final SlideWall INSTANCE = new SlideWall();

	public static SlideWall getInstance() {
		return INSTANCE;
	}

	public View getView(Context context) {
		return new View(context);
	}
}

/*
 * Its run executes on a worker thread. It posts show to the UI thread, sleeps three seconds, then
 * posts the removal, so the worker stays blocked for the popup's whole lifetime. show builds one
 * row (optional icon, then white text) over the header image or a solid colour, and onClick lets a
 * trophy popup be removed early.
 */
package com.solsatra.android.ANMP.GloftD3HM.GLiveHTML;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

// Shows one popup across the top of the layout: the icon and the message over the header image (a
// dark band without one). It goes away after three seconds (the queue shows the next after four);
// one that has a close (trophy) also goes when touched.
final class PopupMessageTask implements Runnable, View.OnClickListener {
	final Activity activity;
	final Bitmap icon;
	final Bitmap header;
	final boolean trophy;
	final String message;
	final RelativeLayout layout;
	LinearLayout popup;

	PopupMessageTask(Activity activity, Bitmap icon, Bitmap header, boolean trophy, String message,
			RelativeLayout layout) {
		this.activity = activity;
		this.icon = icon;
		this.header = header;
		this.trophy = trophy;
		this.message = message;
		this.layout = layout;
	}

	@Override
	public final void run() {
		// Posted, not called directly, because views may only be changed on the UI thread.
		this.activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				show();
			}
		});

		try {
			// An interrupt cuts the wait short, and the removal is posted at once.
			Thread.sleep(3000L);
		} catch (InterruptedException e) {
		}

		this.activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Posts run in order on the UI thread, so show has already set popup when this
				// runs. Removing a view that a touch has already removed does nothing.
				layout.removeView(popup);
			}
		});
	}

	final void show() {
		this.popup = new LinearLayout(this.activity);
		this.popup.setGravity(Gravity.CENTER_VERTICAL);

		if (this.header != null) {
			this.popup.setBackgroundDrawable(new BitmapDrawable(this.activity.getResources(), this.header));
		} else {
			this.popup.setBackgroundColor(-870178270);
		}

		if (this.icon != null) {
			ImageView image = new ImageView(this.activity);
			image.setImageBitmap(this.icon);
			// The icon is a square of popupSize on each side, the same height the row is given.
			this.popup.addView(image, new LinearLayout.LayoutParams(GLLiveActivity.popupSize, GLLiveActivity.popupSize));
		}

		TextView text = new TextView(this.activity);
		text.setText(this.message);
		text.setTextColor(Color.WHITE);
		this.popup.addView(text);

		// Only trophy popups listen for touches; the others stay for the full three seconds.
		if (this.trophy) {
			this.popup.setOnClickListener(this);
		}

		// Added last, so the row draws over the web view. With no position rule it sits at the
		// layout's top-left, and popups that overlap in time stack in the same place.
		this.layout.addView(this.popup, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
				GLLiveActivity.popupSize));
	}

	@Override
	public final void onClick(View v) {
		this.layout.removeView(v);
	}
}

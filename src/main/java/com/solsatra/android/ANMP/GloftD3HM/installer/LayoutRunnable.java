/*
 * Inflates the layout afresh on each run and fills its txMessage text for the two screens that
 * show a size. It then makes the layout the installer's content view and walks the whole view
 * tree, so every Button gets the shared clickListener and joins the installer's button list.
 */
package com.solsatra.android.ANMP.GloftD3HM.installer;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.solsatra.android.ANMP.GloftD3HM.R;

import java.text.DecimalFormat;

// Shows one of the installer's screens: fills in its sizes, records it as the current layout and
// registers the installer's click listener on its buttons.
final class LayoutRunnable implements Runnable {
	private GameInstaller installer;
	private int layoutId;
	private Context context;

	LayoutRunnable(GameInstaller installer, int layoutId, Context context) {
		this.installer = installer;
		this.layoutId = layoutId;
		this.context = context;
	}

	public final void run() {
		View view = View.inflate(context, layoutId, null);
		TextView message = (TextView) view.findViewById(R.id.txMessage);
		if (layoutId == R.layout.gi_layout_download_files_question) {
			// Converts bytes to megabytes with grouping and two decimals: 157,286,400 bytes gives
			// 150.00 and 1,610,612,736 gives 1,536.00, with separators following the default
			// locale.
			String size = new DecimalFormat("#,##0.00")
					.format(GameInstaller.m_iRealRequiredSize / 1048576.0D);
			message.setText(installer.formatString(R.string.gi_download_question, null, size));
		} else if (layoutId == R.layout.gi_layout_sd_space_info) {
			message.setText(installer.formatString(R.string.gi_sd_space_info, null,
					"" + installer.requiredMb));
		}
		installer.setContentView(view);
		// currentLayout changes only after setContentView, so it names the screen now on display.
		installer.currentLayout = layoutId;
		addButtons(view);
	}

	private void addButtons(View view) {
		if (view instanceof Button) {
			view.setOnClickListener(installer.clickListener);
			installer.getButtons().add((Button) view);
		} else if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				addButtons(group.getChildAt(i));
			}
		}
	}
}

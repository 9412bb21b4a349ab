/*
 * Holds the outcome of a server call: a text, a list of items, a success flag, a label and a
 * numeric code. Only the flag, label and code can be read from outside, and they start as false,
 * an empty label and zero.
 */
package com.solsatra.android.ANMP.GloftD3HM.GLUtils;

import java.util.ArrayList;

public final class ServerResponse {
	private String text = null;
	private ArrayList<String> items = new ArrayList<String>();
	private boolean success = false;
	private String label = "";
	private int code = 0;

	private void setText(String text) {
		this.text = text;
	}

	private void setItems(ArrayList<String> items) {
		this.items = items;
	}

	private String getText() {
		return this.text;
	}

	private ArrayList<String> getItems() {
		return this.items;
	}
	
	public final boolean isSuccess() {
		return this.success;
	}

	public final String getLabel() {
		return this.label;
	}

	public final int getCode() {
		return this.code;
	}
}

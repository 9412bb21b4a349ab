/*
 * Keeps the game's edit box within the native key limit and, while the character-creation menu is
 * open, strips characters that GLGame.IsValidChar rejects. Text that fits the limit is then passed
 * to native code. Only afterTextChanged does any of this; the other two callbacks just log.
 */
package com.solsatra.android.ANMP.GloftD3HM;

import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;

final class EditBoxTextWatcher implements TextWatcher {

	private GLGame game;

	EditBoxTextWatcher(GLGame game) {
		this.game = game;
	}

	@Override
	public void afterTextChanged(Editable s) {
		String charString;
		String rs;
		int maxKeys = this.game.nativeGetKeyboardMaximumKeyCount();
		Log.e("ALEX-FIX-OK", "maxKeys of editbox = " + maxKeys);
		Log.e("ALEX-FIX-OK","Editable string s of editbox = " + s + "===s.length====" + s.length());
		if (s.length() > maxKeys) {
			Log.e("ALEX-FIX-OK", "being in s.length() > maxKeys");
			Log.d("GLGame", "s.length = " + s.length());
			Log.d("GLGame", "maxKeys  = " + maxKeys);
			charString = s.toString();
			rs = charString;
			Log.e("ALEX-FIX-OK", "before, rs is value of editbox = " + rs);
			// Keeps the first maxKeys characters; with maxKeys 8, "abcdefghij" becomes "abcdefgh",
			// and the cursor is placed after the last character.
			rs = rs.substring(0, maxKeys);
			Log.d("GLGame", "InputKeyBoard = " + rs);
			Log.e("ALEX-FIX-OK", "after, rs is value of editbox = " + rs);
			this.game.m_EditBox.setText(rs);
			this.game.m_EditBox.setSelection(rs.length());
		}
		// Filtering runs only when the length is already within the limit. i-- after each removal
		// rechecks the character that shifted into index i, so "a!!b" loses both '!' if they are
		// invalid.
		if (this.game.nativeIsInCharacterCreationMenu() && s.length() <= maxKeys) {
			for (int i = 0; i < s.length(); i++) {
				if (!GLGame.IsValidChar(s.charAt(i))) {
					Log.e("ALEX-FIX-OK", "checking alphanumeric from pat.jones");
					Log.e("ALEX-FIX-OK", "before replacing, s is value of editbox = " + s + "and at beginning, position i = " + i);
					// Deleting from s in place shortens the live text, and the loop bound
					// s.length() reads the new length.
					s.replace(i, i + 1, "", 0, 0);
					Log.e("ALEX-FIX-OK", "after replacing, s is value of editbox = " + s + "position i = " + i);
					i--;
					Log.e("ALEX-FIX-OK", "value of i is then = " + i + "===because it have just decreased");
				}
			}
		}
		Log.d("GLGame", "charString = " + s.toString());
		charString = s.toString();
		// Native code receives the text only when its length is within maxKeys.
		if (charString.length() >= 0 && charString.length() <= maxKeys) {
			this.game.nativeGetKeyString(charString, 0);
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		Log.i("JDOE", "beforeTextChanged");
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		Log.i("JDOE", "onTextChangedonTextChanged");
	}
}

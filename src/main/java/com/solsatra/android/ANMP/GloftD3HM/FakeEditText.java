/*
 * Zero-size focusable EditText that carries the soft keyboard for another view. ShowKeyboard
 * stores the starting text, target view and handler, then posts KeyboardShowTask. Focus changes
 * show or hide the input method, and input arrives through FakeInputConnection into the text
 * buffer. ShowKeyboard must run before resetText or a key event, because those post to the handler
 * it sets.
 */
package com.solsatra.android.ANMP.GloftD3HM;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

public class FakeEditText extends EditText  implements View.OnFocusChangeListener
{
		
		/**
		 * Zero size keeps the field out of sight while it can still take focus and input; the
		 * listener set here drives the keyboard.
		 */
		private FakeEditText(Context aContext)
		{
			super(aContext);

			setWidth(0);
			setHeight(0);
			setMaxHeight(0);
			setMaxWidth(0);

			setEnabled(true);
			setFocusable(true);
			setFocusableInTouchMode(true);
			context = aContext;
			setOnFocusChangeListener(this);
			
			
		}

		public static void ShowKeyboard(FakeEditText editText, Handler handler,View view,String text)
		{			
			// A fresh buffer each time; losing focus sets text to null, so the keyboard has to be
			// shown again before text is edited.
			editText.text = new StringBuffer();
			editText.text.append(text);
			editText.view = view;
			editText.handler = handler;
			
			handler.post(new KeyboardShowTask(editText));
			
		}

		private FakeEditText(Context context, AttributeSet attrs, int defStyle)
		{
			super(context, attrs, defStyle);
		}

		private FakeEditText(Context context, AttributeSet attrs)
		{
			super(context, attrs);
		}
		
		public StringBuffer text = null;
		View view = null;
		Handler handler = null;
		Context context = null;
		
	    /**
	     * Removes count characters from the end: with count 3 and "hello" the buffer becomes "he".
	     */
	    private void deleteChars(int count)
	    {
	        int currentTop = this.text.length();
	        if(currentTop > 0)
	        {
	            this.text.delete(currentTop - count, currentTop);
	        }
	    }

	    private void appendText(CharSequence input)
	    {
	        this.text.append(input);
	        int len = input.length();
	        int i =0;
	        for (i = 0; i<len; i++)
	        {
	            	input.charAt(i);
	        }
	    }

	    public final void resetText()
	    {
	         handler.post(new ClearTextTask(this));
	    }

	
		/**
		 * Runs before the IME consumes the key, so releasing Back or Enter still posts the hide
		 * task; the event is passed on in every case.
		 */
		@Override
		public boolean dispatchKeyEventPreIme(KeyEvent event)
		{
			if (event.getAction() == KeyEvent.ACTION_UP && (KeyEvent.KEYCODE_BACK ==event.getKeyCode() || KeyEvent.KEYCODE_ENTER ==event.getKeyCode()) ) {
				handler.post(new HideKeyboardTask(this));
	        }
			    	
	        return super.dispatchKeyEventPreIme(event);
		}
		
		@Override
		public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
			return new FakeInputConnection(this, this, true);
		}


		@Override
		public void onFocusChange(View v, boolean hasFocus)
		{
			// SHOW_FORCED keeps the keyboard up; losing focus hides it by window token and drops
			// the buffer.
			InputMethodManager mgr = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
			if(hasFocus)
			{
				mgr.showSoftInput(this, InputMethodManager.SHOW_FORCED);
			}
			else
			{
				mgr.hideSoftInputFromWindow(getWindowToken(), 0);
				text = null;
			}
		}
		
	
}

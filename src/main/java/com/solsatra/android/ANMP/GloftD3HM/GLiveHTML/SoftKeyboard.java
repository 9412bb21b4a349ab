/*
 * A text-entry panel the portal lays over its page. show prepares the EditText for the requested
 * field type and posts OpenKeyboardTask. The done button or the enter key sends the text back
 * through DoneClickListener, and hide posts CloseKeyboardTask. The widgets are built once in the
 * constructor and reused for every field.
 */
package com.solsatra.android.ANMP.GloftD3HM.GLiveHTML;

import android.content.Context;
import android.graphics.Color;
import android.text.InputType;
import android.view.Gravity;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;

class SoftKeyboard
{
  final GLLiveActivity activity;
  Context context;
  Button doneButton;
  RelativeLayout container;
  String initialText;
  EditText inputField;
  String inputKind;
  LiveLayout keyboardHost;
  /**
   * Changed before the task is posted, so a second show or hide that arrives before the UI thread
   * runs is ignored.
   */
  boolean visible;

  SoftKeyboard(GLLiveActivity activity, Context context, LiveLayout layout)
  {
    this.activity = activity;
    this.context = context;
    this.keyboardHost = layout;
    this.visible = false;
    this.container = new RelativeLayout(this.context);
    this.container.setGravity(Gravity.CENTER);
    this.container.setBackgroundColor(Color.BLACK);
    this.inputField = new EditText(this.context);
    this.inputField.setFocusable(true);
    this.inputField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_FILTER);
    this.inputField.setImeOptions(EditorInfo.IME_ACTION_DONE);
    this.inputField.setOnEditorActionListener(new EditorActionListener(this, activity));
    this.container.addView(this.inputField);
    this.doneButton = new Button(this.context);
    // The label is chosen from doneStrings by languageIndex once, here; a later change of
    // languageIndex does not relabel the button.
    this.doneButton.setText(this.context.getString(GLLiveActivity.doneStrings[GLLiveActivity.languageIndex]));
    this.doneButton.setOnClickListener(new DoneClickListener(this, activity));
    this.container.addView(this.doneButton);
  }

  public final void hide()
  {
    if (this.visible)
    {
      this.visible = false;
      GLLiveActivity.activeInstance.runOnUiThread(new CloseKeyboardTask(this));
    }
  }

  public final void show(String text, String type, String hint)
  {
    if (!this.visible)
    {
      this.visible = true;
      // A null old value shows an empty field.
      if (text == null)
        this.initialText = "";
      else
        this.initialText = text;

      // The type is matched by substring, password first. "new_password" masks the input,
      // "username" gets the filter variation, and any other type gets plain text.
      if (type.contains("password"))
        this.inputField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
      else if (type.contains("username"))
        this.inputField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_FILTER);
      else
        this.inputField.setInputType(InputType.TYPE_CLASS_TEXT);

      // Kept for DoneClickListener, which passes it back unchanged as setKeyboardText's first
      // argument.
      this.inputKind = type;
      this.inputField.setHint(hint);
      this.inputField.setText(this.initialText);
      GLLiveActivity.activeInstance.runOnUiThread(new OpenKeyboardTask(this));
    }
  }
}

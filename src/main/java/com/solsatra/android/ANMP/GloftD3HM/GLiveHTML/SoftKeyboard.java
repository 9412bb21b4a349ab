package com.solsatra.android.ANMP.GloftD3HM.GLiveHTML;

import android.content.Context;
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
  boolean visible;

  SoftKeyboard(GLLiveActivity activity, Context context, LiveLayout layout)
  {
    this.activity = activity;
    this.context = context;
    this.keyboardHost = layout;
    this.visible = false;
    this.container = new RelativeLayout(this.context);
    this.container.setGravity(17);
    this.container.setBackgroundColor(-16777216);
    this.inputField = new EditText(this.context);
    this.inputField.setFocusable(true);
    this.inputField.setInputType(177);
    this.inputField.setImeOptions(6);
    this.inputField.setOnEditorActionListener(new EditorActionListener(this, activity));
    this.container.addView(this.inputField);
    this.doneButton = new Button(this.context);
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
      if (text == null)
        this.initialText = "";
      else
        this.initialText = text;

      if (type.contains("password"))
        this.inputField.setInputType(129);
      else if (type.contains("username"))
        this.inputField.setInputType(177);
      else
        this.inputField.setInputType(1);

      this.inputKind = type;
      this.inputField.setHint(hint);
      this.inputField.setText(this.initialText);
      GLLiveActivity.activeInstance.runOnUiThread(new OpenKeyboardTask(this));
    }
  }
}

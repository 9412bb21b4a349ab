package com.solsatra.android.ANMP.GloftD3HM;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Intent;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.os.Bundle;
import android.os.Parcelable;

import java.nio.charset.Charset;

public class BeamReceiver
    extends Activity
{
  public static NfcAdapter nfcAdapter = null;
  
  private static final int DEFAULT_VALUE = 1;
  
  private String getTopActivityClassName()
  {
    return ((ActivityManager)getSystemService("activity"))
      .getRunningTasks(1).get(0).topActivity.getClassName().toString();
  }
  
  private void launchGame()
  {
    Intent localIntent = getPackageManager().getLaunchIntentForPackage("com.solsatra.android.ANMP.GloftD3HM");
    localIntent.addCategory("android.intent.category.LAUNCHER");
    startActivity(localIntent);
    finish();
  }
  
  private void relaunchGameToFront()
  {
    Intent localIntent = getPackageManager().getLaunchIntentForPackage("com.solsatra.android.ANMP.GloftD3HM");
    localIntent.addFlags(131072);
    startActivity(localIntent);
  }
  
  private static NdefRecord createMimeRecord(String paramString, byte[] paramArrayOfByte) {
    byte[] arrayOfByte = paramString.getBytes(Charset.forName("US-ASCII"));
    // Type is the ASCII bytes of the first argument, and the id is empty.
    NdefRecord localNdefRecord = new NdefRecord((short)2, arrayOfByte, new byte[0], paramArrayOfByte);
    return localNdefRecord;
  }
  
  private static void init(Activity paramActivity) {
    nfcAdapter = NfcAdapter.getDefaultAdapter(paramActivity);
  }
  
  private static void reset(Activity paramActivity) {
    nfcAdapter = NfcAdapter.getDefaultAdapter(paramActivity);
    if (nfcAdapter != null) {
      nfcAdapter.setNdefPushMessageCallback(null, paramActivity);
      nfcAdapter.setOnNdefPushCompleteCallback(null, paramActivity);
    }
  }
  
  @Override
  public void onCreate(Bundle paramBundle)
  {
    super.onCreate(paramBundle);
    nfcAdapter = NfcAdapter.getDefaultAdapter(this);
    // Devices without NFC close immediately, so onResume never handles a beam.
    if (nfcAdapter == null) {
      finish();
    }
  }
  
  @Override
  public void onNewIntent(Intent paramIntent) {
    // Keeps the newest beam intent so onResume, which runs after this, reads it instead of the one
    // that started the activity.
    setIntent(paramIntent);
  }
  
  @Override
  public void onResume()
  {
    super.onResume();
    Intent localIntent = getIntent();
    
    if ("android.nfc.action.NDEF_DISCOVERED".equals(getIntent().getAction())) {
      // If the game is not running, start it and finish; the beamed menu number is not forwarded.
      if (!GL2JNIActivity.IsGameStarted()) {
        localIntent = getIntent();
        localIntent = getPackageManager().getLaunchIntentForPackage("com.solsatra.android.ANMP.GloftD3HM");
        localIntent.addCategory("android.intent.category.LAUNCHER");
        startActivity(localIntent);
        finish();
        return;
      }
      // If the game is running but in the background, bring it forward, then still forward the
      // menu below.
      if (!GLSurfaceView.isForeground) {
        getIntent();
        Intent launchIntent = getPackageManager().getLaunchIntentForPackage("com.solsatra.android.ANMP.GloftD3HM");
        launchIntent.addFlags(131072);
        startActivity(launchIntent);
      }
      
      // Stays 0 whenever the message, first record or payload is missing or malformed.
      int i = 0;
      if ("android.nfc.action.NDEF_DISCOVERED".equals(localIntent.getAction())) {
        Parcelable[] arrayOfParcelable = getIntent().getParcelableArrayExtra("android.nfc.extra.NDEF_MESSAGES");
        if (arrayOfParcelable != null && arrayOfParcelable.length > 0
            && arrayOfParcelable[0] instanceof NdefMessage) {
          NdefMessage localNdefMessage = (NdefMessage)arrayOfParcelable[0];
          NdefRecord[] records = localNdefMessage.getRecords();
          if (records != null && records.length > 0 && records[0].getPayload() != null) {
            // Decoded with the default charset, matching the sender's plain getBytes().
            String str = new String(records[0].getPayload());
            
            // payload is "Menu<n>"; skip the "Menu" prefix
            if (str.startsWith("Menu")) {
              try {
                // "Menu3" gives 3; "Menu" or "Menux" throw and give 0; "Menu-1" parses but is
                // rejected, leaving 0.
                int menu = Integer.parseInt(str.substring(4));
                if (menu >= 0) {
                  i = menu;
                }
              } catch (NumberFormatException e) {
                i = 0;
              }
            }
          }
        }
      }
      
      GL2JNILib.nativeBeamMoveUserToMultiPlayerMenu(i);
    }
    finish();
  }
}

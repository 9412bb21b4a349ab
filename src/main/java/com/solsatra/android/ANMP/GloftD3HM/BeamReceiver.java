/*
 * Receives an Android Beam (NFC NDEF) message for the game and turns it into a multiplayer-menu
 * jump in native code. When resumed with an NDEF_DISCOVERED intent, it launches the game if it has
 * not started, or brings a backgrounded game to the front. Then it reads the first record's
 * "Menu<n>" payload and passes n to GL2JNILib. The activity closes itself on every onResume path.
 * onNewIntent must store each new intent, because onResume reads getIntent().
 */
package com.solsatra.android.ANMP.GloftD3HM;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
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
    // getRunningTasks(1) returns at most one task, and get(0) assumes at least one is running.
    return ((ActivityManager)getSystemService(Context.ACTIVITY_SERVICE))
      .getRunningTasks(1).get(0).topActivity.getClassName();
  }
  
  private void launchGame()
  {
    Intent intent = getPackageManager().getLaunchIntentForPackage("com.solsatra.android.ANMP.GloftD3HM");
    intent.addCategory(Intent.CATEGORY_LAUNCHER);
    startActivity(intent);
    finish();
  }
  
  private void relaunchGameToFront()
  {
    Intent intent = getPackageManager().getLaunchIntentForPackage("com.solsatra.android.ANMP.GloftD3HM");
    intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
    startActivity(intent);
  }
  
  private static NdefRecord createMimeRecord(String mimeType, byte[] payload) {
    byte[] mimeBytes = mimeType.getBytes(Charset.forName("US-ASCII"));
    return new NdefRecord(NdefRecord.TNF_MIME_MEDIA, mimeBytes, new byte[0], payload);
  }
  
  private static void init(Activity activity) {
    nfcAdapter = NfcAdapter.getDefaultAdapter(activity);
  }
  
  private static void reset(Activity activity) {
    nfcAdapter = NfcAdapter.getDefaultAdapter(activity);
    if (nfcAdapter != null) {
      nfcAdapter.setNdefPushMessageCallback(null, activity);
      nfcAdapter.setOnNdefPushCompleteCallback(null, activity);
    }
  }
  
  @Override
  public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    // A device without NFC has a null default adapter, so the activity closes at once.
    nfcAdapter = NfcAdapter.getDefaultAdapter(this);
    if (nfcAdapter == null) {
      finish();
    }
  }
  
  @Override
  public void onNewIntent(Intent intent) {
    // Replacing the stored intent lets the next onResume parse the newly delivered tag data
    // instead of the intent that first created the activity.
    setIntent(intent);
  }
  
  @Override
  public void onResume()
  {
    super.onResume();
    Intent intent = getIntent();
    
    if (NfcAdapter.ACTION_NDEF_DISCOVERED.equals(getIntent().getAction())) {
      // If the game is not running yet, it is started through its launcher intent and the beamed
      // menu is dropped.
      if (!GL2JNIActivity.IsGameStarted()) {
        intent = getPackageManager().getLaunchIntentForPackage("com.solsatra.android.ANMP.GloftD3HM");
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        startActivity(intent);
        finish();
        return;
      }
      // The game is running but not visible, so its existing activity is reordered to the front
      // rather than a new one being created.
      if (!GLSurfaceView.isForeground) {
        Intent launchIntent = getPackageManager().getLaunchIntentForPackage("com.solsatra.android.ANMP.GloftD3HM");
        launchIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        startActivity(launchIntent);
      }
      
      // 0 is what native code receives when the message, record or payload is missing, malformed
      // or negative.
      int beamedMenu = 0;
      if (NfcAdapter.ACTION_NDEF_DISCOVERED.equals(intent.getAction())) {
        Parcelable[] messages = getIntent().getParcelableArrayExtra(NfcAdapter.EXTRA_NDEF_MESSAGES);
        if (messages != null && messages.length > 0
            && messages[0] instanceof NdefMessage) {
          NdefMessage message = (NdefMessage)messages[0];
          NdefRecord[] records = message.getRecords();
          if (records != null && records.length > 0 && records[0].getPayload() != null) {
            // Decoded with the platform default charset, which matches the plain getBytes() the
            // sender uses to encode it.
            String payload = new String(records[0].getPayload());
            
            // payload is "Menu<n>"; skip the "Menu" prefix
            if (payload.startsWith("Menu")) {
              try {
                // "Menu3" gives substring "3" and menu 3. "Menu-2" parses to -2, which is
                // rejected, so 0 stays. "Menux" throws, which also gives 0.
                int menu = Integer.parseInt(payload.substring(4));
                if (menu >= 0) {
                  beamedMenu = menu;
                }
              } catch (NumberFormatException e) {
                beamedMenu = 0;
              }
            }
          }
        }
      }
      
      // Reached only when the game is already started.
      GL2JNILib.nativeBeamMoveUserToMultiPlayerMenu(beamedMenu);
    }
    finish();
  }
}

/*
 * Builds the NDEF message that Android Beam pushes and reacts when the push finishes. enableBeam
 * registers this instance as both callbacks for an activity. createNdefMessage asks native code
 * for the current menu, saves it in currentMenu, and sends it as a "Menu<n>" MIME record followed
 * by a URI record. onNdefPushComplete then acts on that saved value, so it depends on
 * createNdefMessage having run first.
 */
package com.solsatra.android.ANMP.GloftD3HM;

import android.app.Activity;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.nfc.NfcEvent;

import java.nio.charset.Charset;

public final class BeamSender
  implements NfcAdapter.CreateNdefMessageCallback, NfcAdapter.OnNdefPushCompleteCallback
{
  public static NfcAdapter nfcAdapter = null;
  
  private static final int DEFAULT_VALUE = 1;
  
  /**
   * Written by createNdefMessage and read later by onNdefPushComplete.
   */
  int currentMenu = 0;
  
  private static NdefRecord createMimeRecord(String mimeType, byte[] payload) {
    byte[] mimeBytes = mimeType.getBytes(Charset.forName("US-ASCII"));
    return new NdefRecord(NdefRecord.TNF_MIME_MEDIA, mimeBytes, new byte[0], payload);
  }
  
  private static void reset(Activity activity) {
    nfcAdapter = NfcAdapter.getDefaultAdapter(activity);
    if (nfcAdapter != null) {
      nfcAdapter.setNdefPushMessageCallback(null, activity);
      nfcAdapter.setOnNdefPushCompleteCallback(null, activity);
    }
  }
  
  public final void enableBeam(Activity activity)
  {
    // Nothing is registered when the device has no NFC adapter.
    nfcAdapter = NfcAdapter.getDefaultAdapter(activity);
    if (nfcAdapter != null) {
      nfcAdapter.setNdefPushMessageCallback(this, activity);
      nfcAdapter.setOnNdefPushCompleteCallback(this, activity);
    }
  }
  
  @Override
  public final NdefMessage createNdefMessage(NfcEvent event)
  {
    currentMenu = GL2JNILib.nativeBeamGetCurrentMenu();
    // For example, menu 5 becomes "Menu5", which the receiver parses back by stripping the
    // four-character prefix.
    String text = "Menu" + currentMenu;
    NdefRecord.createApplicationRecord(text);
    NdefRecord[] records = new NdefRecord[2];
    byte[] payload = text.getBytes();
    byte[] mimeType = "application/com.solsatra.android.anmp.gloftd3hm".getBytes(Charset.forName("US-ASCII"));
    byte[] id = new byte[0];
    // The MIME record must come first, because the receiver reads only records[0].
    records[0] = new NdefRecord(NdefRecord.TNF_MIME_MEDIA, mimeType, id, payload);
    records[1] = NdefRecord.createUri("http://redirect.example/redir/?from=D3HM&game=D3HM&op=ANMP");
    
    return new NdefMessage(records);
  }
  
  @Override
  public final void onNdefPushComplete(NfcEvent event)
  {
    if (currentMenu == 0) {
      GL2JNILib.nativeBeamMoveUserToMultiPlayerMenu(currentMenu);
    }
  }
}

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
  
  int currentMenu = 0;
  
  private static NdefRecord createMimeRecord(String paramString, byte[] paramArrayOfByte) {
    byte[] arrayOfByte = paramString.getBytes(Charset.forName("US-ASCII"));
    NdefRecord localNdefRecord = new NdefRecord((short)2, arrayOfByte, new byte[0], paramArrayOfByte);
    return localNdefRecord;
  }
  
  private static void reset(Activity paramActivity) {
    nfcAdapter = NfcAdapter.getDefaultAdapter(paramActivity);
    if (nfcAdapter != null) {
      nfcAdapter.setNdefPushMessageCallback(null, paramActivity);
      nfcAdapter.setOnNdefPushCompleteCallback(null, paramActivity);
    }
  }
  
  public final void enableBeam(Activity paramActivity)
  {
    nfcAdapter = NfcAdapter.getDefaultAdapter(paramActivity);
    if (nfcAdapter != null) {
      // Without an NFC adapter nothing is registered and no beam is sent.
      nfcAdapter.setNdefPushMessageCallback(this, paramActivity);
      nfcAdapter.setOnNdefPushCompleteCallback(this, paramActivity);
    }
  }
  
  @Override
  public final NdefMessage createNdefMessage(NfcEvent paramNfcEvent)
  {
    // Read when the beam starts, so the message carries the menu on screen at touch time; kept for
    // onNdefPushComplete.
    currentMenu = GL2JNILib.nativeBeamGetCurrentMenu();
    String str = "Menu" + currentMenu;
    NdefRecord.createApplicationRecord(str);
    NdefRecord[] arrayOfNdefRecord = new NdefRecord[2];
    byte[] arrayOfByte1 = str.getBytes();
    byte[] arrayOfByte2 = "application/com.solsatra.android.anmp.gloftd3hm".getBytes(Charset.forName("US-ASCII"));
    byte[] arrayOfByte3 = new byte[0];
    // Must stay first: the receiver reads only records[0], expecting a payload like "Menu3".
    arrayOfNdefRecord[0] = new NdefRecord((short)2, arrayOfByte2, arrayOfByte3, arrayOfByte1);
    arrayOfNdefRecord[1] = NdefRecord.createUri("http://redirect.example/redir/?from=D3HM&game=D3HM&op=ANMP");
    
    return new NdefMessage(arrayOfNdefRecord);
  }
  
  @Override
  public final void onNdefPushComplete(NfcEvent paramNfcEvent)
  {
    // After a successful push, the sender moves itself to the multiplayer menu only when its menu
    // was 0.
    if (currentMenu == 0) {
      GL2JNILib.nativeBeamMoveUserToMultiPlayerMenu(currentMenu);
    }
  }
}

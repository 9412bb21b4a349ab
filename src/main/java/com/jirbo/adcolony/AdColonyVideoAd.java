/*
 * Plays one video ad for a zone. Play entry points check the zone's rewarded-play allowance, then
 * attemptPlay picks an ad from the zone's playlist or from a rotation of ready ads. It applies the
 * zone's display interval, passes this object to AdColonyVideo through static fields and starts
 * the AdColonyOverlay activity. The static playing flag allows one ad at a time across all
 * instances. onPlayFinished clears that flag, counts a completed rewarded play for the day and
 * tells the ad manager. It runs right away on every refusal and otherwise is left to the code that
 * ends the video.
 */
package com.jirbo.adcolony;

import android.app.Activity;
import android.content.Intent;
import android.os.Message;

import java.util.ArrayList;

public final class AdColonyVideoAd
{
   AdZone zone;
   AdInfo currentAd;
   AdListener listener;
   private static volatile boolean playing = false;
   boolean rewardOnComplete;
   private String zoneId;
   private String requestTimestamp;
   private String requestNonce;
   /**
    * These static fields are shared by every instance, so the last zone read before a play decides
    * the currency name and amount.
    */
   static String currencyName;
   static int rewardAmount;

   /**
    * If there is no default zone, zoneId stays null, so hasZone fails and every reward query
    * reports nothing.
    */
   public AdColonyVideoAd()
   {
      zone = AdColony.adManager().getDefaultZone();
      if(zone != null)
         zoneId = zone.getId();
   }

   private AdColonyVideoAd(String zoneId)
   {
      this.zoneId = zoneId;
   }

   /**
    * Returns true only for a zone whose uses_virtual_currency is "YES". A negative daily max means
    * no cap. For example, with a daily max of 3, two plays today still allow one more, while three
    * do not.
    */
   private boolean hasRewardsRemaining()
   {
      if(hasZone())
      {
         if(zone.properties.getString("uses_virtual_currency","NO").equals("YES"))
         {
            if(zone.getDailyMax() < 0)
               return true;

            // If the last rewarded play was not today, today's count has not started yet, so a
            // play is allowed.
            if(!StateManager.getLastVCPlayDate(zone.getId()).equals(AdManager.todaysDate()))
                  return true;
            else
            {
               AdColony.logDebug("CUR PLAYS:" + StateManager.getCurVCPlays(zone.getId()) + " DAILY MAX:" + zone.getDailyMax());

               if(StateManager.getCurVCPlays(zone.getId()) < zone.getDailyMax())
                  return true;
               else
                  return false;
            }
         }
      }
      return false;
   }
   
   private boolean requestPlay(AdListener listener)
   {
      return attemptPlay(listener, false);
   }
   
   private int getRewardAmount()
   {
      if(hasZone())
         return zone.getRewardAmount();
      else
         return 0;
   }
   
   /**
    * Offers the reward dialog when the zone has rewards left, and otherwise shows the unavailable
    * dialog only if the ad manager is ready.
    */
   private void showRewardDialog(AdListener listener, boolean allow_dialog)
   {
      if(hasRewardsRemaining())
      {
         currencyName = zone.getCurrencyName();
         rewardAmount = zone.getRewardAmount();
         this.listener = listener;
         AdColony.dialogsEnabled = allow_dialog;
         new AdColonyDialog(rewardAmount + " " + currencyName + ".", AdColonyDialog.TYPE_REWARD, this);
      }
      else if(AdColony.adManager().isReady())
      {
         new AdColonyDialog("", AdColonyDialog.TYPE_UNAVAILABLE, this);
      }
   }
   
   private boolean playAd(AdListener listener)
   {
      return play(listener, false);
   }
   
   private String getCurrencyName()
   {
      if(hasZone())
         return zone.getCurrencyName();
      else
         return "undefined";
   }
   
   /**
    * Resolves the zone fresh on each call, so a zone added or removed since construction is picked
    * up.
    */
   private boolean attemptPlay(AdListener listener, boolean rewardOnComplete)
   {
      this.listener = listener;
      this.rewardOnComplete = rewardOnComplete;
      
      if(zoneId == null)
         zone = AdColony.adManager().getDefaultZone();
      else
         zone = AdColony.adManager().getZone(zoneId);
      
      // playing is static, so only one ad plays at a time across all instances. Every refusal
      // still goes through onPlayFinished so the manager hears the outcome; the ad that plays
      // keeps its flag.
      if(AdColony.disabled || zone == null || playing)
      {
         boolean otherPlaying = playing;
         onPlayFinished(false);
         playing = otherPlaying;
         return false;
      }
      
      // Pick the next ad: follow the zone's playlist if it has one, else rotate through ready ads not yet played
      ArrayList<String> playedAds = AdColony.adManager().playedAds;
      Playlist playlist = (Playlist)zone.properties.get("playlist");
      int playlistIndex = StateManager.getPlaylistIndex(zone.getId());
      currentAd = null;
      boolean selected = false;

      // The stored playlist index is advanced before the matching ad is looked up, so a missing
      // entry still moves the playlist on. With 3 entries, a stored 3 wraps to 0 and 1 is stored.
      if(playlist != null && playlist.entries.size() > 0)
      {
         if(playlistIndex >= playlist.entries.size())
            playlistIndex = 0;

         // When no entry can be read, "error" is used as the name; if no ad id equals it,
         // selection falls through to the rotation below.
         String name = "error";
         if(playlistIndex >= 0 && playlistIndex < playlist.entries.size())
         {
            PlaylistEntry entry = playlist.entries.get(playlistIndex);
            if(entry != null)
               name = entry.toString();
         }
         StateManager.setPlaylistIndex(zone.getId(), playlistIndex + 1);

         for(AdInfo ad : zone.ads)
         {
            if(ad.getId().equals(name))
            {
               // A playlist hit resets the rotation history so it holds only this ad.
               playedAds.clear();
               playedAds.add(ad.getUniqueId());
               currentAd = ad;
               selected = true;
               break;
            }
         }
      }

      if(!selected)
      {
         for(AdInfo ad : zone.ads)
         {
            if(!playedAds.contains(ad.getUniqueId()) && ad.isReady())
            {
               playedAds.add(ad.getUniqueId());
               currentAd = ad;
               selected = true;
               break;
            }
         }
      }

      if(!selected)
      {
         // Every ready ad has been played; start the rotation over
         playedAds.clear();
         for(AdInfo ad : zone.ads)
         {
            if(ad.isReady())
            {
               playedAds.add(ad.getUniqueId());
               currentAd = ad;
               selected = true;
               break;
            }
         }
         if(!selected)
            AdColony.logError("No ad for zone " + zone.getId() + " is currently available.");
      }

      // Only the playlist pick can be an ad that is not ready, since the rotation loops check
      // isReady, so it is refused here.
      if( currentAd != null ? !currentAd.isReady() : false )
      {
         onPlayFinished(false);
         return false;
      }
      else if( currentAd == null ) //check if selected ad is null
      {
         onPlayFinished(false);
         return false;
      }
      else
      {
         //Handle display interval
         int curInterval = StateManager.getCurInterval(zone.getId());
         boolean display = curInterval == 0;
         int maxInterval = zone.properties.getInt("max_interval", 0);
         curInterval++;
         if(curInterval > maxInterval)
            curInterval = 0;
         StateManager.setCurInterval(zone.getId(), curInterval);
      
         if(!display)
         {
            onPlayFinished(false);
            return false;
         }

         // Handle Video Play 
         requestTimestamp = "" + System.currentTimeMillis() / 1000L;
         requestNonce = "" + (int)(Math.random() * 32768.0D);

         ReportingManager.logVideoRequest(this);
         StateManager.setCurPlays(zone.getId(), StateManager.getCurPlays(zone.getId()) + 1);
      
         // This is set before the activity starts, so any further play call is refused until
         // onPlayFinished clears it.
         playing = true;
   
         ReportingManager.logVideoStart(this);
      
         Activity activity = AdColony.activity();
         // The overlay reads this ad and its playback state from AdColonyVideo's static fields, so
         // their progress and cancel flags are reset to 0 and false for the new video.
         AdColonyVideo.videoAd = this;
         AdColonyVideo.completed = false;
         AdColonyVideo.startPosition = AdColonyVideo.position = AdColonyVideo.lastPosition = 0;
         AdColonyVideo.canceled = false;
         activity.startActivity(new Intent(activity, AdColonyOverlay.class));
      }

      return true;
   }

   //Helper function to determine if this video ad has a zone
   private boolean hasZone()
   {
      if(zoneId == null)
         return false;
      zone = AdColony.adManager().getZone(zoneId);
      if(zone != null)
         return true;
      return false;
   }
   
   private int getCurrentRewardPlays()
   {
      if(hasZone())
         return StateManager.getCurVCPlays(zone.getId());
      else
         return 0;
   }
   
   private int getDailyMax()
   {
      if(hasZone())
         return zone.getDailyMax();
      else
         return 0;
   }
   
   private static boolean isReady()
   {
      return AdColony.adManager().isReady();
   }

   /**
    * Replaces every occurrence of old, searching again from the start of the string after each
    * substitution.
    */
   private static String replace(String target, String old, String new_string)
   {
      int i = target.indexOf(old);
      while(i >= 0)
      {
         target = target.substring(0, i) + new_string + target.substring(i + old.length());
         i = target.indexOf(old);
      }
      return target;
   }
   
   /**
    * This needs currentAd to be set by attemptPlay. The event name selects a list of tracking
    * URLs, and each is submitted with its timestamp and random macros filled in.
    */
   final void fireEvent(String name)
   {
      PlaylistEntry entry = currentAd.properties.get(name);
      if(entry != null)
         for(int i=0;i<entry.size();i++)
            ReportingManager.submitTrackingURL(replace(replace( entry.get(i).toString(),"[ADCOLONY_TIMESTAMP]",requestTimestamp),"[ADCOLONY_RAND]",requestNonce));
   }

   /**
    * Only a displayed play started by play, which sets rewardOnComplete, counts toward the daily
    * allowance. On a new day the stored date is updated and the count starts at 1.
    */
   final void onPlayFinished(boolean displayed)
   {
      playing = false;
      
      if(displayed && rewardOnComplete)
      {
         // Track today's rewarded plays; on a new day this play is its first
         if(!StateManager.getLastVCPlayDate(zone.getId()).equals(AdManager.todaysDate()))
         {
            String today = AdManager.todaysDate();
            StateManager.setLastVCPlayDate(zone.getId(), today);
            zone.setVCPlays(1);
         }
         else
            zone.setVCPlays(StateManager.getCurVCPlays(zone.getId()) + 1);
      }

      // With dialogs enabled, a rewarded completion also posts message 0 carrying this ad to
      // AdColony's handler. The ad manager is told in both cases.
      if(displayed && rewardOnComplete && AdColony.dialogsEnabled)
      {
         Message message = AdColony.handler.obtainMessage(0, this);
         message.sendToTarget();
         AdColony.adManager().onVideoFinished();
      }
      else
         AdColony.adManager().onVideoFinished();
   }
   
   /**
    * This is the rewarded entry point: the reward fields are filled from the zone before
    * attemptPlay, so a reward dialog shows the current amounts.
    */
   public final boolean play(AdListener listener, boolean allow_dialog)
   {
      AdColony.dialogsEnabled = allow_dialog;
      if(hasRewardsRemaining())
      {
         currencyName = zone.getCurrencyName();
         rewardAmount = zone.getRewardAmount();
         return attemptPlay(listener, true);
      }
      else
      {
         // as a refusal in attemptPlay: an ad that plays keeps its flag
         boolean otherPlaying = playing;
         this.listener = listener;
         onPlayFinished(false);
         playing = otherPlaying;
         return false;
      }
   }                                
}

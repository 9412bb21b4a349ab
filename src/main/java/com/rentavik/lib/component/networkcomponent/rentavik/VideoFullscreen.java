/*
 * Plays a video full screen above a bottom toolbar, and reports loading and playback to tracking
 * URLs and to an adaptor listener. createView reads the intent extras and the stored player
 * params. For videos that are not precached, it also starts a 10-second load watchdog and a
 * loading dialog. It then builds a FrameLayout with the VideoView under a hidden toolbar that
 * holds the visit-site and skip buttons. From there MediaPlayer callbacks drive the flow:
 * onPrepared stops the watchdog, starts the middle-point tracker and reports didLoad; onCompletion
 * sends end tracking and finishes the activity; onError cancels tracking and reports failedToLoad.
 * onPause and onResume stop and restart both playback and the tracker.
 */
package com.rentavik.lib.component.networkcomponent.rentavik;

import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.VideoView;

import com.rentavik.lib.util.LoggerExt;
import com.rentavik.lib.util.Utils;

final class VideoFullscreen implements MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener,
    MediaPlayer.OnInfoListener, MediaPlayer.OnPreparedListener, FullscreenComponent {

  /**
   * Multiplied by the screen scale in initFromIntent, so a scale of 2.0 gives a toolbar 96 px
   * tall.
   */
  private static final int TOOLBAR_HEIGHT_DP = 48;
  /**
   * Delay after which loadWatchdog runs if onPrepared has not removed it first; it is only posted
   * for videos that are not precached.
   */
  private static final int LOAD_TIMEOUT_MS = 10000;

  private static final String LOG_TAG = "VideoPlayerActivity";
  private static String HIDE_CLOSE_AFTER_KEY = "hideCloseAfter";
  private static String SHOW_CLOSE_AFTER_KEY = "showCloseAfter";
  private static String VIDEO_URL_KEY = "videoUrl";

  final static Integer SKIP_BUTTON_ID = 3;

  static final LoggerExt logger = LoggerExt.getInstance();

  /**
   * Static, so it is shared by every instance; release clears it.
   */
  static volatile boolean active = false;

  Activity activity;
  RelativeLayout toolbar;
  ImageView skipButton;
  private ImageView visitSiteButton;
  private VideoView videoView;

  private String videoUrl;
  private ProgressDialog loadingDialog;

  VideoPlayerParams params;
  // how long to show close button
  private int closeDelay = 7000;

  private FrameLayout rootLayout;
  // delay before the skip button is shown
  private Integer skipDelay;
  private float scale;
  private int toolbarHeight;
  /**
   * Set in createView and onResume and cleared in onPause, while playback is meant to run.
   */
  volatile boolean playing;
  /**
   * When set, onPrepared, onCompletion and onError return at once.
   */
  volatile boolean finishing;
  /**
   * Set by showToolbar so that handleTap does not show the toolbar again.
   */
  volatile boolean closeShown;

  private Handler handler;
  /**
   * One fixed instance, so removeCallbacks in stopLoadWatchdog matches the exact runnable posted
   * by startLoadWatchdog.
   */
  private final Runnable loadWatchdog = new LoadTimeoutRunnable(this);

  private VideoTracker tracker;

  /**
   * Factor that scales a bitmap height to toolbarHeight; a 50 px tall image with toolbarHeight 96
   * gives 96 / 50 = 1.92.
   */
  private float ratioToToolbar(float ratio) {
    return toolbarHeight / ratio;
  }


  /**
   * Keeps the image's aspect ratio at toolbar height: a 200x50 bitmap with toolbarHeight 96
   * becomes 384 by 96.
   */
  private RelativeLayout.LayoutParams createButtonParams(BitmapDrawable buttonImage) {
    int intrinsicWidth = buttonImage.getBitmap().getWidth();
    int intrinsicHeight = buttonImage.getBitmap().getHeight();
    return new RelativeLayout.LayoutParams(
        (int)(intrinsicWidth * ratioToToolbar(intrinsicHeight)), toolbarHeight);
  }

  /**
   * Must run after videoView exists, because the tracker wraps it, and before startLoadWatchdog
   * and buildToolbar, which use handler, params and skipDelay.
   */
  private void initFromIntent() {
    scale = Utils.getScale(activity);
    toolbarHeight = (int) (TOOLBAR_HEIGHT_DP * scale);

    handler = new Handler(activity.getMainLooper());

    Bundle extras = activity.getIntent().getExtras();
    this.videoUrl = extras.getString(VIDEO_URL_KEY);
    // Without the key, the 7000 ms default stays.
    closeDelay = extras.getInt(HIDE_CLOSE_AFTER_KEY, closeDelay);
    params = RentavikVideoPlayerConfiguration.getVideoPlayerParams(videoUrl);
    // The tracker gets the middle-point URLs; the end URLs stay in params for onCompletion.
    tracker = new VideoTracker(videoView, params.trackMiddleUrls);
    // A missing key gives 0, so the skip button is posted with no delay.
    skipDelay = extras.getInt(SHOW_CLOSE_AFTER_KEY);
    // From here on, the params are read only through this.params.
    RentavikVideoPlayerConfiguration.removeVideoPlayerParams(videoUrl);
  }

  private void startLoadWatchdog() {
    if (!params.precached) {
      // if video was not precached start load watchdog to handle load timeout event
      logger.logDebug(LOG_TAG, "Starting video load watchdog...");
      handler.postDelayed(loadWatchdog, LOAD_TIMEOUT_MS);
    }
  }

  private void showLoadingDialog() {
    // Cancelable, so backing out of the dialog goes to LoadingCancelListener.
    loadingDialog = new ProgressDialog(activity, android.R.style.Theme_Translucent_NoTitleBar);
    loadingDialog.setCancelable(true);
    loadingDialog.setMessage("Loading video...");
    loadingDialog.setOnCancelListener(new LoadingCancelListener(this));
    loadingDialog.setIndeterminate(true);
    loadingDialog.show();
  }

  private void setupSkipButton() {
    skipButton = new ImageView(activity);
    skipButton.setId(SKIP_BUTTON_ID);
    skipButton.setPadding(0, 0, 0, 0);
    BitmapDrawable skipImage = (BitmapDrawable) Utils.getSkipImage(activity);
    skipButton.setImageDrawable(skipImage);
    // Starts GONE; ShowSkipRunnable, posted on the button itself, runs after skipDelay ms.
    skipButton.setVisibility(View.GONE);
    RelativeLayout.LayoutParams skipLayoutParams = createButtonParams(skipImage);
    skipLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
    skipButton.setLayoutParams(skipLayoutParams);
    skipButton.postDelayed(new ShowSkipRunnable(this), skipDelay);
    skipButton.setOnClickListener(new SkipClickListener(this));
  }

  private void scheduleSkipShow() {
    skipButton.postDelayed(new ShowSkipRunnable(this), skipDelay);
  }

  private void buildToolbar() {

    toolbar = new RelativeLayout(activity);
    toolbar.setId(1);
    // Stays INVISIBLE until showToolbar makes it visible and animates it in.
    toolbar.setVisibility(View.INVISIBLE);
    toolbar.setBackgroundDrawable(Utils.getToolbarImage(activity));
    // Full width, toolbarHeight tall, pinned to the bottom of the frame.
    toolbar.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, toolbarHeight, Gravity.BOTTOM));

    visitSiteButton = new ImageView(activity);
    visitSiteButton.setId(2);
    visitSiteButton.setAdjustViewBounds(true);
    visitSiteButton.setPadding(0, 0, 0, 0);
    BitmapDrawable visitSiteImage = (BitmapDrawable) Utils.getVisitSiteImage(activity);
    visitSiteButton.setImageDrawable(visitSiteImage);
    RelativeLayout.LayoutParams lp = createButtonParams(visitSiteImage);
    lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
    visitSiteButton.setLayoutParams(lp);
    visitSiteButton.setOnClickListener(new VisitSiteClickListener(this));

    // The skip button must be built here, before both buttons are added to the toolbar below.
    setupSkipButton();

    toolbar.addView(visitSiteButton);
    toolbar.addView(skipButton);

    rootLayout.addView(toolbar);
    // The video view was added first, so this keeps the toolbar drawn above it.
    rootLayout.bringChildToFront(toolbar);
  }

  private void createToolbarLayout() {
    toolbar = new RelativeLayout(activity);
    toolbar.setId(1);
    toolbar.setVisibility(View.INVISIBLE);
    toolbar.setBackgroundDrawable(Utils.getToolbarImage(activity));
    toolbar.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, toolbarHeight, Gravity.BOTTOM));
  }

  private void createVisitSiteButton() {
    visitSiteButton = new ImageView(activity);
    visitSiteButton.setId(2);
    visitSiteButton.setAdjustViewBounds(true);
    visitSiteButton.setPadding(0, 0, 0, 0);
    BitmapDrawable visitSiteImage = (BitmapDrawable) Utils.getVisitSiteImage(activity);
    visitSiteButton.setImageDrawable(visitSiteImage);
    RelativeLayout.LayoutParams lp = createButtonParams(visitSiteImage);
    lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
    visitSiteButton.setLayoutParams(lp);
    visitSiteButton.setOnClickListener(new VisitSiteClickListener(this));
  }

  private void startProgressWatcher() {
    // For a video that is not precached, onPrepared starts the watch thread, so resuming only
    // clears the paused flag. For a precached one, a watch thread is started here on each call.
    if (!params.precached) {
      tracker.resume();
    } else {
      logger.logInfo(LOG_TAG, "Starting video progress watcher on precached video...");
      tracker.startWatch();
    }
  }

  final void dismissLoadingDialog() {
    // loadingDialog is null for precached videos, and the showing check lets both onPause and
    // onPrepared call this.
    if (loadingDialog != null && loadingDialog.isShowing()) {
      loadingDialog.dismiss();
    }
  }

  final void showToolbar() {
    toolbar.setVisibility(View.VISIBLE);
    setPopupToolbar(toolbar);
    closeShown = true;
    // HideToolbarRunnable runs closeDelay ms after the toolbar appears.
    handler.postDelayed(new HideToolbarRunnable(this), closeDelay);
  }

  /**
   * Fades in while sliding up from one toolbar height below its place, over 500 ms; fillAfter
   * keeps the end state once the animation stops.
   */
  private static void setPopupToolbar(ViewGroup toolbar) {
    AnimationSet set = new AnimationSet(true);

    Animation animation = new AlphaAnimation(0.0f, 1.0f);
    set.addAnimation(animation);

    animation = new TranslateAnimation(
      Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
      0.0f,Animation.RELATIVE_TO_SELF, 1.0f,
      Animation.RELATIVE_TO_SELF, 0.0f
    );
    set.addAnimation(animation);

    set.setDuration(500);
    set.setFillAfter(true);
    toolbar.startAnimation(set);
  }

  /**
   * The reverse of setPopupToolbar: it fades out while sliding down by the toolbar's own height,
   * and keeps that end state.
   */
  static void setPullDownToolbar(ViewGroup toolbar) {
    AnimationSet set = new AnimationSet(true);

    Animation animation = new AlphaAnimation(1.0f, 0.0f);
    set.addAnimation(animation);

    animation = new TranslateAnimation(
        Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
        Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 1.0f
    );
    set.addAnimation(animation);

    set.setDuration(500);
    set.setFillAfter(true);
    toolbar.startAnimation(set);
  }

  @Override
  public final View createView(Activity activity) {
    this.activity = activity;
    this.rootLayout = new FrameLayout(this.activity);
    this.videoView = new VideoView(this.activity);
    // initFromIntent must come before startLoadWatchdog, which needs handler and params.
    initFromIntent();
    startLoadWatchdog();
    this.playing = true;
    if (!params.precached) {
      showLoadingDialog();
    }

    videoView.setId(4);
    videoView.setKeepScreenOn(true);
    videoView.requestFocus();
    videoView.setOnCompletionListener(this);
    videoView.setOnPreparedListener(this);
    // Starts loading the video; onPrepared or onError follows.
    videoView.setVideoPath(videoUrl);
    videoView.setOnErrorListener(this);

    rootLayout.addView(this.videoView, new FrameLayout.LayoutParams(
        ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT, Gravity.CENTER));

    // Built last, so the toolbar is added after the video view.
    buildToolbar();
    return rootLayout;
  }

  @Override
  public final void release() {
    active = false;
    // Clearing the reference makes a second release skip the cancel.
    if (tracker != null) {
      tracker.cancel();
      tracker = null;
    }
  }

  @Override
  public final boolean onKeyDown(int keyCode) {
    // Returns false, so no key press is consumed here.
    return false;
  }

  @Override
  public final void onPause() {
    playing = false;
    videoView.pause();
    tracker.pause();
    dismissLoadingDialog();
  }

  @Override
  public final void onResume() {
    playing = true;
    videoView.start();
    startProgressWatcher();
  }

  @Override
  public final boolean handleTap() {
    if (!closeShown) {
      showToolbar();
    }
    return true; /* consume */
  }

  @Override
  public final ViewGroup.LayoutParams getLayoutParams() {
    // Supplies no layout params of its own.
    return null;
  }



  final void refreshLayout() {
    rootLayout.invalidate();
    rootLayout.requestLayout();
    toolbar.invalidate();
    toolbar.requestLayout();
  }



  @Override
  public final void onCompletion(MediaPlayer mp) {
    if (finishing) {
      return;
    }
    logger.logDebug(LOG_TAG, "Completed playing video file: {0}", videoUrl);
    logger.logDebug(LOG_TAG, "Sending watch-to-the-end track request...");
    // End tracking is sent before the activity is finished.
    VideoTracker.trackVideoEnd(params.trackEndUrls);
    activity.finish();
  }

  @Override
  public final boolean onError(MediaPlayer mp, int what, int extra) {
    if (finishing) {
      // Returning true marks the error as handled, so MediaPlayer does not go on to call
      // onCompletion.
      return true;
    }
    stopLoadWatchdog();
    tracker.cancel();
    logger.logWarning(LOG_TAG, "Error while playing video file: {0}", videoUrl);
    activity.finish();
    RentavikVideoAdaptor adaptor = params.adaptorReference.get();
    // The reference can return null; the listener is told only when an adaptor is there.
    if (adaptor != null) {
      adaptor.getAdaptorListener().failedToLoad("rentavikImage", true,
        "");
    }
    return true;
  }

  @Override
  public final boolean onInfo(MediaPlayer mp, int what, int extra) {
    logger.logWarning(LOG_TAG, "Info playing video file: {0}", videoUrl);
    // Returns false, so the info event counts as not handled.
    return false;
  }

  @Override
  public final void onPrepared(MediaPlayer mp) {
    if (finishing) {
      return;
    }
      stopLoadWatchdog();
    // A precached video's watch thread starts in startProgressWatcher instead.
    if (!params.precached) {
      logger.logInfo(LOG_TAG, "Starting video progress watcher on unprecached video...");
      tracker.startWatch();
    }
    // Forces a new measure and redraw of the root and the toolbar now that the video is ready.
    refreshLayout();
    // ToolbarDelayRunnable runs one second after preparation.
    handler.postDelayed(new ToolbarDelayRunnable(this), 1000);
    dismissLoadingDialog();

    RentavikVideoAdaptor adaptor = params.adaptorReference.get();
    if (adaptor != null) {
      adaptor.getAdaptorListener().didLoad("rentavikImage", true);
    }
  }

  final void stopLoadWatchdog() {
    // Same guard as startLoadWatchdog, since the runnable was only posted for videos that are not
    // precached.
    if (!params.precached) {
      logger.logDebug(LOG_TAG, "Video watchdog stopped.");
      handler.removeCallbacks(loadWatchdog);
    }
  }
}

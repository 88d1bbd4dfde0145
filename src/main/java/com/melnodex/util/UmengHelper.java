/*
 * Wraps Umeng analytics, feedback, update and push calls in static methods. init stores the
 * application context that every later call hands to the SDK, and it starts fetching the online
 * config that getOnlineConfig reads, so init must run first. Most track methods record a generic
 * UserAction event labelled with one of the ACTION_ constants. They then record a specific event
 * with source, section and type attributes plus those three joined together. Some also post the
 * action to the app server through ActionTracker.
 */
package com.melnodex.util;

import android.app.Activity;
import android.content.Context;

import com.melnodex.data.AppConfig;
import com.melnodex.util.log.Logger;
import com.umeng.analytics.MobclickAgent;
import com.umeng.fb.FeedbackAgent;
import com.umeng.message.PushAgent;
import com.umeng.update.UmengUpdateAgent;

import java.util.HashMap;

public class UmengHelper {
 /**
  * Event ids sent to Umeng; the ACTION_ values below are labels for the shared UserAction event,
  * not event ids.
  */
 public final static String EVENT_CLEAR_CACHE = "CleanCache";
 public final static String EVENT_SCANRESULT = "ScanLocalRst";

 public final static String EVENT_SHARESRC = "ShareSrc";

 public final static String EVENT_DLCNT = "DownloadCnt";

 public final static String EVENT_PLAY = "Play";
 public final static String EVENT_DLSRC = "DownloadSrc";
 public final static String EVENT_COMMENT = "Comment";
 public final static String EVENT_PLAYSRC = "PlaySrc2";

 public final static String FIRST_EVENT_PLAYSRC = "FirstPlaySrc";

 public final static String EVENT_FAVSRC = "FavSrc";

 public final static String EVENT_LAUNCHSKIN = "LunchSkin";
 public final static String EVENT_CHANGESKIN = "ChangeSkin";

 public final static String EVENT_MVPLAY = "MVPlay";

 public final static String EVENT_PLAYCNT = "PlayCnt";

 public final static String EVENT_ACTION = "UserAction";

 public final static String ACTION_DOWN = "下载";
 public final static String ACTION_PLAY = "播放";
 public final static String ACTION_FAV = "收藏";
 public final static String ACTION_SHARE = "分享";
 public final static String ACTION_CHANGESKIN = "换肤";
 public final static String ACTION_SETRING = "设置铃声";
 public final static String ACTION_COMMENT = "评论";
 public final static String ACTION_MVDOWNLOAD = "MV下载";
 public final static String ACTION_MVPLAY = "MV播放";
 public final static String ACTION_RELAMVPLAY = "相关MV播放";
 public final static String ACTION_SONG_DETAIL = "歌曲详情页";
 public final static String ACTION_SEARCH_HOT = "热词搜索";
 public final static String ACTION_SEARCH_INPUT = "输入搜索";
 public final static String ACTION_CLEAR_CACHE = "清除缓存";

 /**
  * Null until init runs; calls made before then pass null to the SDK.
  */
 private static Context appContext;

 /**
  * Records the generic action plus a ChangeSkin event that carries the old and new skin names.
  */
 public static void trackSkinChange(String from, String to) {
  trackEvent(EVENT_ACTION, ACTION_CHANGESKIN);
  HashMap<String, String> map = new HashMap<String, String>();
  map.put("皮肤", from);
  map.put("结果", to);
  MobclickAgent.onEvent(appContext, EVENT_CHANGESKIN, map);
 }

 public static void trackLocalScan(int djCount, int songCount) {
  HashMap<String, String> map = new HashMap<String, String>();
  // Counts go into buckets of ten, rounded up: 23 DJ tracks and 5 songs give "3", "1" and "3",
  // while the numeric value sent is the raw total 28.
  map.put("DJ", "" + (djCount + 9) / 10);
  map.put("Music", "" + (songCount + 9) / 10);
  map.put("Total", "" + (djCount + songCount + 9) / 10);

  MobclickAgent.onEventValue(appContext, EVENT_SCANRESULT, map, djCount+songCount);
 }

 public static void trackSkinLaunch(String skin) {
  HashMap<String, String> map = new HashMap<String, String>();
  map.put("皮肤", skin);
  MobclickAgent.onEvent(appContext, EVENT_LAUNCHSKIN, map);
 }
 
 public static void trackMvPlay(int mvId, String from, String catename, String catetype) {
  trackEvent(EVENT_ACTION, ACTION_MVPLAY);
  HashMap<String, String> map = new HashMap<String, String>();
  map.put("来源", from);
  map.put("分区", catename);
  map.put("类型", catetype);
  // The combined attribute joins the three parts with underscores, so source home, section pop and
  // type dj give "home_pop_dj".
  map.put("组合", from + "_" + catename + "_" + catetype);
  MobclickAgent.onEvent(appContext, EVENT_MVPLAY, map);
 }

 public static void trackMvDownload(int mvId){
  // Posts to the app's own log endpoint before the Umeng event.
  ActionTracker.trackAction("download_mv", mvId);
  trackEvent(EVENT_ACTION, ACTION_MVDOWNLOAD);
 }
 
 public static void trackPlay(int songId, String from, String catename, String catetype) {
  // IsFirstPlay is cleared after the first call, so FirstPlaySrc is sent once while the flag stays
  // set, and always before the regular PlaySrc2 event.
  if (AppConfig.IsFirstPlay) {
   HashMap<String, String> firstmap = new HashMap<String, String>();
   firstmap.put("来源", from);
   firstmap.put("分区", catename);
   firstmap.put("类型", catetype);
   firstmap.put("组合", from + "_" + catename + "_" + catetype);
   MobclickAgent.onEvent(appContext, FIRST_EVENT_PLAYSRC, firstmap);
   AppConfig.IsFirstPlay = false;
  }
  trackEvent(EVENT_ACTION, ACTION_PLAY);
  HashMap<String, String> map = new HashMap<String, String>();
  map.put("来源", from);
  map.put("分区", catename);
  map.put("类型", catetype);
  map.put("组合", from + "_" + catename + "_" + catetype);
  MobclickAgent.onEvent(appContext, EVENT_PLAYSRC, map);
  Logger.info("UMENG", "友盟播放事件：" + from + "_" + catename + "_" + catetype);
 }
 
 public static void trackFav(int songId, String from, String catename, String catetype) {
  // Same pattern as trackPlay, with a server-side fav action sent first.
  ActionTracker.trackAction("fav", songId);
  trackEvent(EVENT_ACTION, ACTION_FAV);
  HashMap<String, String> map = new HashMap<String, String>();
  map.put("来源", from);
  map.put("分区", catename);
  map.put("类型", catetype);
  map.put("组合", from + "_" + catename + "_" + catetype);
  MobclickAgent.onEvent(appContext, EVENT_FAVSRC, map);
  Logger.info("UMENG", "友盟收藏事件：" + from + "_" + catename + "_" + catetype);
 }

 public static void trackShare(int songId, String from, String catename, String catetype) {
  ActionTracker.trackAction("share", songId);
  trackEvent(EVENT_ACTION, ACTION_SHARE);
  HashMap<String, String> map = new HashMap<String, String>();
  map.put("来源", from);
  map.put("分区", catename);
  map.put("类型", catetype);
  map.put("组合", from + "_" + catename + "_" + catetype);
  MobclickAgent.onEvent(appContext, EVENT_SHARESRC, map);
 }

 public static void trackDownload(int songId, String from, String catename, String catetype) {
  ActionTracker.trackAction("download", songId);
  trackEvent(EVENT_ACTION, ACTION_DOWN);
  HashMap<String, String> map = new HashMap<String, String>();
  map.put("来源", from);
  map.put("分区", catename);
  map.put("类型", catetype);
  map.put("组合", from + "_" + catename + "_" + catetype);
  MobclickAgent.onEvent(appContext, EVENT_DLSRC, map);
  // DownloadCnt reuses the same attributes, with a value of 1 for each download.
  MobclickAgent.onEventValue(appContext, EVENT_DLCNT, map, 1);
 }

 public static void trackComment(String step, String action) {
  // Labels the generic event, then records the step and status of the comment flow.
  UmengHelper.trackEvent(EVENT_ACTION, ACTION_COMMENT);
  HashMap<String, String> evts = new HashMap<String, String>();
  evts.put("状态", action);
  evts.put("步骤", step);
  MobclickAgent.onEvent(appContext, EVENT_COMMENT, evts);
 }

 public static void trackSetRing() {
  UmengHelper.trackEvent(EVENT_ACTION, ACTION_SETRING);
 }

 public static void trackSongDetail() {
  UmengHelper.trackEvent(EVENT_ACTION, ACTION_SONG_DETAIL);
 }

 public static void trackClearCache(long size) {
  UmengHelper.trackEvent(EVENT_ACTION, ACTION_CLEAR_CACHE);
  HashMap<String, String> evts = new HashMap<String, String>();
  evts.put("来源", "设置");
  // The size is narrowed to int for the event value.
  MobclickAgent.onEventValue(appContext, EVENT_CLEAR_CACHE, evts, (int) size);
 }

 public static void init(Context context) {
  appContext = context;
    // Starts fetching online parameters so that later getOnlineConfig calls can read them.
    MobclickAgent.updateOnlineConfig(context);
 }

 public static void syncFeedback() {
    MobclickAgent.onKillProcess(appContext);
 }

 public static String getOnlineConfig(String key, String default_value) {
  String value = MobclickAgent.getConfigParams(appContext, key);

  // A missing or empty online value gives back the default.
  if (StringUtils.isEmpty(value))
   value = default_value;

  return value;
 }
 
 /**
  * Pairs with onPageEnd; call the two from the Activity's resume and pause.
  */
 public static void onPageStart(Activity act) {
    MobclickAgent.onResume(act);
 }

 public static void onPageEnd(Activity act) {
    MobclickAgent.onPause(act);
 }

 public static void trackEvent(String eventId, String label) {
     // Each event is logged before it is sent.
     Logger.warn("UMENG", "UMeng Event: " + eventId + " - " + label);
    MobclickAgent.onEvent(appContext, eventId, label);
 }
 
 public static void trackEventSimple(String eventId) {
     Logger.warn("UMENG", "UMeng Event: " + eventId);
   MobclickAgent.onEvent(appContext, eventId);
 }

 public static void enableFeedback() {
  // Opens the feedback screen with the stored application context.
  new FeedbackAgent(appContext).startFeedbackActivity();
 }

 public static void checkUpdate() {
  // Checks for an app update through Umeng with the stored context.
  UmengUpdateAgent.update(appContext);
 }

 public static void trackPage(String pagename) {
    MobclickAgent.reportError(appContext, pagename);
 }

 public static void reportError(Throwable t) {
    MobclickAgent.reportError(appContext, t);
 }

 public static void enablePush(){
  PushAgent pushAgent = PushAgent.getInstance(appContext);
  pushAgent.enable();
 }
}

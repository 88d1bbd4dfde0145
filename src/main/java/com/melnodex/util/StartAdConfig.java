/*
 * Parses the JSON configuration for the launch ad and decides whether the ad may be shown now. The
 * constructor runs loadConfig once. It accepts the config only when the app version is inside the
 * given range, the current time is inside the start and end times, and this install's channel is
 * not disabled. Callers check isAvailable before using the getters.
 */
package com.melnodex.util;

import org.json.JSONException;
import org.json.JSONObject;

import com.melnodex.util.log.Logger;

/**
 * 开屏广告配置信息，解析json字符串
 */
public class StartAdConfig{
    private String configJson;
    private boolean loaded;

    private String adUrl;
    private String apkUrl;
    private String packageName;
    private String appName;
    private int duibaFlag;

    public String getBigUrl() {
        return bigUrl;
    }

    private String bigUrl;
    private int minTime;
    private long fileSize;

    public StartAdConfig(String json) {
        configJson = json;
        // Empty input marks the config unavailable without parsing it.
        if (StringUtils.isEmpty(configJson) || configJson == "null")
            loaded = false;
        else
            loaded = loadConfig();
    }

    public boolean isAvailable() {
        return loaded;
    }

    public String getAdUrlWithDeviceId(){
        StringBuilder sb = new StringBuilder();
        sb.append(adUrl);
        // The device id is added as a query parameter: "/ad" becomes "/ad?device_id=…" and
        // "/ad?a=1" gets "&device_id=…"; an empty adUrl gets none.
        if (!StringUtils.isEmpty(adUrl)){
            if (adUrl.contains("?"))
                sb.append("&device_id=");
            else
                sb.append("?device_id=");
            sb.append(DeviceInfo.DEVICE_ID);
        }
        return sb.toString();
    }

    public String getApkUrl() {
        return apkUrl;
    }

    public String getPackageName(){
        return packageName;
    }

    public String getAppName(){
        return appName;
    }
    public long getFileSize(){
        return fileSize;
    }

    // 显示时长限定在 1~5 之间
    public int getMinTime() {
        // For example 8 becomes 5, 0 or a negative value becomes 1, and the loaded default of 2
        // stays 2.
        int time = minTime;
        if(time > 5){
            time = 5;
        }
        if(time < 1){
            time = 1;
        }
        return time;
    }

    public boolean isDuiba(){
        // True only when IsDuiba is exactly 1.
        return duibaFlag==1?true:false;
    }

    /**
     * Each check returns false at once, before any ad field is set; only a config that passes all
     * of them fills the fields and returns true.
     */
    private synchronized boolean loadConfig() {
        final String TAG = "StartAdConfig";
        Logger.debug(TAG,"***************begin read adconfig");

        if(!StringUtils.isEmpty(configJson)){
            try {
                JSONObject obj = new JSONObject(configJson);

                String ver = JsonUtils.getString(obj,"start_ver","0.0.0.0");
                if(StringUtils.isEmpty(ver) || ver.compareTo(AppInfo.VERSION_NAME)>0){
                    return false;
                }

                ver = JsonUtils.getString(obj,"end_ver","9.9.9.9");
                if(StringUtils.isEmpty(ver) || ver.compareTo(AppInfo.VERSION_NAME)<0){
                    return false;
                }

                DateTime now = new DateTime();
                // Both times are required. The ad passes while start is not after now and end is
                // not before now, so both boundaries count as inside.
                String time = JsonUtils.getString(obj, "start_time");
                if(StringUtils.isEmpty(time)){
                    return false;
                }
                DateTime start = new DateTime(time);
                if(start.after(now)){
                    return false;
                }

                time = JsonUtils.getString(obj,"end_time");
                if(StringUtils.isEmpty(time)){
                    return false;
                }
                DateTime end = new DateTime(time);
                if(end.before(now)){
                    return false;
                }

                // A plain substring test: any disable_src text that contains the channel name
                // disables the ad.
                String channels = JsonUtils.getString(obj, "disable_src");
                if(!StringUtils.isEmpty(channels) && channels.contains(AppInfo.UMENG_CHANNEL)){
                    return false;
                }

                minTime = JsonUtils.getInt(obj, "min_time", 2);
                adUrl = JsonUtils.getString(obj, "adurl");
                apkUrl = JsonUtils.getString(obj, "apkurl");
                packageName = JsonUtils.getString(obj, "packagename");
                appName = JsonUtils.getString(obj, "appname");
                bigUrl = JsonUtils.getString(obj,"url_big");
                fileSize = JsonUtils.getLong(obj, "filesize");
                loaded = true;
                duibaFlag = JsonUtils.getInt(obj, "IsDuiba", 0);

                Logger.debug(TAG,"*********load startad success, 应该显示广告**********");
                return true;
            } catch (JSONException e) {

            }catch (Throwable t){
            }

            Logger.debug(TAG, "***************end read adconfig 不显示广告");
            loaded = false;
        }

        return false;
    }

}

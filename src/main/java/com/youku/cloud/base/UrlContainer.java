/*
 * Builds request URLs for a video service. These cover token consumption, player configuration
 * signed with the video id and client secret, generic path signing, and an ad request that carries
 * device details. Timestamps are the device clock in seconds plus the static offsets
 * CUSTOMTIMESTAMP or TIMESTAMP. The device statistics query part is built once and cached in
 * statistic.
 */
package com.youku.cloud.base;

import android.os.Build;
import android.text.TextUtils;

import com.melnodex.util.NetworkStateUtil;
import com.youku.cloud.player.VideoDefinition;
import com.youku.cloud.player.YoukuProfile;
import com.youku.cloud.utils.DeviceInfo;
import com.youku.cloud.utils.SessionUnitil;
import com.youku.cloud.utils.StringUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class UrlContainer {
	public static String verName = "6.2.0.1";

	public static final String PLAYER_CONFIG_API = "https://api.youku.com/players/custom.json";
	
	public static final String PLAYER_CONSUME_API = "https://api.youku.com/players/consume.json";
	
	public static final String OFFICIAL_YOUKU_AD_DOMAIN = "http://ad.api.3g.youku.com";
	
	public static final String CLB_DOMAIN = "http://gm.mmstat.com/yt/youkuclb.beats.gif";
	
    private static final String SECRET_TYPE = "md5";
    
    /**
     * Offset in seconds added to the local clock when signing player configuration URLs.
     */
    public static long  CUSTOMTIMESTAMP = 0;
    
	/**
	 * Offset in seconds added to the local clock in getSignedParameter.
	 */
	public static long  TIMESTAMP = 0;
	
	public static String getPlayerConsumeTokenUrl(String token) {
		StringBuilder sb = new StringBuilder();
		sb.append(PLAYER_CONSUME_API).append("?");
		sb.append("token=").append(token);
		return sb.toString();
	}
	
	public static String getPlayerCustomInfoURL(String videoId){
		String ckey = "";
		String clientSecret = YoukuProfile.CLIENT_SECRET;
		// For example, a clock of 1000 s with an offset of -5 gives t = 995. The embsig is then
		// "1_995_" followed by the md5 of videoId + "_995_" + the client secret.
		long t =System.currentTimeMillis()/1000 + CUSTOMTIMESTAMP;
		String embsig = "1_"+t+"_"+StringUtils.md5(videoId+"_"+t+"_"+clientSecret);
		StringBuilder sb = new StringBuilder();
		sb.append(PLAYER_CONFIG_API).append("?");
		sb.append("client_id=").append(YoukuProfile.CLIENT_ID).
		append("&type="+"android").
		append("&version="+2016032101). 
		append("&video_id=").append(videoId).
		append("&embsig=").append(embsig).
		append("&ckey=").append(ckey);
		return sb.toString();
	}
    

	/**
	 * global var
	 */
	private static final String TAG = UrlContainer.class.getSimpleName();
	private static final String METHOD_GET = "GET";
	private static final String METHOD_POST = "POST";
	
	/**
	 * 填写youku申请的SECRET
	 */
	public static final String YOUKU_SECRET = "YOUR_YOUKU_SECRET";
	
	/**
	 * 需要使用到的信息
	 */
	public static String statistic = null;
		
	/**
	 * to generate the  signature parameter string 
	 * @param method GET POST 
	 * @param baseurl the base url path to sign
	 * @return the signature string
	 */
	public static String getSignedParameter(String method, String baseurl){
        
        // The md5 covers method, path, time and secret joined with colons, for example
        // "GET:/adv:995:" followed by the secret. The returned string is the path plus query, so
        // callers must prepend a domain, as getVideoAdv does.
        String string = String.valueOf(System.currentTimeMillis() / 1000 + TIMESTAMP);
        String signature = null;
        signature = StringUtils.md5(method + ":" + baseurl + ":" + string +":"+ YOUKU_SECRET);
        StringBuilder sb = new StringBuilder();
        sb.append(baseurl).append("?");
        sb.append("_t_=").
        append(string).
        append("&e=").
        append(SECRET_TYPE).
        append("&_s_=").
        append(signature);
        return sb.toString();
	}
	
	public static final String AD_LOSS_VERSION = "1";
	public static final String AD_LOSS_URL    = "http://count.atm.youku.com/mlog?";
	
	public static final int AD_LOSS_CODE100 = 100;
	public static final int AD_LOSS_CODE101 = 101;
	
	public static final int AD_LOSS_CODE200 = 200;
	public static final int AD_LOSS_CODE201 = 201;
	public static final int AD_LOSS_CODE202 = 202;
	public static final int AD_LOSS_CODE204 = 204;
	public static final int AD_LOSS_CODE205 = 205;
	
	public static final int AD_LOSS_CODE300 = 300;
	public static final int AD_LOSS_CODE301 = 301;

	/**
	 * 是否显示广告
	 */
	public static boolean SHOW_AD = true;
	
	public static final int AD_LOSS_STEP1 = 1;
	public static final int AD_LOSS_STEP2 = 2;
	public static final int AD_LOSS_STEP3 = 3;
	
	/**
	 * 对网址进行编码
	 */
	public static String getTextEncoder(String str){
		try {
			if(str == null || "".equals(str)){
				str = "";
			}else{
				str = URLEncoder.encode(str, "UTF-8");
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (NullPointerException e){
			e.printStackTrace();
		}
		return str;
	}
		
	/**
	 * return the video advertisement url with all parameters
	 * @param vid the vid of the video in the youku service
	 * @param isFullScreen whether the advertisement format is full screen or not 
	 * @param impressionNumber the advertisement position
	 * @return the string of the advertisement url, empty if ads are disabled
	 */
	public static String getVideoAdv(String atm, String vid, VideoDefinition definition, boolean isFullScreen, int impressionNumber){

		// With ads disabled, callers get an empty string instead of a URL.
		if(!SHOW_AD){
			return "";
		}
		
		// Device statistics are built only on first need and reused afterwards, so later changes
		// such as the network type do not reach this string.
		if(TextUtils.isEmpty(statistic)){
			initStatisticsParameter();
		}
		StringBuilder sb = new StringBuilder();
		// The signed "/adv?" part opens the query, so every later parameter starts with "&". Only
		// brand, model and OS release pass through getTextEncoder. dq depends on
		// NetworkStateUtil.e().
		sb.append(OFFICIAL_YOUKU_AD_DOMAIN).
		append(getSignedParameter(METHOD_GET, "/adv")).
		append("&vid=").
		append(vid).
		append("&site=").
		append("1").
		append("&position=").
		append(impressionNumber).
		append("&is_fullscreen=").
		append(isFullScreen?"1":"0").
		append("&player_type=").
		append("mdevice").
		append("&sessionid=").
		append(SessionUnitil.playEvent_session).
		append("&device_type=").
		append(DeviceInfo.getBT()).
		append("&device_brand=").
		append(getTextEncoder(android.os.Build.BRAND)).
		append("&net=").
		append(DeviceInfo.getNetType()).
		
    	append("&mdl=").
		append(getTextEncoder(android.os.Build.MODEL)). // 移动设备型号
		
		append("&dvw=").
		append(DeviceInfo.getScreenWidth()).
		append("&dvh=").
		append(DeviceInfo.getScreenHeight()).
		append("&dprm=").
		append(DeviceInfo.getDprm()).
		
		append("&osv=").
		append(getTextEncoder(android.os.Build.VERSION.RELEASE)).  // 操作系统
		append("&aid=").
		append(DeviceInfo.getAndroidId()).
		append("&aw=a").
		append("&rst=flv").
		append("&noqt=0").
		append("&dq=").
		
		append( NetworkStateUtil.e() ? "mp4" : "hd2").
		append("&version=").
		append("1.0").
		append("&vc=").
		append("0").
		
		
		append("&").
		append(statistic).
		append("&atm=").append(atm).
		append("&partnerid=").  //  合作公司身份信息
		append(YoukuProfile.CLIENT_ID);
		
		return sb.toString();
	}

	
	/**
	 * Optional parts such as guid and operator are left out when empty, so the query never holds
	 * an empty key. The result is stored in statistic for getVideoAdv.
	 */
	private static void initStatisticsParameter(){
		StringBuilder sb = new StringBuilder();

		sb.append("pid=").
		append(YoukuProfile.PID);
		
		
		if(!TextUtils.isEmpty(DeviceInfo.getGUID())){
			sb.append("&guid=").
			append(DeviceInfo.getGUID());
		}
		
		sb.append("&mac=").
		append(DeviceInfo.getMac()).
		append("&imei=").
		append(DeviceInfo.getIMEI()).
		append("&ver=").
		append(verName);
		
		if(!TextUtils.isEmpty(DeviceInfo.getOperator())){
			sb.append("&operator=").
			append(DeviceInfo.getOperator());
		}
		
		sb.append("&network=").
		append(DeviceInfo.getNetworktype());
		
		statistic = sb.toString();
		
	}
	
	
}

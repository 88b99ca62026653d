/*
 * Video ad wrapper that, when constructed with an AppActivity, publishes itself through a static
 * field, keeps the activity and runs init; playVideo only writes a debug log line.
 */
package org.cocos2dx.lua.appcoach;

import android.util.Log;

import org.cocos2dx.lua.AppActivity;

public class AppcoachPlugin {
	private static final String LOGTAG 	= "AppcoachPlugin";
	final String VIDEO_AD_LOAD_SUCCESS 		= "videoAdLoadSuccess";//广告拉取成功
	final String VIDEO_AD_LOAD_FAIL 		= "videoAdLoadFail"; //广告拉取失败
	final String VIDEO_AD_PLAY_START 		= "videoAdStartPlay";//广告开始播放
	final String VIDEO_AD_PLAY_COMPLETED = "videoPlayComplete";//广告正常播放结束 
	final String VIDEO_AD_PLAY_CLOSE  	= "videoAdDidClose";	//广告播放关闭 
	final String VIDEO_AD_PLAY_FAIL 		= "videoPlayFail";	//广告播放出错
	private static AppcoachPlugin sInstance = null;
	private AppActivity mActivity = null;
	private int luaAPPlayAdStatusId ;

	public static void PlayVideoAd(final int statusId)
	{
	}

	public AppcoachPlugin(AppActivity activity)
	{			
		// Each new instance replaces the static reference, so it points at the most recently
		// constructed plugin.
		sInstance = this;
		mActivity = activity;
		init();
	}

	private void init()
	{
	}

	public void setCache()
	{
	}

	public void playVideo()
	{
		Log.d(LOGTAG, "playVideo");
	}
}

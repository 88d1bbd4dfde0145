/*
 * Abstract audio player that keeps a play state and passes errors and state changes to one
 * optional Listener. Subclasses implement loading, playback, seeking and volume, and call
 * setState, notifyError and notifyErrorCode as they run. Each setState posts a StateNotifyTask on
 * the EventBus, so onStateChanged reaches the listener through the bus and not inside the setState
 * call.
 */
package com.melnodex.media;

import com.melnodex.base.event.EventBus;
import com.melnodex.util.log.Logger;

/**
* 
* 功能：音频播放器基类
* 详细：音频播放器基类
*/

public abstract class BasePlayer {
	/**
	 * Read by StateNotifyTask when that task runs, so the listener set at that moment is the one
	 * notified; null means no one is told.
	 */
	protected Listener listener;
	public void setListener(Listener listener) {
        this.listener = listener;
    }

    /** 播放状态 */
    private PlayState state = PlayState.STOPPED;
    
    /** 状态同步锁 */
    private final Object stateLock = new Object();
    
    public PlayState getState() {
        synchronized (stateLock) {
            return state;
        }
    }

    /**
     * Holds this player's monitor as well as stateLock, so concurrent setState calls post their
     * notifications in the same order they set the state; getState needs only stateLock.
     */
    protected synchronized void setState(PlayState state) {
        Logger.debug("BasePlayer", "设置状态：" + state.toString());
        synchronized (stateLock) {
            this.state = state;
        }
        EventBus.getInstance().post(new StateNotifyTask(this, state));
    }
    
    public boolean isPlaying() {
        return getState() == PlayState.PLAYING;
    }

    public boolean isPaused() {
        return getState() == PlayState.PAUSED;
    }
    
    /** 设置资源并初始化 */
    public abstract boolean setDataSource(String filename, String downloadedFilename);
    
    
    public abstract boolean play();
    
    public abstract boolean pause();
    
    /** 停止并重置 */
    protected abstract void doStop();
    
    protected abstract void doPause();
    
    /** 音量调节 */
    public abstract void setVolume(int percent);
    
	/** 获取总长度*/
	public abstract int getDuration();
	
	/** 获取当前位置*/
	public abstract int getPosition();
	
	
	/** 播放控制 毫秒*/
	public abstract void seek(int ms);
	
	protected void notifyError(Exception e) {
        if (e != null) {
            // Concatenating an empty string turns a null message into the text "null", so the
            // logger never gets a null reference.
            Logger.warn("BasePlayer", e.getMessage() + "");
        }
        if (listener != null) {
            listener.onError(e);
        }
    }

    /**
     * Returns the listener's answer on whether the code was handled, and false when no listener is
     * set.
     */
    protected boolean notifyErrorCode(int what, int extra) {
        if (listener != null) {
            return listener.onErrorCode(what, extra);
        }
        return false;
    }

    // error codes
    public static final int ERROR_NO_FORMAT = 1;
	public static final int ERROR_NO_DECODER = 2;
	public static final int ERROR_ERROR_HEADER = 3;
	public static final int ERROR_FILE_LOAD_ERR = 4;
	public static final int ERROR_FORMAT_ERROR = 5;
	public static final int ERROR_AUDIO_TRACK = 6;
	public static final int ERROR_DECODER_LOAD_ERR = 7;
	
    //播放状态监听
    public interface Listener {

    	/** 功能:在此实现播放器错误码的处理，已处理时返回 true */ 
        boolean onErrorCode(int what, int extra);
        
		/** 功能:在此实现播放出错的处理 */ 
        boolean onError(Exception e);
        
		/** 功能:在此实现播放状态切换的处理 */
        void onStateChanged(PlayState playState);
    }



    
}

/*
 * Process-wide holder of the UnityPlayer that links an Android activity to Unity. Initialize
 * creates the player and tells Unity's UnityInterfaceManager object which Java class and static
 * field to use. The lifecycle and input methods then forward to that player, and Release quits it.
 * Text travels in both directions as a key and a message joined by a literal separator. Inbound
 * messages are dispatched through the callback map.
 */
package com.cp.unitylib;

import android.app.Activity;
import android.content.res.Configuration;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.unity3d.player.UnityPlayer;

import java.util.HashMap;
import java.util.Map;

public class UnityInterfaceHandle 
{
	public interface UnityMessageCallback
	{
		public void Call(String msg);
	}
    
	private static final String TAG = "UnityInterfaceHandle";
	/**
	 * Filled by RegisterCallback_UnityMessage and read by the activity when Unity sends a message.
	 * Registering the same key again replaces its earlier callback.
	 */
	public Map<String, UnityMessageCallback> mUnityMessageCallbacks = new HashMap<String, UnityMessageCallback>();
	
	private static UnityInterfaceHandle mSingleton;
	
	/**
	 * Creates the instance on the first call and returns that same instance on every later call.
	 */
	public static UnityInterfaceHandle GetSingleton()
	{
		if(mSingleton == null)
		{
			mSingleton = new UnityInterfaceHandle();
		}
		
		return mSingleton;
	}
	
	public void RegisterCallback_UnityMessage(String key, UnityMessageCallback callback)
	{
		mUnityMessageCallbacks.put(key, callback);
	}
	
	public void SendMessageToUnity(String key, String msg)
	{
		// Before Initialize or after Release, messages are dropped without any error.
		if(mUnityPlayer != null)
		{
			// An empty message is sent as a single space, so there is always text after the
			// separator. For example, key "a" with message "" is sent as "a\?/ ".
			UnityPlayer.UnitySendMessage("UnityInterfaceManager", "UnityRecieveMessage", key + "\\?/" + ("".equals(msg) ? " " : msg));
		}
	}
	
	protected UnityPlayer mUnityPlayer;
	
	private Activity mActivity = null;
    
    protected boolean mPaused = true;
    
    protected boolean mPauseState = true;
    
    protected boolean mPlayState = false;
    
    protected boolean IsPaused() 
    {
    	return mPaused;
    }
    
    protected void SetPaused(boolean pause) 
    {
    	mPaused = pause;    	    	    
    }
    
    /**
     * These forwarding methods use the player without a null check. They require Initialize to
     * have run and Release not to have run yet.
     */
    public void OnPause()
    {
    	mUnityPlayer.pause();
    }
    
    public void OnResume()
    {
    	mUnityPlayer.resume();
    }
    
	public void OnStart()
	{
		mUnityPlayer.start();		
	}
	
	public void OnStop() 
    {
		mUnityPlayer.stop();
	}
	
	public void OnConfigurationChanged(Configuration newConfig) 
    {
		mUnityPlayer.configurationChanged(newConfig);
	}
	
	public void OnWindowFocusChanged(boolean hasFocus) 
    {
		mUnityPlayer.windowFocusChanged(hasFocus);
	}
	
	public boolean OnKeyUp(int keyCode, KeyEvent event) 
    {
		return mUnityPlayer.injectEvent(event);
	}
	
	public boolean OnKeyDown(int keyCode, KeyEvent event) 
    {
		return mUnityPlayer.injectEvent(event);
	}
	
	public boolean OnTouchEvent(MotionEvent event) 
    {		
		return mUnityPlayer.injectEvent(event);
	}
	
	public boolean OnGenericMotionEvent(MotionEvent event) 
    {
		return mUnityPlayer.injectEvent(event);
	}		
	
	public View GetView() 
    {
		return mUnityPlayer.getView();
	}
	
	public boolean DispatchKeyEvent(KeyEvent event)
	{
		if(event.getAction() == KeyEvent.ACTION_MULTIPLE)
		{
			return mUnityPlayer.injectEvent(event);
		}
		else
		{
			return false;	
		}		
	}
	
	public void Initialize(Activity activity, boolean enableLog)
	{
		mActivity = activity;
		UnityInterfaceActivity.ctx = mActivity;
		mUnityPlayer = new UnityPlayer(mActivity);
		UnityPlayer.UnitySendMessage("UnityInterfaceManager", "SetLogEnabled", String.valueOf(enableLog));
		UnityPlayer.UnitySendMessage("UnityInterfaceManager", "SetAndroidClassName", "com.cp.unitylib.UnityInterfaceActivity");
		UnityPlayer.UnitySendMessage("UnityInterfaceManager", "SetAndroidActivityName", "ctx");
	}
	
	public void Release()
	{
		// Clearing the field turns SendMessageToUnity into a no-op from this point on.
		mUnityPlayer.quit();
		mUnityPlayer = null;
	}
}

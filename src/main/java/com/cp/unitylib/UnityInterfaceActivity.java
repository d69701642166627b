/*
 * Activity that forwards each lifecycle, focus, configuration, key, touch and generic-motion
 * callback to the shared UnityInterfaceHandle, which passes it on to its UnityPlayer. It also
 * receives text messages from Unity and routes them to callbacks registered on that handle by key.
 * The handle's Initialize must run first, because each forwarding method uses the handle's player
 * directly.
 */
package com.cp.unitylib;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.view.KeyEvent;
import android.view.MotionEvent;

import java.util.regex.Pattern;

public class UnityInterfaceActivity extends Activity {

	/**
	 * Set by UnityInterfaceHandle.Initialize to the activity it was given. The name of this field
	 * is sent to Unity together with the name of this class.
	 */
	public static Context ctx;
	
	@Override
	protected void onPause() 
    {
		super.onPause();
		UnityInterfaceHandle.GetSingleton().OnPause();
	}
	
	@Override
	protected void onResume() 
    {
		super.onResume();
		UnityInterfaceHandle.GetSingleton().OnResume();
	}
	
	@Override
	protected void onStart() 
    {
		super.onStart();
		UnityInterfaceHandle.GetSingleton().OnStart();
	}
	
	@Override
	protected void onStop() 
    {
		super.onStop();
		UnityInterfaceHandle.GetSingleton().OnStop();
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) 
    {
		super.onConfigurationChanged(newConfig);
		UnityInterfaceHandle.GetSingleton().OnConfigurationChanged(newConfig);
	}
	
	@Override
	public void onWindowFocusChanged(boolean hasFocus) 
    {
		super.onWindowFocusChanged(hasFocus);
		UnityInterfaceHandle.GetSingleton().OnWindowFocusChanged(hasFocus);
	}
	
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) 
    {
		// The handle injects only ACTION_MULTIPLE events itself. Any other key event returns false
		// here, so normal dispatch delivers it to onKeyDown or onKeyUp below, and those inject it
		// instead.
		boolean handled = UnityInterfaceHandle.GetSingleton().DispatchKeyEvent(event);
		if(handled)
		{
			return handled;
		}
		else
		{
			return super.dispatchKeyEvent(event);
		}
	}
	
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) 
    {
		return UnityInterfaceHandle.GetSingleton().OnKeyUp(keyCode, event);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) 
    {
		return UnityInterfaceHandle.GetSingleton().OnKeyDown(keyCode, event);
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) 
    {
		return UnityInterfaceHandle.GetSingleton().OnTouchEvent(event);
	}
	
	@Override
	public boolean onGenericMotionEvent(MotionEvent event) 
    {
		return UnityInterfaceHandle.GetSingleton().OnGenericMotionEvent(event);
	}
	
	public void UnitySendMessage_AOS(String message)
	{
		String sep = "\\?/";
		// The message must contain a key, the literal separator and non-empty text after it. For
		// example, "login\?/ok" calls the callback registered under "login" with "ok". Text after
		// a second separator is dropped, and a key with no registered callback is ignored.
		String[] msgPart = message.split(Pattern.quote(sep));
		String key = msgPart[0];
		String msg = msgPart[1];
		if(UnityInterfaceHandle.GetSingleton().mUnityMessageCallbacks.containsKey(key))
		{
			UnityInterfaceHandle.GetSingleton().mUnityMessageCallbacks.get(key).Call(msg);
		}
	}
}

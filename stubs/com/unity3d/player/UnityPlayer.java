package com.unity3d.player;

import android.app.Activity;
import android.content.res.Configuration;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

/**
 * Stands in for Unity's player (com.unity3d.player.UnityPlayer from Unity's Android export),
 * which is not served. It holds only the members UnityInterfaceHandle calls: an empty view in
 * place of the Unity scene, lifecycle calls that do nothing, and messages that are only logged.
 */
public class UnityPlayer extends FrameLayout {

    public UnityPlayer(Activity activity) {
        super(activity);
    }

    /**
     * Unity would deliver the message to the named GameObject's method; here it is logged.
     */
    public static void UnitySendMessage(String gameObject, String method, String message) {
        Log.d("UnityPlayer", gameObject + "." + method + "(" + message + ")");
    }

    public View getView() {
        return this;
    }

    public void pause() {
    }

    public void resume() {
    }

    public void start() {
    }

    public void stop() {
    }

    public void quit() {
    }

    public void configurationChanged(Configuration newConfig) {
    }

    public void windowFocusChanged(boolean hasFocus) {
    }

    public boolean injectEvent(KeyEvent event) {
        // Always false here: no event is handled, unlike Unity's player, which passes it to the
        // scene.
        return false;
    }

    public boolean injectEvent(MotionEvent event) {
        return false;
    }
}

/*
 * Keeps an alarm chain going. Each time this receiver gets a broadcast, it schedules a wake-up
 * alarm that sends a "clock" broadcast back to this same class 20 seconds later, so every delivery
 * arms the next one.
 */
package com.zenmeria.fgs.homepage;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class AlarmManagerBroadcast extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d("aaa","asa");
        //第一參數是消息編號
        //第二參數是啟動的Intent
        //第三參數是操作模式
        Intent i = new Intent("clock").
                setClass(context.getApplicationContext(),
                        AlarmManagerBroadcast.class);
        // Request code 0 with FLAG_CANCEL_CURRENT cancels any matching earlier PendingIntent
        // before making a new one. If the broadcast arrives at time T, RTC_WAKEUP fires again at T
        // + 20000 ms, even while the device sleeps.
        PendingIntent sender = PendingIntent.getBroadcast(
                context.getApplicationContext(),
                0,
                i,
                PendingIntent.FLAG_CANCEL_CURRENT);

        //取得AlarmManager
        AlarmManager alarmManager = (AlarmManager)
                context.getSystemService(Context.ALARM_SERVICE);

        //用set在20秒後再次觸發自己
        alarmManager.set(AlarmManager.RTC_WAKEUP,
                System.currentTimeMillis() + 20000,
                sender);
    }
}

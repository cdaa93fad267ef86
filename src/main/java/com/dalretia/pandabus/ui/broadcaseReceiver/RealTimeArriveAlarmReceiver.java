/*
 * Handles a real-time approach broadcast. For each route ID in the "routeIds" extra, it takes the
 * watched stop from RealAlarmMonitor, shows an approaching-stop dialog, switches that alarm off in
 * the database, broadcasts "alarm_callback" with the stop ID and drops the route from the monitor.
 * The vibration and the arriving sound then run once for the whole batch. Every dialog shares the
 * single wake lock, keyguard lock, vibrator and player held in the fields, and any of its buttons
 * lets them go.
 */
package com.dalretia.pandabus.ui.broadcaseReceiver;

import android.app.AlertDialog;
import android.app.KeyguardManager;
import android.app.KeyguardManager.KeyguardLock;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.os.PowerManager;
import android.os.PowerManager.WakeLock;
import android.os.Vibrator;
import android.view.WindowManager;

import com.dalretia.pandabus.ui.R;
import com.dalretia.pandabus.ui.common.RealAlarmMonitor;
import com.dalretia.pandabus.ui.db.AlarmMgmtDbUtils;
import com.dalretia.pandabus.ui.vo.AlarmStop;

import java.util.ArrayList;

/**
 * Real Alarm Received
 * 
 *
 */
public class RealTimeArriveAlarmReceiver extends BroadcastReceiver {
    
    KeyguardManager mKeyguardManager     = null;
    private KeyguardLock mKeyguardLock   = null;
    MediaPlayer mediaPlayer;
    Vibrator vibrator;
    WakeLock wakeLock;
    
    @Override
    public void onReceive(Context context, Intent intent) {
        
        init(context);
        // The extra must be a serialized ArrayList of Integer route IDs; the cast is not checked.
        ArrayList<Integer> routeIds = (ArrayList<Integer>)intent.getSerializableExtra("routeIds");
        AlarmStop as = null;
        for(Integer routeId:routeIds)
        {
        	as = RealAlarmMonitor.getMonitor().getAlarmStop(routeId);
            showArrivingDialog(context, as);
            switchRealAlarmAndRemoveFromMonitor(context,as);
        }
        
        
        // Runs after the loop, so several routes share one vibration and one sound but each gets
        // its own dialog.
        vibrator();
        playArrivedAlarmSound();
        
    }
    /**
     * turn off the alarm and update alarm stop from db and remove from real alarm monitor
     * @param context
     */
    private void switchRealAlarmAndRemoveFromMonitor(Context context,AlarmStop as){
        AlarmMgmtDbUtils alarmDB = new AlarmMgmtDbUtils(context);
        // Passing false stores the alarm as off for this stop and city, so it does not fire again.
        alarmDB.update(false, as.getStopId(), as.getCityCode());
        alarmDB.closeConnection();
        
        // Any receiver registered for "alarm_callback" learns which stop's alarm was turned off.
        Intent intent = new Intent("alarm_callback");
        intent.putExtra("stopId", as.getStopId());
        context.sendBroadcast(intent);
        // The route is removed by route ID, which stops the monitor tracking this alarm.
        RealAlarmMonitor.getMonitor().removeRealAlarm(as.getRouteId());
    }
    /**
     * wake the screen and disable the keyguard
     * @param context
     */
    private void init(Context context){
    	
        PowerManager pm = (PowerManager)context.getSystemService(Context.POWER_SERVICE);   
        vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        mKeyguardManager = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
        // ACQUIRE_CAUSES_WAKEUP turns the screen on at once, and the screen stays bright until a
        // dialog button releases the lock.
        wakeLock = pm.newWakeLock(PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.SCREEN_BRIGHT_WAKE_LOCK, "Pandabus");
        wakeLock.acquire();   
        
        mKeyguardLock = mKeyguardManager.newKeyguardLock("Pandabus");
        mKeyguardLock.disableKeyguard();  
        
        vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        // The arriving sound, not the arrival alarm sound, is prepared here; create returns a
        // player that is ready to start.
        mediaPlayer = MediaPlayer.create(context, R.raw.arriving);
    }
    /**
     * vibrator
     * 
     */
    private void vibrator(){
        // The first value is a delay and the rest alternate vibrate and pause in milliseconds,
        // 6500 ms in total; -1 plays the pattern once.
        long[] pattern = { 500, 1000, 500, 500, 500, 1000, 500, 500, 500, 1000 };
        vibrator.vibrate(pattern, -1);
    }
    /**
     * play an alarm sound on arriving
     */
    private void playArrivedAlarmSound(){
    	
        // The music stream makes the sound follow the media volume.
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        mediaPlayer.setOnCompletionListener(new OnCompletionListener() {
            public void onCompletion(MediaPlayer mp) {
            	
                mp.release();
                
            }
        });
        
        mediaPlayer.setOnErrorListener(new android.media.MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                mp.release();
                return false;
            }
        });
        
        mediaPlayer.start();    
    }
    
    private void showArrivingDialog(Context context,AlarmStop alarmStop){
        AlertDialog.Builder b = new AlertDialog.Builder(context);
        
        b.setIcon(R.drawable.icon_alarm);
        b.setTitle(context.getString(R.string.stop_arrived_title));
        String routeName = alarmStop.getRouteName();
        String stopName = alarmStop.getStopName();
		System.out.println("route"+routeName+",stop"+stopName);
        // The route name and the stop name fill the two placeholders of the arriving message in
        // that order.
        b.setMessage(context.getString(R.string.stop_arriving_message,routeName,stopName));
        
        b.setPositiveButton("知道了",new DialogInterface.OnClickListener() {
            
            public void onClick(DialogInterface dialog, int whichButton) {
                
                vibrator.cancel();
                mediaPlayer.release();
                mKeyguardLock.reenableKeyguard();
                
                try{
                    // release is skipped when the lock is not held, because releasing an unheld
                    // lock throws.
                    if (wakeLock != null && wakeLock.isHeld() )
                        wakeLock.release();
                    
                }catch(Throwable th){
                    
                }
                
            }
            
        });
        
        // Not cancelable, so only the button stops the vibration, re-enables the keyguard and
        // releases the wake lock.
        b.setCancelable(false);
        
        AlertDialog d = b.create();
        // A system alert window lets the dialog appear from a receiver context, which has no
        // activity window.
        d.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
        d.show();
        
    }    
}

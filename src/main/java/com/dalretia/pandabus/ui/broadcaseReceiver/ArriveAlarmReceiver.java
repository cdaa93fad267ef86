/*
 * Turns an arrival alarm broadcast into a wake-up alert: it wakes and brightens the screen, lifts
 * the keyguard, shows a dialog naming the stop from the "stopName" extra, vibrates and plays the
 * alarm sound. init must run first, because it fills the fields that the later steps use. The
 * dialog's button listener reads the same fields after onReceive has returned, and that is where
 * the wake lock, the keyguard lock, the vibration and the player are let go.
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

/**
 * Alarm Received
 * 
 */
public class ArriveAlarmReceiver extends BroadcastReceiver {
    
    /**
     * Set in init and read both by the later steps of onReceive and by the dialog's button
     * listener.
     */
    KeyguardManager mKeyguardManager     = null;
    private KeyguardLock mKeyguardLock   = null;
    MediaPlayer mediaPlayer;
    Vibrator vibrator;
    WakeLock wakeLock;
    
    @Override
    public void onReceive(Context context, Intent intent) {
        
        init(context);
        showArriveDialog(context, intent.getStringExtra("stopName"));
        vibrator();
        playArrivedAlarmSound();
        
    }

    /**
     * wake the screen and disable the keyguard
     * @param context
     */
    private void init(Context context)
    {
        
        PowerManager pm = (PowerManager)context.getSystemService(Context.POWER_SERVICE);   
        vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        mKeyguardManager = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
        // ACQUIRE_CAUSES_WAKEUP turns the screen on when the lock is acquired, and the bright
        // screen flag keeps it on at full brightness until the lock is released.
        wakeLock = pm.newWakeLock(PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.SCREEN_BRIGHT_WAKE_LOCK, "Pandabus");
        wakeLock.acquire();   
        
        // Disabling the keyguard lets the alert appear over the lock screen; the same lock object
        // must be used later to re-enable it.
        mKeyguardLock = mKeyguardManager.newKeyguardLock("Pandabus");
        mKeyguardLock.disableKeyguard();  

        vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        // MediaPlayer.create returns a player that is already prepared, so start can be called
        // without prepare.
        mediaPlayer = MediaPlayer.create(context, R.raw.alarm);
    }
    /**
     * vibrator
     * 
     */
    private void vibrator()
    {
        // The first value is a delay and the rest alternate between vibrating and pausing, in
        // milliseconds: wait 500, vibrate 1000, pause 500, vibrate 500, and so on. The whole
        // pattern lasts 6500 ms.
        long[] pattern = { 500, 1000, 500, 500, 500, 1000, 500, 500, 500, 1000 };
        // A repeat index of -1 plays the pattern once.
        vibrator.vibrate(pattern, -1);
    }
    /**
     * play an alarm sound on arriving
     */
    private void playArrivedAlarmSound()
    {
        // Playing on the music stream makes the sound follow the media volume, not the ringer
        // volume.
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        // The player is released as soon as the sound finishes playing or fails.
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
    
    private void showArriveDialog(Context context,String stopName)
    {
        AlertDialog.Builder b = new AlertDialog.Builder(context);
        
        b.setIcon(R.drawable.icon_alarm);
        b.setTitle(context.getString(R.string.stop_arrived_title));
              
        // The stop name is filled into the format placeholder of the arrival message.
        b.setMessage(context.getString(R.string.stop_arrived_message,stopName));
        
        // Because the dialog is not cancelable, this button is the only path that stops the
        // vibration, re-enables the keyguard and releases the wake lock.
        b.setPositiveButton("知道了",new DialogInterface.OnClickListener() {
            
            public void onClick(DialogInterface dialog, int whichButton) {
                
                vibrator.cancel();
                mediaPlayer.release();
                mKeyguardLock.reenableKeyguard();
                
                try{
                    // release is called only while the lock is held, because releasing a lock that
                    // is not held throws.
                    if (wakeLock != null && wakeLock.isHeld() )
                        wakeLock.release();
                    
                }catch(Throwable th)
                {
                    
                }
                
            }
            
        });
        
        b.setCancelable(false);
        
        AlertDialog d = b.create();
        // A system alert window lets the dialog show from a receiver's context, which has no
        // activity window to attach to.
        d.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
        d.show();
        
    }    
}

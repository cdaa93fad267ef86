/*
 * Checks whether GPS or network location is enabled and, when neither is, prompts the user with a
 * dialog that leads to the system location settings. checkSetting and isGpsEnable combine the two
 * static provider checks, and checkSetting shows the prompt in exit mode. openGps builds the
 * dialog from the held activity's strings. Its buttons either start the settings screen for a
 * result, or exit the process or run a supplied task. The last two static methods send a broadcast
 * carrying an enabled flag.
 */
package com.dalretia.pandabus.ui.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.LocationManager;

import com.dalretia.pandabus.protocol.utils.FFLog;
import com.dalretia.pandabus.ui.R;

/**
 * 
 * 用于检查GPS设置的类
 * 
 */
public class CheckGpsSetting {

    private final static FFLog LOG = FFLog.getLogInstance(CheckGpsSetting.class);

    /**
     * The activity is used for strings, for the dialog and for starting settings, so it must not
     * be null.
     */
    Activity act;

    /**
     * 实例化
     * 
     * @param act
     */
    public CheckGpsSetting(Activity act) {
        this.act = act;
    }

    /**
     * 检查gps设置，如果gps不可用，就会提示gps不可用
     * 
     * @return
     */
    public boolean checkSetting() {
        boolean enabled = true;
        // The prompt is shown only when both providers are off; the method returns false at once
        // without waiting for the user's choice.
        if ((!isGpsOpen(this.act)) && (!isNetGpsOpen(this.act))) {
            enabled = false;
            openGps(true, null);
        }
        return enabled;
    }

    /**
     * <p>@Description: 判断GPS是否打开</p>
     * @return
     */
    public boolean isGpsEnable() {
        return isGpsOpen(this.act) || isNetGpsOpen(this.act);
    }

    /**
     * 提示打开GPS设置
     * 
     * @param exit
     * @param run
     * @return
     */
    public AlertDialog openGps(final boolean exit, final Runnable run) {
        String message;
        String negativeBtnTitle;
        // When exit is true, the negative button is labelled exit and ends the process; when
        // false, it is labelled cancel and starts run, if given.
        if (exit) {
            message = this.act.getString(R.string.gps_close);
            negativeBtnTitle = this.act.getString(R.string.exit);
        } else {
            message = this.act.getString(R.string.open_gps);
            negativeBtnTitle = this.act.getString(R.string.cancel);
        }
        AlertDialog dialog = new AlertDialog.Builder(this.act)
                .setTitle(this.act.getString(R.string.whoops)).setMessage(message)
                .setPositiveButton(this.act.getString(R.string.setting), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialogInterface, int which) {
                        if (!CheckGpsSetting.this.act.isFinishing())
                            dialogInterface.dismiss();
                        try {
                            // Request code 0 means the result comes back to the activity's
                            // onActivityResult with that code.
                            Intent settingsIntent = new Intent(
                                    "android.settings.LOCATION_SOURCE_SETTINGS");
                            settingsIntent.addCategory("android.intent.category.DEFAULT");
                            CheckGpsSetting.this.act.startActivityForResult(settingsIntent, 0);
                            return;
                        } catch (Exception e) {
                            // If starting the location settings throws, for example when no
                            // activity handles that action, the general settings screen is opened
                            // instead.
                            CheckGpsSetting.this.act.startActivityForResult(new Intent(
                                    "android.settings.SETTINGS"), 0);
                        }
                    }
                })
                .setNegativeButton(negativeBtnTitle, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialogInterface, int which) {
                        if (!CheckGpsSetting.this.act.isFinishing())
                            dialogInterface.dismiss();
                        if (exit) {
                            System.exit(0);
                            return;
                        }
                        // run executes on a new thread, not the UI thread, so it cannot touch
                        // views directly.
                        if (run != null)
                            new Thread(run).start();
                    }
                }).create();
        dialog.show();
        return dialog;
    }

    /**
     * 判断gps是否开启
     * 
     * @param inContext
     * @return
     */
    public static boolean isGpsOpen(Context inContext) {
        // Enabled means the provider is switched on in settings, not that a location fix has been
        // obtained.
        LocationManager locationManager = (LocationManager) inContext
                .getSystemService(Context.LOCATION_SERVICE);
        // check if GPS service enabled
        if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            LOG.debug("gps is enable");
            return true;
        }
        LOG.debug("gps is not enable");
        return false;
    }

    /**
     * 判断网络GPS是否开启
     * 
     * @param inContext
     * @return
     */
    public static boolean isNetGpsOpen(Context inContext) {
        LocationManager locationManager = (LocationManager) inContext
                .getSystemService(Context.LOCATION_SERVICE);
        // check if network location service enabled
        if (locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
            LOG.debug("netgps is enable");
            return true;
        }
        LOG.debug("netgps is not enable");
        return false;
    }

    /**
     * 开启后台GPS
     * 
     * @param inContext
     */
    public static void openGPS(Context inContext) {
        // 发送广播，定位开启
        Intent gpsIntent = new Intent("android.location.GPS_ENABLED_CHANGE");
        // Sends a GPS_ENABLED_CHANGE broadcast with enabled set to true; nothing here checks
        // whether any receiver acts on it.
        gpsIntent.putExtra("enabled", true);
        inContext.sendBroadcast(gpsIntent);

    }

    /**
     * 关闭后台GPS
     * 
     * @param inContext
     */
    public static void disableGPS(Context inContext) {
        // 发送广播，定位关闭
        Intent gpsIntent = new Intent("android.location.GPS_ENABLED_CHANGE");
        // Same broadcast as openGPS, but with enabled set to false.
        gpsIntent.putExtra("enabled", false);
        inContext.sendBroadcast(gpsIntent);
    }

}

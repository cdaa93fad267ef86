/*
 * Reacts to the system broadcast that closes system dialogs, and acts only when the reason given
 * is the home key. If no real-time alarm is scheduled and the current city has no open alarm
 * stops, the app exits when on the splash screen, and otherwise stops GPS updates and closes its
 * socket. If alarms remain, it posts a status bar notification and, when the alarm stops were
 * looked up, tells the GPS service and starts the location service. Open alarm stops are looked up
 * only when Session reports the user in the current city.
 */
package com.dalretia.pandabus.ui.broadcaseReceiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.SparseArray;

import com.dalretia.pandabus.protocol.utils.FFLog;
import com.dalretia.pandabus.socket.SocketClient;
import com.dalretia.pandabus.ui.SplashActivity;
import com.dalretia.pandabus.ui.common.RealAlarmMonitor;
import com.dalretia.pandabus.ui.common.Session;
import com.dalretia.pandabus.ui.common.Utils;
import com.dalretia.pandabus.ui.db.AlarmMgmtDbUtils;
import com.dalretia.pandabus.ui.vo.AlarmStop;

public class HomeKeyEventBroadCastReceiver extends BroadcastReceiver {


    /**
     * The extra key and the reason values that the system puts on the close-system-dialogs
     * broadcast.
     */
    final static String SYSTEM_REASON = "reason";
    final static String SYSTEM_HOME_KEY = "homekey";
    final static String SYSTEM_RECENT_APPS = "recentapps";
    private static final FFLog LOG = FFLog
            .getLogInstance(HomeKeyEventBroadCastReceiver.class);
    
    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
            String reason = intent.getStringExtra(SYSTEM_REASON);
            if (reason != null) {
                if (reason.equals(SYSTEM_HOME_KEY)) {// 表示按了home键,程序到了后台
                    
                        // Records in Session that the app has gone to the background.
                        Session.isHome = true;
                        SparseArray<AlarmStop> alarmStop = null;
                        if(Session.isInCurrentCity && Session.currentCity != null)
                        {
                            // The database connection is closed right after the single query.
                            AlarmMgmtDbUtils alarmDB = new AlarmMgmtDbUtils(context);
                            alarmStop = alarmDB.getOffBusOpenAlarmStop(Session.currentCity.getCityCode());
                            alarmDB.closeConnection();
                        }
                        if((!RealAlarmMonitor.getMonitor().isSchedule()) && (alarmStop==null || alarmStop.size()==0)){// no real alarm scheduled and no open alarm stop
                            if(Session.currentActivity instanceof SplashActivity){
                                System.exit(0);
                            }
                            else{
                                stopUpdateGps(context);
                                closeSocketConnection(context);
                            }
                        }
                        else{
                            Utils.showNotificationOnStatusBar(context);
                            // A non-null alarmStop means the lookup ran, even if it found nothing,
                            // so the service can also start when only a real-time alarm is
                            // scheduled.
                            if(alarmStop != null) {
                                Session.tellGpsServiceAlarm();
                                // started, the GPS service outlives the pages' bindings
                                Session.startLocationService(context);
                            }
                        }
                       
                        // Runs in every branch except System.exit, so the next return to the app
                        // restores from the background and waits for a fresh GPS fix.
                        setSessionValue();

                } else if (reason.equals(SYSTEM_RECENT_APPS)) {
                    // Recent applications
                }
            }
        }
    }

    void setSessionValue() {
        Session.isRestoreFromBackend = true;
        Session.gpsLocated = false;
    }

    void closeSocketConnection(Context context) {
        final SocketClient socketClient = SocketClient.getInstance(context,
                false);
        socketClient.close();
    }

    void stopUpdateGps(Context context) {
        LOG.info("stop update GPS!!");
        Session.stopService(context);
    }
}

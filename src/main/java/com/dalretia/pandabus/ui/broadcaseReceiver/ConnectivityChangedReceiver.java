/*
 * Watches connectivity broadcasts while the app's GPS location service is running. When
 * connectivity is lost, it schedules a check three seconds later that opens the error screen if
 * the network is still down; when a connected state arrives, it cancels that pending check. The
 * handler field carries the pending check from one broadcast to the next only while the same
 * receiver instance receives both.
 */
package com.dalretia.pandabus.ui.broadcaseReceiver;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningServiceInfo;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Message;

import com.dalretia.pandabus.protocol.utils.FFLog;
import com.dalretia.pandabus.ui.ErrorActivity;
import com.dalretia.pandabus.ui.GpsLocationService;
import com.dalretia.pandabus.ui.R;
import com.dalretia.pandabus.ui.common.NetworkUtils;
import com.dalretia.pandabus.ui.enums.AppErrorEnum;

public class ConnectivityChangedReceiver extends BroadcastReceiver {
    private static final FFLog LOG = FFLog.getLogInstance(ConnectivityChangedReceiver.class);
    /**
     * The message code for the delayed check; it is used both to send the check and to cancel it.
     */
    private static final int SHOW_ERROR_MESSAGE = 0;
    private Handler handler;

    @Override
    public void onReceive(final Context context, final Intent intent) {

        LOG.debug("Network connectivity change");
        
       
        // ignore the change when the app runs in the background
        if(!isMyServiceRunning(context)){
            LOG.info("app is run on backend,ignore this");
            return;
        }
        if (intent.getExtras() != null) {
            // The NetworkInfo extra describes the network whose state changed.
            final NetworkInfo ni = (NetworkInfo) intent.getExtras().get(
                    ConnectivityManager.EXTRA_NETWORK_INFO);
            if (ni != null&&ni.getState()==NetworkInfo.State.CONNECTED) {
                LOG.debug("Network " + ni.getTypeName() + " connected");
                if (handler != null) {
                    LOG.info("network is ok now, remove handler");
                    handler.removeMessages(SHOW_ERROR_MESSAGE);
                }
            } else if (intent.getBooleanExtra(
                    ConnectivityManager.EXTRA_NO_CONNECTIVITY, Boolean.FALSE)) {
                LOG.debug("There's no network connectivity");
                // The no-argument Handler constructor binds to the looper of the thread that runs
                // onReceive.
                handler = new myHandler(context);
                handler.sendEmptyMessageDelayed(SHOW_ERROR_MESSAGE, 3000);//show the error page after 3s if the network is still down
            }
        }
    }

    private boolean isMyServiceRunning(Context context) {
        ActivityManager manager = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);
        // Integer.MAX_VALUE puts no cap on how many running services are checked.
        for (RunningServiceInfo service : manager
                .getRunningServices(Integer.MAX_VALUE)) {
            if (GpsLocationService.class.getName().equals(
                    service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    public static class myHandler extends Handler {
        private final Context context;

        public myHandler(Context context) {
            this.context = context;
        }

        @Override
        public void handleMessage(Message msg) {
            // The network is checked again when the message is delivered, so a recovery within the
            // three seconds stops the error screen even if no connected broadcast cancelled the
            // check.
            if (!NetworkUtils.isNetworkActive(context)) {
                ConnectivityChangedReceiver.showErrorActivity(context);
            }
            super.handleMessage(msg);
        }
    }
    
    static void showErrorActivity(final Context context) {
        final Intent errorIntent = new Intent();
        // NEW_TASK is required to start an activity from a context that is not an activity.
        errorIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        errorIntent.setClass(context, ErrorActivity.class);
        errorIntent.putExtra("msg",
                context.getResources().getString(R.string.no_network));
        // The "type" extra tells ErrorActivity which error it is showing, alongside the "msg"
        // text.
        errorIntent.putExtra("type", AppErrorEnum.NO_NETWORK.value());
        context.startActivity(errorIntent);
    }

}

/*
 * Turns reply strings into typed response objects and gives each one to the single listener
 * registered for its protocol code. callBack switches on the code: when that code's listener slot
 * is set, the exact strings "error" and "TimeOut" become a null argument, and any other string is
 * first parsed into a new response object. Every slot except GNSLD is a plain field that register
 * and unregister methods overwrite, so a later registration replaces an earlier one. The GNSLD
 * slot belongs to one request at a time: sendGnsld fills it and waits on this object's monitor
 * while it is full, and callBack empties it and calls notifyAll when the reply arrives.
 */
package com.dalretia.pandabus.ui.msg;

import com.dalretia.pandabus.MessageSender;
import com.dalretia.pandabus.protocol.client.RASC_V1;
import com.dalretia.pandabus.protocol.client.RCPW_V1;
import com.dalretia.pandabus.protocol.client.RCUN_V1;
import com.dalretia.pandabus.protocol.client.RGLD_V1;
import com.dalretia.pandabus.protocol.client.RGNI_V1;
import com.dalretia.pandabus.protocol.client.RGNRS_V1;
import com.dalretia.pandabus.protocol.client.RGNSLD_V1;
import com.dalretia.pandabus.protocol.client.RGNS_V1;
import com.dalretia.pandabus.protocol.client.RGPW_V1;
import com.dalretia.pandabus.protocol.client.RGRLD_V1;
import com.dalretia.pandabus.protocol.client.RGRL_V1;
import com.dalretia.pandabus.protocol.client.RGRS_V1;
import com.dalretia.pandabus.protocol.client.RGSC_V1;
import com.dalretia.pandabus.protocol.client.RGSL_V1;
import com.dalretia.pandabus.protocol.client.RGSRL_V1;
import com.dalretia.pandabus.protocol.client.ROUR_V1;
import com.dalretia.pandabus.protocol.client.RULO_V1;
import com.dalretia.pandabus.protocol.client.RUL_V1;
import com.dalretia.pandabus.protocol.client.RUR_V1;
import com.dalretia.pandabus.protocol.enums.Protocols;
import com.dalretia.pandabus.protocol.utils.FFLog;
import com.dalretia.pandabus.socket.CallBack;

import java.util.List;

/**
 * Parses socket responses and hands them to the registered listener of each protocol.
 * Most listeners receive null when the response is "error" or "TimeOut".
 */
public class UIMessageHandler implements CallBack {
    /**
     * Static and shared; only the ASC, GLD, GRLD, GNI and GNS paths write to it.
     */
    private static final FFLog LOG = FFLog.getLogInstance(UIMessageHandler.class);
    /**
     * Set by the first getInstance call and returned unchanged by every later one.
     */
    private static UIMessageHandler msgHandler = null;
    /**
     * One slot per protocol from here on; each holds at most one listener, and a register call
     * replaces whatever was there.
     */
    private AscListener ascListener;
    private GnsListener gnsListener;
    private GniListener gniListener;
    private GrsListener grsListener;
    private GnrsListener gnrsListener;
    private GrlListener grlListener;
    private GldListener gldListener;
    private GrldListener grldListener;
    private GslListener gslListener;
    private GsrlListener gsrlListener;
    private UlListener ulListener;
    private UrListener urListener;
    private GscListener gscListener;
    private OurListener ourListener;
    private CunListener cunListener;
    private UloListener uloListener;
    private CpwListener cpwListener;
    private GpwListener gpwListener;
    /**
     * Non-null only while a request sent by sendGnsld awaits its reply; unlike the other slots it
     * is read and written only inside synchronized code.
     */
    private GnsldListener gnsldListener;

    /**
     * Creates the handler on first call; code that registers listeners and code that calls
     * callBack must use this same instance, or replies never reach the listeners.
     */
    public static UIMessageHandler getInstance() {
        if (null == msgHandler) {
            msgHandler = new UIMessageHandler();
        }
        return msgHandler;
    }

    @Override
    public void callBack(String message, Protocols code) {
        switch (code) {
            case ASC:
                LOG.warn("received asc:");
                if (null != ascListener) {
                    RASC_V1 asc;
                    // Exact, case-sensitive matches: a reply such as "timeout" or "Error" goes to
                    // the parser instead of producing null.
                    if ("error".equals(message) || "TimeOut".equals(message)) {
                        ascListener.onReceivedAsc(code, null);
                    } else {
                        // A new object per reply, so a later reply never overwrites one a listener
                        // kept.
                        asc = new RASC_V1();
                        asc.createProtocolWithString(message);
                        ascListener.onReceivedAsc(code, asc);
                    }
                } else {
                    // Only ASC logs an empty slot at error level; GNS logs it as a warning and
                    // every other code logs nothing.
                    LOG.error("ascListener null");
                }

                break;
            case GLD:
                LOG.warn("received GLD");
                if (null != gldListener) {
                    RGLD_V1 rgld;
                    if ("error".equals(message) || "TimeOut".equals(message)) {
                        gldListener.onReceivedGld(code, null);
                    } else {
                        rgld = new RGLD_V1();
                        rgld.createProtocolWithString(message);
                        gldListener.onReceivedGld(code, rgld);
                    }
                }
                break;
            case GRLD:
                LOG.warn("received GRLD");
                if (null != grldListener) {
                    RGRLD_V1 rgrld;
                    if ("error".equals(message) || "TimeOut".equals(message)) {
                        grldListener.onReceivedGrld(code, null);
                    } else {
                        rgrld = new RGRLD_V1();
                        rgrld.createProtocolWithString(message);
                        grldListener.onReceivedGrld(code, rgrld);
                    }
                }
                break;
            case GNI:
                LOG.warn("received GNI");
                if (null != gniListener) {
                    RGNI_V1 gni;
                    if ("error".equals(message) || "TimeOut".equals(message)) {
                        gniListener.onReceivedGni(code, null);
                    } else {
                        gni = new RGNI_V1();
                        // GNI, GNRS and GNS parse through their own create methods instead of
                        // createProtocolWithString.
                        gni.createRGniWithString(message);
                        gniListener.onReceivedGni(code, gni);
                    }
                }
                break;
            case GNRS:
                if (null != gnrsListener) {
                    RGNRS_V1 gnrs;
                    if ("error".equals(message) || "TimeOut".equals(message)) {
                        // The listener method here is onReceiveGnrs, not onReceived..., as
                        // GrlListener's is onReceiveGrl.
                        gnrsListener.onReceiveGnrs(code, null);
                    } else {
                        gnrs = new RGNRS_V1();
                        gnrs.createRGnrsWithString(message);
                        gnrsListener.onReceiveGnrs(code, gnrs);
                    }
                }
                break;
            case GNS:
                LOG.warn("reveive gns");
                if (null != gnsListener) {
                    RGNS_V1 gns;
                    if ("error".equals(message) || "TimeOut".equals(message)) {
                        gnsListener.onReceivedGns(code, null);
                    } else {
                        gns = new RGNS_V1();
                        gns.createRGnsWithString(message);
                        gnsListener.onReceivedGns(code, gns);
                    }
                } else {
                    LOG.warn("gnsListener is null");
                }

                break;
            case GRL:
                if (null != grlListener) {
                    RGRL_V1 grl;
                    if ("error".equals(message) || "TimeOut".equals(message)) {
                        grlListener.onReceiveGrl(code, null);
                    } else {
                        grl = new RGRL_V1();
                        grl.createProtocolWithString(message);
                        grlListener.onReceiveGrl(code, grl);

                    }
                }
                break;
            case GRS:
                if (null != grsListener) {
                    RGRS_V1 grs;
                    if ("error".equals(message) || "TimeOut".equals(message)) {
                        grsListener.onReceivedGrs(code, null);
                    } else {
                        grs = new RGRS_V1();
                        grs.createProtocolWithString(message);
                        grsListener.onReceivedGrs(code, grs);
                    }
                }
                break;
            case GSL:
                if (null != gslListener) {
                    RGSL_V1 gsl;
                    if ("error".equals(message) || "TimeOut".equals(message)) {
                        gslListener.onReceivedGsl(code, null);
                    } else {
                        gsl = new RGSL_V1();
                        gsl.createProtocolWithString(message);
                        gslListener.onReceivedGsl(code, gsl);
                    }
                }
                break;
            case GSRL:
                if (null != gsrlListener) {
                    RGSRL_V1 gsrl;
                    if ("error".equals(message) || "TimeOut".equals(message)) {
                        gsrlListener.onReceivedGsrl(code, null);
                    } else {
                        gsrl = new RGSRL_V1();
                        gsrl.createProtocolWithString(message);
                        gsrlListener.onReceivedGsrl(code, gsrl);
                    }
                }
                break;
            case UL:
                if (null != ulListener) {
                    RUL_V1 ul;
                    if ("error".equals(message) || "TimeOut".equals(message)) {
                        ulListener.onReceivedUl(code, null);
                    } else {
                        ul = new RUL_V1();
                        ul.createProtocolWithString(message);
                        ulListener.onReceivedUl(code, ul);
                    }
                }
                break;
            case UR:
                if (null != urListener) {
                    RUR_V1 ur;
                    if ("error".equals(message) || "TimeOut".equals(message)) {
                        urListener.onReceivedUr(code, null);
                    } else {
                        ur = new RUR_V1();
                        ur.createProtocolWithString(message);
                        urListener.onReceivedUr(code, ur);
                    }
                }
                break;
            case GSC:
                if (null != gscListener) {
                    RGSC_V1 gsc;
                    if ("error".equals(message) || "TimeOut".equals(message)) {
                        gscListener.onReceivedGsc(code, null);
                    } else {
                        gsc = new RGSC_V1();
                        gsc.createProtocolWithString(message);
                        gscListener.onReceivedGsc(code, gsc);
                    }
                }
                break;
            case OUR:
                if (null != ourListener) {
                    ROUR_V1 our;
                    if ("error".equals(message) || "TimeOut".equals(message)) {
                        ourListener.onReceivedOur(code, null);
                    } else {
                        our = new ROUR_V1();
                        our.createProtocolWithString(message);
                        ourListener.onReceivedOur(code, our);
                    }
                }
                break;
            case CUN:
                if (null != cunListener) {
                    RCUN_V1 cun;
                    if ("error".equals(message) || "TimeOut".equals(message)) {
                        cunListener.onReceivedCun(code, null);
                    } else {
                        cun = new RCUN_V1();
                        cun.createProtocolWithString(message);
                        cunListener.onReceivedCun(code, cun);
                    }
                }
                break;
            case ULO:
                if (null != uloListener) {
                    RULO_V1 rulo;
                    if ("error".equals(message) || "TimeOut".equals(message)) {
                        uloListener.onReceivedUlo(code, null);
                    } else {
                        rulo = new RULO_V1();
                        rulo.createProtocolWithString(message);
                        uloListener.onReceivedUlo(code, rulo);
                    }

                }
                break;
            case CPW:
                if (null != cpwListener) {
                    RCPW_V1 cpw;
                    if ("error".equals(message) || "TimeOut".equals(message)) {
                        cpwListener.onReceivedCpw(code, null);
                    } else {
                        cpw = new RCPW_V1();
                        cpw.createProtocolWithString(message);
                        cpwListener.onReceivedCpw(code, cpw);
                    }
                }
                break;
            case GPW:
                if (null != gpwListener) {
                    RGPW_V1 gpw;
                    if ("error".equals(message) || "TimeOut".equals(message)) {
                        gpwListener.onReceivedGpw(code, null);
                    } else {
                        gpw = new RGPW_V1();
                        gpw.createProtocolWithString(message);
                        gpwListener.onReceivedGpw(code, gpw);
                    }
                }
                break;
            case GNSLD:
                // The reply goes to the listener that sent the request (sendGnsld).
                GnsldListener asker;
                // Reading and clearing the slot in one synchronized step hands this reply to
                // exactly the asker sendGnsld recorded; notifyAll wakes a sendGnsld blocked in
                // wait so it can record the next asker. A GNSLD reply arriving with no request
                // pending finds null and is dropped.
                synchronized (this) {
                    asker = gnsldListener;
                    gnsldListener = null;
                    notifyAll();
                }
                // The listener runs after the monitor is released, so a slow listener does not
                // hold back a waiting sendGnsld.
                if (null != asker) {
                    RGNSLD_V1 rgnsld;
                    if ("error".equals(message) || "TimeOut".equals(message)) {
                        // The slot was cleared even for error or timeout, so the next request can
                        // go out at once.
                        asker.onReceivedGnsld(code, null);
                    } else {
                        rgnsld=new RGNSLD_V1();
                        rgnsld.createProtocolWithString(message);
                        asker.onReceivedGnsld(code,rgnsld);
                    }
                }
            // GNSLD has no break of its own and falls into this default, which only breaks.
            default:
                break;
        }
    }


    /**
     * Replaces any earlier ASC listener. Passing null has the same effect as
     * unregisterAscReceiver.
     */
    public void registerAscReceiver(AscListener ascReceiver) {
        ascListener = ascReceiver;
    }

    /**
     * After this, ASC replies are dropped and logged at error level until a listener is registered
     * again.
     */
    public void unregisterAscReceiver() {
        ascListener = null;
    }

    public void registerGnsReceiver(GnsListener gnsReceiver) {
        gnsListener = gnsReceiver;
    }

    /**
     * GNS replies arriving while this slot is empty are dropped with a warning log.
     */
    public void unregisterGnsReceiver() {
        gnsListener = null;
    }

    public void registerGniReceiver(GniListener gniReceiver) {
        gniListener = gniReceiver;
    }

    public void unregisterGniReceiver() {
        gniListener = null;
    }

    /**
     * Unlike ASC and GNS, GRS replies that find no listener are dropped without any log line.
     */
    public void registerGrsReceiver(GrsListener grsReceiver) {
        grsListener = grsReceiver;
    }

    public void unregisterGrsReceiver() {
        grsListener = null;
    }

    /**
     * GNRS replies log nothing on arrival, whether or not this slot is set.
     */
    public void registerGnrsReceiver(GnrsListener gnrsReceiver) {
        gnrsListener = gnrsReceiver;
    }

    public void unregisterGnrsReceiver() {
        gnrsListener = null;
    }

    public void registerGrlReceiver(GrlListener grlReceiver) {
        grlListener = grlReceiver;
    }

    public void unregisterGrlReceiver() {
        grlListener = null;
    }

    /**
     * GLD replies log a warning on arrival whether or not this slot is set.
     */
    public void registerGldReceiver(GldListener gldReceiver) {
        gldListener = gldReceiver;
    }

    public void unregisterGldReceiver() {
        gldListener = null;
    }

    /**
     * The parameter shares the field's name, hence the this qualifier.
     */
    public void registerGrldReceiver(GrldListener grldListener) {
        this.grldListener = grldListener;
    }

    public void unregisterGrldReceiver() {
        grldListener = null;
    }

    public void registerGslReceiver(GslListener gslListener) {
        this.gslListener = gslListener;
    }

    /**
     * Clears the GSL listener.
     */
    public void unregisterGslReceiver() {
        gslListener = null;
    }

    /**
     * GSRL replies that find no listener are dropped silently.
     */
    public void registerGsrlReceiver(GsrlListener gsrlListener) {
        this.gsrlListener = gsrlListener;
    }

    public void unregisterGsrlReceiver() {
        gsrlListener = null;
    }

    public void registerUlReceiver(UlListener ulListener) {
        this.ulListener = ulListener;
    }

    public void unregisterUlReceiver() {
        this.ulListener = null;
    }

    public void registerUrReceiver(UrListener urListener) {
        this.urListener = urListener;
    }

    public void unregisterUrReceiver() {
        this.urListener = null;
    }

    public void registerGscReceiver(GscListener gscReceiver) {
        gscListener = gscReceiver;
    }

    public void unregisterGscReceiver() {
        gscListener = null;
    }

    public void registerOurReceiver(OurListener ourReceiver) {
        ourListener = ourReceiver;
    }

    public void unregisterOurReceiver() {
        ourListener = null;
    }

    public void registerCunReceiver(CunListener cunListener) {
        this.cunListener = cunListener;
    }

    public void unregisterCunReceiver() {
        cunListener = null;
    }

    /**
     * The listener is called through onReceivedUlo, with null for "error" or "TimeOut".
     */
    public void registerUloReceiver(UloListener uloListener) {
        this.uloListener = uloListener;
    }

    public void unregisterUloReceiver() {
        uloListener = null;
    }

    public void registerCpwReceiver(CpwListener cpwListener) {
        this.cpwListener = cpwListener;
    }

    /**
     * CPW replies arriving after this are dropped without a log line.
     */
    public void unregisterCpwReceiver() {
        this.cpwListener = null;
    }

    public void registerGpwReceiver(GpwListener gpwListener) {
        this.gpwListener = gpwListener;
    }

    /**
     * GPW replies arriving after this are dropped without a log line until another register call.
     */
    public void unregisterGpwReceiver() {
        this.gpwListener = null;
    }

    /**
     * Sends a GNSLD whose reply goes to asker. A reply does not tell who asked and the socket keeps
     * one reply slot per command, so the nearby page and RealAlarmMonitor take turns: this first
     * waits (at most 5 s) for the reply to the request in flight. Call it off the main thread.
     */
    public synchronized void sendGnsld(GnsldListener asker, MessageSender sender, String cityCode,
            List<Integer> routeIds, List<Integer> stopIds, List<Integer> stopSeqs) {
        // wait releases the monitor so callBack's GNSLD block can clear the slot and notifyAll.
        // This is a single if, not a loop: after any wakeup, or after 5000 ms, the method carries
        // on even if the slot is still set.
        if (gnsldListener != null) {
            try {
                // An interrupt ends the wait early; the exception is discarded and the method
                // carries on as after a timeout.
                wait(5000);
            } catch (InterruptedException e) {
            }
        }
        // If the wait ran out, this overwrites the earlier asker, so a late reply to the earlier
        // request reaches this asker instead.
        gnsldListener = asker;
        // Sent while the monitor is still held, so callBack's GNSLD block cannot take the slot
        // until this send returns; the lists pass through as given, and the second and third
        // arguments are fixed empty strings.
        sender.sendGNSLD(cityCode, "", "", routeIds, stopIds, stopSeqs);
    }
}

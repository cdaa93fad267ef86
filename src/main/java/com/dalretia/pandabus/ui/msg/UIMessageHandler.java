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
     * Used for the per-protocol receipt lines and the missing-listener messages.
     */
    private static final FFLog LOG = FFLog.getLogInstance(UIMessageHandler.class);
    /**
     * Shared instance created lazily by getInstance; every listener is registered on it.
     */
    private static UIMessageHandler msgHandler = null;
    /**
     * Each protocol has at most one listener field. Registering replaces the previous listener,
     * and while a field is null that protocol's responses are dropped without being parsed.
     */
    private AscListener ascRegister;
    private GnsListener gnsRegister;
    private GniListener gniRegister;
    private GrsListener grsRegister;
    private GnrsListener gnrsRegister;
    private GrlListener grlListener;
    private GldListener gldRegister;
    private GrldListener grldRegister;
    private GslListener gslRegister;
    private GsrlListener gsrlRegister;
    private UlListener ulRegister;
    private UrListener urRegister;
    private GscListener gscRegister;
    private OurListener ourRegister;
    private CunListener cunRegister;
    private UloListener uloRegister;
    private CpwListener cpwRegister;
    private GpwListener gpwRegister;
    private GnsldListener gnsldRegister;

    /**
     * Returns the shared handler, creating it on the first call. A listener registered through one
     * caller's reference is seen by every other caller.
     */
    public static UIMessageHandler getInstance() {
        if (null == msgHandler) {
            msgHandler = new UIMessageHandler();
        }
        return msgHandler;
    }

    /**
     * Routes one socket response to the listener for code. The exact, case-sensitive strings
     * "error" and "TimeOut" reach the listener as null; any other text is parsed into a new
     * response object.
     */
    @Override
    public void callBack(String message, Protocols code) {
        // Switching on a null code throws NullPointerException before any listener is called.
        switch (code) {
            case ASC:
                // Logged at warn level for every ASC response, even when no listener is
                // registered.
                LOG.warn("received asc:");
                // The listener is checked first, so nothing is parsed when no one is listening.
                if (null != ascRegister) {
                    RASC_V1 asc;
                    // The literals are on the left, so a null message does not throw here; it goes
                    // to the parse branch instead.
                    if ("error".equals(message) || "TimeOut".equals(message)) {
                        ascRegister.onReceivedAsc(code, null);
                    } else {
                        // A fresh object per response; this handler never reuses one across calls.
                        asc = new RASC_V1();
                        asc.createProtocolWithString(message);
                        ascRegister.onReceivedAsc(code, asc);
                    }
                } else {
                    // Only ASC logs an error for a missing listener; GNS logs a warning and the
                    // other cases drop the response silently.
                    LOG.error("ascRegister null");
                }

                break;
            case GLD:
                LOG.warn("received GLD");
                if (null != gldRegister) {
                    RGLD_V1 rgld;
                    if ("error".equals(message) || "TimeOut".equals(message)) {
                        gldRegister.onReceivedGld(code, null);
                    } else {
                        rgld = new RGLD_V1();
                        rgld.createProtocolWithString(message);
                        gldRegister.onReceivedGld(code, rgld);
                    }
                }
                break;
            case GRLD:
                LOG.warn("received GRLD");
                if (null != grldRegister) {
                    RGRLD_V1 rgrld;
                    if ("error".equals(message) || "TimeOut".equals(message)) {
                        grldRegister.onReceivedGrld(code, null);
                    } else {
                        rgrld = new RGRLD_V1();
                        rgrld.createProtocolWithString(message);
                        grldRegister.onReceivedGrld(code, rgrld);
                    }
                }
                break;
            case GNI:
                LOG.warn("received GNI");
                if (null != gniRegister) {
                    RGNI_V1 gni;
                    if ("error".equals(message) || "TimeOut".equals(message)) {
                        gniRegister.onReceivedGni(code, null);
                    } else {
                        gni = new RGNI_V1();
                        // GNI, GNRS and GNS parse through their own create methods rather than
                        // createProtocolWithString.
                        gni.createRGniWithString(message);
                        gniRegister.onReceivedGni(code, gni);
                    }
                }
                break;
            case GNRS:
                // From here on the cases log nothing on receipt, except GNS.
                if (null != gnrsRegister) {
                    RGNRS_V1 gnrs;
                    if ("error".equals(message) || "TimeOut".equals(message)) {
                        gnrsRegister.onReceiveGnrs(code, null);
                    } else {
                        gnrs = new RGNRS_V1();
                        gnrs.createRGnrsWithString(message);
                        gnrsRegister.onReceiveGnrs(code, gnrs);
                    }
                }
                break;
            case GNS:
                LOG.warn("reveive gns");
                if (null != gnsRegister) {
                    RGNS_V1 gns;
                    if ("error".equals(message) || "TimeOut".equals(message)) {
                        gnsRegister.onReceivedGns(code, null);
                    } else {
                        gns = new RGNS_V1();
                        gns.createRGnsWithString(message);
                        gnsRegister.onReceivedGns(code, gns);
                    }
                } else {
                    // A warning here, where ASC logs an error for the same situation.
                    LOG.warn("gnsRegister is null");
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
                if (null != grsRegister) {
                    RGRS_V1 grs;
                    if ("error".equals(message) || "TimeOut".equals(message)) {
                        grsRegister.onReceivedGrs(code, null);
                    } else {
                        grs = new RGRS_V1();
                        grs.createProtocolWithString(message);
                        grsRegister.onReceivedGrs(code, grs);
                    }
                }
                break;
            case GSL:
                if (null != gslRegister) {
                    RGSL_V1 gsl;
                    if ("error".equals(message) || "TimeOut".equals(message)) {
                        gslRegister.onReceivedGsl(code, null);
                    } else {
                        gsl = new RGSL_V1();
                        gsl.createProtocolWithString(message);
                        gslRegister.onReceivedGsl(code, gsl);
                    }
                }
                break;
            case GSRL:
                if (null != gsrlRegister) {
                    RGSRL_V1 gsrl;
                    if ("error".equals(message) || "TimeOut".equals(message)) {
                        gsrlRegister.onReceivedGsrl(code, null);
                    } else {
                        gsrl = new RGSRL_V1();
                        gsrl.createProtocolWithString(message);
                        gsrlRegister.onReceivedGsrl(code, gsrl);
                    }
                }
                break;
            case UL:
                if (null != ulRegister) {
                    RUL_V1 ul;
                    if ("error".equals(message) || "TimeOut".equals(message)) {
                        ulRegister.onReceivedUl(code, null);
                    } else {
                        ul = new RUL_V1();
                        ul.createProtocolWithString(message);
                        ulRegister.onReceivedUl(code, ul);
                    }
                }
                break;
            case UR:
                if (null != urRegister) {
                    RUR_V1 ur;
                    if ("error".equals(message) || "TimeOut".equals(message)) {
                        urRegister.onReceivedUr(code, null);
                    } else {
                        ur = new RUR_V1();
                        ur.createProtocolWithString(message);
                        urRegister.onReceivedUr(code, ur);
                    }
                }
                break;
            case GSC:
                if (null != gscRegister) {
                    RGSC_V1 gsc;
                    if ("error".equals(message) || "TimeOut".equals(message)) {
                        gscRegister.onReceivedGsc(code, null);
                    } else {
                        gsc = new RGSC_V1();
                        gsc.createProtocolWithString(message);
                        gscRegister.onReceivedGsc(code, gsc);
                    }
                }
                break;
            case OUR:
                if (null != ourRegister) {
                    ROUR_V1 our;
                    if ("error".equals(message) || "TimeOut".equals(message)) {
                        ourRegister.onReceivedOur(code, null);
                    } else {
                        our = new ROUR_V1();
                        our.createProtocolWithString(message);
                        ourRegister.onReceivedOur(code, our);
                    }
                }
                break;
            case CUN:
                if (null != cunRegister) {
                    RCUN_V1 cun;
                    if ("error".equals(message) || "TimeOut".equals(message)) {
                        cunRegister.onReceivedCun(code, null);
                    } else {
                        cun = new RCUN_V1();
                        cun.createProtocolWithString(message);
                        cunRegister.onReceivedCun(code, cun);
                    }
                }
                break;
            case ULO:
                if (null != uloRegister) {
                    RULO_V1 rulo;
                    if ("error".equals(message) || "TimeOut".equals(message)) {
                        uloRegister.onReceivedUlo(code, null);
                    } else {
                        rulo = new RULO_V1();
                        rulo.createProtocolWithString(message);
                        uloRegister.onReceivedUlo(code, rulo);
                    }

                }
                break;
            case CPW:
                if (null != cpwRegister) {
                    RCPW_V1 cpw;
                    if ("error".equals(message) || "TimeOut".equals(message)) {
                        cpwRegister.onReceivedCpw(code, null);
                    } else {
                        cpw = new RCPW_V1();
                        cpw.createProtocolWithString(message);
                        cpwRegister.onReceivedCpw(code, cpw);
                    }
                }
                break;
            case GPW:
                if (null != gpwRegister) {
                    RGPW_V1 gpw;
                    if ("error".equals(message) || "TimeOut".equals(message)) {
                        gpwRegister.onReceivedGpw(code, null);
                    } else {
                        gpw = new RGPW_V1();
                        gpw.createProtocolWithString(message);
                        gpwRegister.onReceivedGpw(code, gpw);
                    }
                }
                break;
            case GNSLD:
                // The reply goes to the listener that sent the request (sendGnsld).
                GnsldListener asker;
                synchronized (this) {
                    asker = gnsldRegister;
                    gnsldRegister = null;
                    notifyAll();
                }
                if (null != asker) {
                    RGNSLD_V1 rgnsld;
                    if ("error".equals(message) || "TimeOut".equals(message)) {
                        asker.onReceivedGnsld(code, null);
                    } else {
                        rgnsld=new RGNSLD_V1();
                        rgnsld.createProtocolWithString(message);
                        asker.onReceivedGnsld(code,rgnsld);
                    }
                }
            default:
                break;
        }
    }


    /**
     * Replaces any earlier ASC listener. Passing null has the same effect as
     * unRegisterAscReceiver.
     */
    public void registerAscReceiver(AscListener ascReceiver) {
        ascRegister = ascReceiver;
    }

    /**
     * After this, ASC responses are dropped and logged as an error.
     */
    public void unRegisterAscReceiver() {
        ascRegister = null;
    }

    public void registerGnsReceiver(GnsListener gnsReceiver) {
        gnsRegister = gnsReceiver;
    }

    /**
     * After this, GNS responses are dropped with a warning.
     */
    public void unregisterGnsReceiver() {
        gnsRegister = null;
    }

    public void registerGniReceiver(GniListener gniReceiver) {
        gniRegister = gniReceiver;
    }

    public void unregisterGniReceiver() {
        gniRegister = null;
    }

    public void registerGrsReceiver(GrsListener grsReceiver) {
        grsRegister = grsReceiver;
    }

    public void unregisterGrsReceiver() {
        grsRegister = null;
    }

    public void registerGnrsReceiver(GnrsListener gnrsReceiver) {
        gnrsRegister = gnrsReceiver;
    }

    public void unregisterGnrsReceiver() {
        gnrsRegister = null;
    }

    /**
     * Stores into the field grlListener; GRL responses go only to this one listener.
     */
    public void registerGrlReceiver(GrlListener grlReceiver) {
        grlListener = grlReceiver;
    }

    public void unregisterGrlReceiver() {
        grlListener = null;
    }

    public void registerGldReceiver(GldListener gldReceiver) {
        gldRegister = gldReceiver;
    }

    public void unregisterGldReceiver() {
        gldRegister = null;
    }

    public void registerGrldReceiver(GrldListener grldRegister) {
        this.grldRegister = grldRegister;
    }

    public void unregisterGrldReceiver() {
        grldRegister = null;
    }

    public void registerGslReceiver(GslListener gslRegister) {
        this.gslRegister = gslRegister;
    }

    /**
     * Clears the GSL listener; the name ends in Register, not Receiver like the other unregister
     * methods.
     */
    public void unregisterGslRegister() {
        gslRegister = null;
    }

    public void registerGsrlReceiver(GsrlListener gsrlRegister) {
        this.gsrlRegister = gsrlRegister;
    }

    public void unregisterGsrlReceiver() {
        gsrlRegister = null;
    }

    public void registerUlReceiver(UlListener ulRegister) {
        this.ulRegister = ulRegister;
    }

    /**
     * Spelled unregisteUlReceiver; callers must use the name as it stands.
     */
    public void unregisteUlReceiver() {
        this.ulRegister = null;
    }

    public void registerUrReceiver(UrListener urRegister) {
        this.urRegister = urRegister;
    }

    /**
     * Spelled unregisteUrReceiver, matching the UL method.
     */
    public void unregisteUrReceiver() {
        this.urRegister = null;
    }

    public void registerGscReceiver(GscListener gscReceiver) {
        gscRegister = gscReceiver;
    }

    public void unregisterGscReceiver() {
        gscRegister = null;
    }

    public void registerOurReceiver(OurListener ourReceiver) {
        ourRegister = ourReceiver;
    }

    public void unregisterOurReceiver() {
        ourRegister = null;
    }

    public void registerCunReceiver(CunListener cunRegister) {
        this.cunRegister = cunRegister;
    }

    public void unregisterCunReceiver() {
        cunRegister = null;
    }

    public void registerUloReceiver(UloListener uloRegister) {
        this.uloRegister = uloRegister;
    }

    public void unregisterUloReceiver() {
        uloRegister = null;
    }

    public void registerCpwReceiver(CpwListener cpwRegister) {
        this.cpwRegister = cpwRegister;
    }

    public void unregisterCpwReceiver() {
        this.cpwRegister = null;
    }

    public void registerGpwReceiver(GpwListener gpwRegister) {
        this.gpwRegister = gpwRegister;
    }

    public void unregisterGpwReceiver() {
        this.gpwRegister = null;
    }

    /**
     * Sends a GNSLD whose reply goes to asker. A reply does not tell who asked and the socket keeps
     * one reply slot per command, so the nearby page and RealAlarmMonitor take turns: this first
     * waits (at most 5 s) for the reply to the request in flight. Call it off the main thread.
     */
    public synchronized void sendGnsld(GnsldListener asker, MessageSender sender, String cityCode,
            List<Integer> routeIds, List<Integer> stopIds, List<Integer> stopSeqs) {
        if (gnsldRegister != null) {
            try {
                wait(5000);
            } catch (InterruptedException e) {
            }
        }
        gnsldRegister = asker;
        sender.sendGNSLD(cityCode, "", "", routeIds, stopIds, stopSeqs);
    }
}

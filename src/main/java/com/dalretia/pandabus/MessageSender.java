/*
 * Turns each kind of client request into its protocol message object and writes it through one
 * socket client shared by the whole process. Every send method passes the same leading city code,
 * header and signature, plus its own request fields, to that message's constructor. It then writes
 * the result with the fixed TIMEOUT. getInstance must be called before any send, since the send
 * methods read the static socketClient directly. Nothing here waits for or reads a reply: each
 * method returns once write returns.
 */
package com.dalretia.pandabus;

import android.content.Context;

import com.dalretia.pandabus.protocol.ASC_V1;
import com.dalretia.pandabus.protocol.CPW_V1;
import com.dalretia.pandabus.protocol.CUN_V1;
import com.dalretia.pandabus.protocol.GLD_V1;
import com.dalretia.pandabus.protocol.GNI_V1;
import com.dalretia.pandabus.protocol.GNRS_V1;
import com.dalretia.pandabus.protocol.GNSLD_V1;
import com.dalretia.pandabus.protocol.GNS_V1;
import com.dalretia.pandabus.protocol.GPOI_V1;
import com.dalretia.pandabus.protocol.GPW_V1;
import com.dalretia.pandabus.protocol.GRLD_V1;
import com.dalretia.pandabus.protocol.GRL_V1;
import com.dalretia.pandabus.protocol.GRS_V1;
import com.dalretia.pandabus.protocol.GSC_V1;
import com.dalretia.pandabus.protocol.GSL_V1;
import com.dalretia.pandabus.protocol.GSRL_V1;
import com.dalretia.pandabus.protocol.ICI_V1;
import com.dalretia.pandabus.protocol.OUR_V1;
import com.dalretia.pandabus.protocol.ULO_V1;
import com.dalretia.pandabus.protocol.UL_V1;
import com.dalretia.pandabus.protocol.UR_V1;
import com.dalretia.pandabus.socket.SocketClient;

import java.util.List;

public final class MessageSender {
  /**
   * Timeout argument passed unchanged to every write call in this class.
   */
  private static final int TIMEOUT = 10;

  /**
   * Static and shared by every send method. It is set both by the constructor and by getInstance,
   * so it outlives any one call.
   */
  private static SocketClient socketClient = null;

  private static MessageSender msgSender = null;

  /**
   * Creates the single sender on the first call only, so later contexts are used only if
   * socketClient is still null. The second check fetches the client again in that case, for
   * example if the first SocketClient.getInstance call returned null.
   */
  public static MessageSender getInstance(Context context) {
    if (msgSender == null) {
      msgSender = new MessageSender(context);
    }
    if (socketClient == null) {
      socketClient = SocketClient.getInstance(context);
    }
    return msgSender;
  }

  /**
   * Private, so instances come only from getInstance. It fills the shared static socketClient as a
   * side effect.
   */
  private MessageSender(Context context) {
    socketClient = SocketClient.getInstance(context);

  }

  /**
   * Bundles the user's position with platform, device and app details into one ASC message. Here
   * userId is an int, while the account messages below take it as a String.
   */
  public final void sendASC(String cityCode, String header, String signature, int userId, double latitude, double longitude, String platform, String platformVersion, String cityName, String imei, String gpsStatus, String gpsAccuracy, String appVersion) {
    ASC_V1 asc = new ASC_V1(cityCode, header, signature, userId, latitude, longitude, platform, platformVersion, cityName, imei, gpsStatus, gpsAccuracy, appVersion);
    socketClient.write(asc, TIMEOUT);
  }

  /**
   * Request keyed by a route, a stop on it and that stop's sequence number. All three are
   * forwarded unchanged.
   */
  public final void sendGLD(String cityCode, String header, String signature, long routeId, long stopId, int stopSequence) {
    GLD_V1 gld = new GLD_V1(cityCode, header, signature, routeId, stopId, stopSequence);
    socketClient.write(gld, TIMEOUT);
  }

  public final void sendGRLD(String cityCode, String header, String signature, long routeId) {
    GRLD_V1 grld = new GRLD_V1(cityCode, header, signature, routeId);
    socketClient.write(grld, TIMEOUT);
  }

  /**
   * Carries two coordinate pairs, start first and end second.
   */
  public final void sendGNI(String cityCode, String header, String signature, double startLatitude, double startLongitude, double endLatitude, double endLongitude) {

    GNI_V1 gni = new GNI_V1(cityCode, header, signature, startLatitude, startLongitude, endLatitude, endLongitude);
    socketClient.write(gni, TIMEOUT);
  }

  public final void sendGNRS(String cityCode, String header, String signature, long firstRouteId, long firstStartStopId, long firstEndStopId, long secondRouteId, long secondStartStopId, long secondEndStopId) {
    GNRS_V1 gnrs = null;

    // A secondRouteId of 0 marks a single-route request, and the three second-leg fields are then
    // sent as 0. Its leg ends at the trip's end stop, secondEndStopId: a direct trip has no
    // transfer stop, so firstEndStopId is then -100 (see NavigationInfo).
    if (secondRouteId != 0) {
      gnrs = new GNRS_V1(cityCode, header, signature, firstRouteId, firstStartStopId, firstEndStopId, secondRouteId, secondStartStopId, secondEndStopId);
    } else {
      gnrs = new GNRS_V1(cityCode, header, signature, firstRouteId, firstStartStopId, secondEndStopId, 0, 0, 0);
    }
    socketClient.write(gnrs, TIMEOUT);
  }

  public final void sendGNS(String cityCode, String header, String signature, double latitude, double longitude, short locationType) {
    GNS_V1 gns = new GNS_V1(cityCode, header, signature, latitude, longitude, locationType);
    socketClient.write(gns, TIMEOUT);
  }

  public final void sendGPOI(String cityCode, String header, String signature, String poiKeyword) {
    GPOI_V1 gpoi = new GPOI_V1(cityCode, header, signature, poiKeyword);
    socketClient.write(gpoi, TIMEOUT);
  }

  public final void sendGRL(String cityCode, String header, String signature, String routeKeyword) {
    GRL_V1 grl = new GRL_V1(cityCode, header, signature, routeKeyword);
    socketClient.write(grl, TIMEOUT);
  }

  public final void sendGRS(String cityCode, String header, String signature, long routeId) {
    GRS_V1 grs = new GRS_V1(cityCode, header, signature, routeId);
    socketClient.write(grs, TIMEOUT);
  }

  public final void sendGSL(String cityCode, String header, String signature, String key) {
    GSL_V1 gsl = new GSL_V1(cityCode, header, signature, key);
    socketClient.write(gsl, TIMEOUT);
  }

  public final void sendGSRL(String cityCode, String header, String signature, String stopName) {
    GSRL_V1 gsrl = new GSRL_V1(cityCode, header, signature, stopName);
    socketClient.write(gsrl, TIMEOUT);
  }

  /**
   * Login and registration messages carry the password exactly as passed in. No hashing or
   * encoding happens in this class.
   */
  public final void sendUL(String cityCode, String header, String signature, String tel, String password) {
    UL_V1 ul = new UL_V1(cityCode, header, signature, tel, password);
    socketClient.write(ul, TIMEOUT);
  }

  public final void sendUR(String cityCode, String header, String signature, String userName, String password, String tel, String email, String imageAddress, String validateCode) {
    UR_V1 ur = new UR_V1(cityCode, header, signature, userName, password, tel, email, imageAddress, validateCode);
    socketClient.write(ur, TIMEOUT);
  }

  /**
   * Sends only a phone number. sendUR and sendGPW both take a validateCode alongside tel.
   */
  public final void sendGSC(String cityCode, String header, String signature, String tel) {
    GSC_V1 gsc = new GSC_V1(cityCode, header, signature, tel);
    socketClient.write(gsc, TIMEOUT);
  }

  public final void sendOUR(String cityCode, String header, String signature, String userId, String userName, String email, String portraitUrl) {
    OUR_V1 our = new OUR_V1(cityCode, header, signature, userId, userName, email, portraitUrl);
    socketClient.write(our, TIMEOUT);
  }

  /**
   * The signed-in account operations (CUN, ULO, CPW) each send the userId together with an
   * accessToken.
   */
  public final void sendCUN(String cityCode, String header, String signature, String userId, String userName, String accessToken) {
    CUN_V1 cun = new CUN_V1(cityCode, header, signature, userId, userName, accessToken);
    socketClient.write(cun, TIMEOUT);
  }

  public final void sendULO(String cityCode, String header, String signature, String userId, String accessToken) {
    ULO_V1 ulo = new ULO_V1(cityCode, header, signature, userId, accessToken);
    socketClient.write(ulo, TIMEOUT);
  }

  public final void sendCPW(String cityCode, String header, String signature, String userId, String oldPassword, String newPassword, String accessToken) {
    CPW_V1 cpw = new CPW_V1(cityCode, header, signature, userId, oldPassword, newPassword, accessToken);
    socketClient.write(cpw, TIMEOUT);
  }

  /**
   * Password reset by phone number. Unlike sendCPW it carries no userId or token, only tel, the
   * new password and a validation code.
   */
  public final void sendGPW(String cityCode, String header, String signature, String tel, String newPassword, String validateCode) {
    GPW_V1 gpw = new GPW_V1(cityCode, header, signature, tel, newPassword, validateCode);
    socketClient.write(gpw, TIMEOUT);
  }

  /**
   * The three lists reach GNSLD_V1 as the same objects, with no copy made here.
   */
  public final void sendGNSLD(String cityCode, String header, String signature, List<Integer> routeIDs, List<Integer> stopIDs, List<Integer> stopSequences) {
    GNSLD_V1 gnsld = new GNSLD_V1(cityCode, header, signature, routeIDs, stopIDs, stopSequences);
    socketClient.write(gnsld, TIMEOUT);
  }

  /**
   * Every card field, including balance and records, is sent as a String.
   */
  public final void sendICI(String cityCode, String header, String signature, String id, String name, String version, String balance, String records) {
    ICI_V1 ici = new ICI_V1(cityCode, header, signature, id, name, version, balance, records);
    socketClient.write(ici, TIMEOUT);
  }
}

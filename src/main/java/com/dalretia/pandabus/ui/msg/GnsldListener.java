package com.dalretia.pandabus.ui.msg;

import com.dalretia.pandabus.protocol.client.RGNSLD_V1;
import com.dalretia.pandabus.protocol.enums.Protocols;

/**
 * Receives parsed GNSLD responses from UIMessageHandler, one listener at a time; rgnsld is null
 * for an "error" or "TimeOut" reply.
 */
public interface GnsldListener {
    void onReceivedGnsld(Protocols protoType,RGNSLD_V1 rgnsld);
}

/*
 * Callback for a GNS reply parsed with createRGnsWithString; null on error or timeout.
 */
package com.dalretia.pandabus.ui.msg;

import com.dalretia.pandabus.protocol.client.RGNS_V1;
import com.dalretia.pandabus.protocol.enums.Protocols;

public interface GnsListener {
    void onReceivedGns(Protocols protoType, RGNS_V1 rgns);
}

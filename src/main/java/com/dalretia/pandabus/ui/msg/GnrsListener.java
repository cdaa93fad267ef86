/*
 * Receives a GNRS reply parsed with createRGnrsWithString, or null for error or timeout.
 */
package com.dalretia.pandabus.ui.msg;

import com.dalretia.pandabus.protocol.client.RGNRS_V1;
import com.dalretia.pandabus.protocol.enums.Protocols;

public interface GnrsListener {
    void onReceiveGnrs(Protocols protoType,RGNRS_V1 rgnrs);
}

/*
 * Receives each parsed GLD reply, or null when the reply was error or timeout.
 */
package com.dalretia.pandabus.ui.msg;

import com.dalretia.pandabus.protocol.client.RGLD_V1;
import com.dalretia.pandabus.protocol.enums.Protocols;

public interface GldListener {
    void onReceivedGld(Protocols protoType,RGLD_V1 rgld);
}

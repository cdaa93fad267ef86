/*
 * Receives each parsed GSRL reply, or null when the reply was error or timeout.
 */
package com.dalretia.pandabus.ui.msg;

import com.dalretia.pandabus.protocol.client.RGSRL_V1;
import com.dalretia.pandabus.protocol.enums.Protocols;

public interface GsrlListener {
    void onReceivedGsrl(Protocols protoType,RGSRL_V1 rgsrl);
}

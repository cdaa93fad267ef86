/*
 * Receives each parsed GRLD reply, or null when the reply was error or timeout.
 */
package com.dalretia.pandabus.ui.msg;

import com.dalretia.pandabus.protocol.client.RGRLD_V1;
import com.dalretia.pandabus.protocol.enums.Protocols;

public interface GrldListener {
    void onReceivedGrld(Protocols protoType,RGRLD_V1 rgrld);
}

/*
 * Callback for a parsed CUN reply; UIMessageHandler passes null for error or timeout.
 */
package com.dalretia.pandabus.ui.msg;

import com.dalretia.pandabus.protocol.client.RCUN_V1;
import com.dalretia.pandabus.protocol.enums.Protocols;

public interface CunListener {
    void onReceivedCun(Protocols protoType,RCUN_V1 rcun);
}

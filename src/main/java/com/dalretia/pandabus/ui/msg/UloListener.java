package com.dalretia.pandabus.ui.msg;

import com.dalretia.pandabus.protocol.client.RULO_V1;
import com.dalretia.pandabus.protocol.enums.Protocols;

public interface UloListener {
    /**
     * Receives a parsed ULO reply from UIMessageHandler; null stands for error or timeout.
     */
    void onReceivedUlo(Protocols protoType,RULO_V1 rulo);
}

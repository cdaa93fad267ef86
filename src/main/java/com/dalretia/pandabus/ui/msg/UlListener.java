package com.dalretia.pandabus.ui.msg;

import com.dalretia.pandabus.protocol.client.RUL_V1;
import com.dalretia.pandabus.protocol.enums.Protocols;

public interface UlListener {
    /**
     * Callback for a parsed UL reply; UIMessageHandler passes null for error or timeout.
     */
    void onReceivedUl(Protocols protoType,RUL_V1 ral);
}

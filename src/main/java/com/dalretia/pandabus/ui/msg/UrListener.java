package com.dalretia.pandabus.ui.msg;

import com.dalretia.pandabus.protocol.client.RUR_V1;
import com.dalretia.pandabus.protocol.enums.Protocols;

public interface UrListener {
    /**
     * Callback for a parsed UR reply, or null when it was error or timeout.
     */
    void onReceivedUr(Protocols protoType,RUR_V1 rur);
}

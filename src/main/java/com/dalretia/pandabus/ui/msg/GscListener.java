/*
 * Receives a parsed GSC reply from UIMessageHandler; null stands for error or timeout.
 */
package com.dalretia.pandabus.ui.msg;

import com.dalretia.pandabus.protocol.client.RGSC_V1;
import com.dalretia.pandabus.protocol.enums.Protocols;

public interface GscListener {
    void onReceivedGsc(Protocols protocols,RGSC_V1 rgsc);
}

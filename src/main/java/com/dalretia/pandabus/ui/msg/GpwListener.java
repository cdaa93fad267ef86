/*
 * Receives a parsed GPW reply from UIMessageHandler; null stands for error or timeout.
 */
package com.dalretia.pandabus.ui.msg;

import com.dalretia.pandabus.protocol.client.RGPW_V1;
import com.dalretia.pandabus.protocol.enums.Protocols;

public interface GpwListener {

    void onReceivedGpw(Protocols protoType, RGPW_V1 rgpw);
}

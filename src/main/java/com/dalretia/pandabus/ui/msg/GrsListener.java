/*
 * Callback for a parsed GRS reply; UIMessageHandler passes null for error or timeout.
 */
package com.dalretia.pandabus.ui.msg;

import com.dalretia.pandabus.protocol.client.RGRS_V1;
import com.dalretia.pandabus.protocol.enums.Protocols;

public interface GrsListener {
    void onReceivedGrs(Protocols protoType,RGRS_V1 rgrs);
}

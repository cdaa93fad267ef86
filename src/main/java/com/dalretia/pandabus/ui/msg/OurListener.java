/*
 * Callback for a parsed OUR reply; UIMessageHandler passes null for error or timeout.
 */
package com.dalretia.pandabus.ui.msg;

import com.dalretia.pandabus.protocol.client.ROUR_V1;
import com.dalretia.pandabus.protocol.enums.Protocols;

public interface OurListener {
    void onReceivedOur(Protocols protoType,ROUR_V1 rour);

}

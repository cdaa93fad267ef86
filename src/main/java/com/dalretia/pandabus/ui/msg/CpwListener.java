/*
 * Receives a parsed CPW reply from UIMessageHandler; null stands for error or timeout.
 */
package com.dalretia.pandabus.ui.msg;

import com.dalretia.pandabus.protocol.client.RCPW_V1;
import com.dalretia.pandabus.protocol.enums.Protocols;

public interface CpwListener {

    void onReceivedCpw(Protocols protoType,RCPW_V1 rcpw);
}

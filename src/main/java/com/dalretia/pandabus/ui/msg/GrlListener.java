/*
 * Callback, named onReceiveGrl, for a parsed GRL reply, or null on error or timeout.
 */
package com.dalretia.pandabus.ui.msg;

import com.dalretia.pandabus.protocol.client.RGRL_V1;
import com.dalretia.pandabus.protocol.enums.Protocols;

public interface GrlListener {
    void onReceiveGrl(Protocols protoTypes, RGRL_V1 rgrl);
}

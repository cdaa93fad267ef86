/*
 * Callback for a GNI reply parsed with createRGniWithString; null on error or timeout.
 */
package com.dalretia.pandabus.ui.msg;

import com.dalretia.pandabus.protocol.client.RGNI_V1;
import com.dalretia.pandabus.protocol.enums.Protocols;

public interface GniListener {
    void onReceivedGni(Protocols protoType,RGNI_V1 rgni);
}

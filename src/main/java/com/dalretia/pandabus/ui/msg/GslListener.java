/*
 * Callback for a parsed GSL reply, or null when it was error or timeout.
 */
package com.dalretia.pandabus.ui.msg;

import com.dalretia.pandabus.protocol.client.RGSL_V1;
import com.dalretia.pandabus.protocol.enums.Protocols;

public interface GslListener {
    void onReceivedGsl(Protocols protoType,RGSL_V1 gsl);
}

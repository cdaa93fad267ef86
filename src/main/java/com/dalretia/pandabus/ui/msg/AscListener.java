/*
 * Callback that UIMessageHandler calls with a parsed ASC reply, or null on error or timeout.
 */
package com.dalretia.pandabus.ui.msg;

import com.dalretia.pandabus.protocol.client.RASC_V1;
import com.dalretia.pandabus.protocol.enums.Protocols;

public interface AscListener {
    void onReceivedAsc(Protocols protocols,RASC_V1 rasc);
}

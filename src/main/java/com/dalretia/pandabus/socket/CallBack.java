/*
 * Receives each matched reply's payload and its decoded protocol type.
 */
package com.dalretia.pandabus.socket;

import com.dalretia.pandabus.protocol.enums.Protocols;

public interface CallBack {
        public void callBack(String msg,Protocols protocol);
}

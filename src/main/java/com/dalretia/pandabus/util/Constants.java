package com.dalretia.pandabus.util;

public final class Constants {


    public static final String PRO_URL = "api.transit.example";

    public static final String DEV_URL = "203.0.113.10";

    public static final String SUCCEED = "0";

    public static final String FAIL = "error";

    public static final String TIME_OUT = "TimeOut";

    public static final String UTF8_CHARSET = "UTF-8";

    /**
     * The four header fields total 4 + 4 + 8 + 4 = 20 bytes.
     */
    public static final int HEAD_MAGIC_SIZE = 4;

    public static final int HEAD_LEN_SIZE = 4;

    public static final int HEAD_REMOTE_INVOKE_ID_SIZE = 8;

    public static final int HEAD_EVENT_SIZE = 4;

    public static final long MAGIC_CODE = 0x0000BABE;

    public static final int PORT = 18090;

    public static final String SOCKET_DISCONNECT_BROADCAST_ACTION = "com.dalretia.pandabus.socket.disconnection";

    /**
     * Returns DEV_URL when DEBUG is true and PRO_URL otherwise. Both go with the same PORT. The
     * system property "pandabus.server" (e.g. 127.0.0.1 for the local server) overrides both.
     */
    public static String getSocketUrl(boolean DEBUG) {
        return System.getProperty("pandabus.server", DEBUG ? Constants.DEV_URL : Constants.PRO_URL);
    }

    public static String TAG = "Pandabus";
}

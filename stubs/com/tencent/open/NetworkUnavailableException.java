// Stand-in for the Tencent QQ SDK's no-network error; the app only names the type.
package com.tencent.open;

public class NetworkUnavailableException extends Exception { }

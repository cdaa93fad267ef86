// Stand-in for the Tencent QQ SDK's HTTP status error; the app only names the type.
package com.tencent.open;

public class HttpStatusException extends Exception { }

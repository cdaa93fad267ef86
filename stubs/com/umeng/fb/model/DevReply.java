// Stand-in for the Umeng feedback SDK's developer reply; the app only names the type.
package com.umeng.fb.model;

public class DevReply { }

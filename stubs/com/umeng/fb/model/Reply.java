// Stand-in for the Umeng feedback SDK's user reply; the app only names the type.
package com.umeng.fb.model;

public class Reply { }

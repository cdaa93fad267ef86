// Stand-in for the Umeng update SDK: there is no update service, so there is never an update to offer.
package com.umeng.update;

import android.content.Context;

public class UmengUpdateAgent {

	public static void update(Context context) { }
}

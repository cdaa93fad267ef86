// Stand-in for the JPush SDK's activity base class: adds nothing to Activity (and leaves onResume protected).
package cn.jpush.android.api;

import android.app.Activity;

public class InstrumentedActivity extends Activity { }

/*
 * Looks up a TextView by id in an inflated view and gives it the shared Session typeface before
 * returning it.
 */
package com.dalretia.pandabus.helper;

import android.view.View;
import android.widget.TextView;

import com.dalretia.pandabus.ui.common.Session;

public class AdapterHelper {
  public static TextView findTextViewInflateView(View vi, int id) {
    TextView tv = (TextView) vi.findViewById(id);
    tv.setTypeface(Session.face);
    return tv;
  }

}

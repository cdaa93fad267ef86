package com.dalretia.pandabus.ui.enums;

/**
 * describe the layout type of the current view, which indicates whether the layout is LinearLayout
 * or RelativeLayout.
 */
public enum LayoutType { LINEARLAYOUT, RELATIVELAYOUT }

package com.dalretia.pandabus.ui.enums;

/**
 * An instance of this enum describes the display mode of the map, FOLLOW, FOLLOW_ANGLE, or NORMAL.
 */
public enum MapDisplayMode { NORMAL, FOLLOW, FOLLOW_ANGLE }

package com.dalretia.pandabus.ui.enums;

/**
 * 定位自己位置的标注在地图上的位置<br>
 * <ul>
 * <li>TOP:置顶对齐
 * <li>CENTER：居中对齐
 * <li>BOTTOM：置尾对齐
 * </ul>
 */
public enum IconAlignOnMap { TOP, CENTER, BOTTOM }

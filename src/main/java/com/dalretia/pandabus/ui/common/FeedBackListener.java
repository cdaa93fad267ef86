/*
 * Generic one-method callback through which a result of type T is handed back.
 */
package com.dalretia.pandabus.ui.common;

public interface FeedBackListener<T> {
    public void invoke(T feedBack);
}

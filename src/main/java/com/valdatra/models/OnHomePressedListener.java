/*
 * Two callbacks, one for a Home press and one for a long press.
 */
package com.valdatra.models;

public interface OnHomePressedListener {
    void onHomePressed();

    void onHomeLongPressed();
}

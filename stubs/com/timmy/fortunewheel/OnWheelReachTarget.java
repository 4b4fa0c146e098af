// Stand-in for the fortune wheel library's OnWheelReachTarget (not served).
package com.timmy.fortunewheel;

public interface OnWheelReachTarget {
    void onReachTarget();
}

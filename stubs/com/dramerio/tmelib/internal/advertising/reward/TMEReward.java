// Stand-in for the tmelib ad layer's TMEReward (not served). The stand-in activity never hands one
// out (no video is ever available), so showing one plays nothing.
package com.dramerio.tmelib.internal.advertising.reward;

public class TMEReward {

    public void show() {
    }
}

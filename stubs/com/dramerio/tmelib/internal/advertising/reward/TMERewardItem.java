// Stand-in for the tmelib ad layer's TMERewardItem (not served): the reward of a watched video.
package com.dramerio.tmelib.internal.advertising.reward;

public class TMERewardItem {
}

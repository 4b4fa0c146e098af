/*
 * Callback that receives the current onboarding step number.
 */
package com.dramerio.redrawkeyboard.app.main.onboarding;

public interface OnBoardingListener {
  void onBoardingStepChanged(int step);
}

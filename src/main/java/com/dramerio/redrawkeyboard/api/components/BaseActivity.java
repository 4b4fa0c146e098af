/*
 * Base activity for the keyboard app's screens, built on TmeAppCompatActivity. It records coin and
 * translate purchases in RedrawPreferences, stamping each with the current time, and hands SKU
 * purchase requests to a new CoinPurchase. Whenever the activity starts or its window focus
 * changes, it sends the user back to SetupActivity if keyboard setup is incomplete. It also tracks
 * whether the activity is in the foreground. Interstitials are filtered so that each location
 * except "open-store" is shown at most once per activity instance.
 */
package com.dramerio.redrawkeyboard.api.components;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import androidx.appcompat.app.AppCompatDelegate;

import com.dramerio.redrawkeyboard.RedrawPreferences;
import com.dramerio.redrawkeyboard.app.setup.SetupActivity;
import com.dramerio.redrawkeyboard.cashier.CurrencyChangedListener;
import com.dramerio.redrawkeyboard.cashier.DailyCoinsOptionModel;
import com.dramerio.redrawkeyboard.cashier.TranslateOptionModel;
import com.dramerio.redrawkeyboard.utils.ContextUtils;
import com.dramerio.tmelib.TmeAppCompatActivity;
import com.dramerio.tmelib.TmeInterstitialCallback;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseActivity extends TmeAppCompatActivity
    implements CurrencyChangedListener {
  /**
   * Request codes, each paired with one SKU constant in the matching onPurchase...Sku method
   * below.
   */
  static final int RC_REQUEST_HAND = 10001;
  static final int RC_REQUEST_BAG = 10002;
  static final int RC_REQUEST_PACK = 10003;
  static final int RC_REQUEST_HEAP = 10004;
  static final int RC_REQUEST_PILE = 10005;
  static final int RC_REQUEST_LIFETIME = 10006;
  static final int RC_REQUEST_30_DAYS = 10007;
  static final int RC_REQUEST_90_DAYS = 10008;
  static final int RC_REQUEST_PACK1 = 10009;
  static final int RC_REQUEST_PACK2 = 10010;
  static final int RC_REQUEST_PACK3 = 10011;
  static final int RC_REQUEST_WEEKLY = 10012;
  static final int RC_REQUEST_MONTHLY = 10013;

  /**
   * Store product identifiers that are passed to CoinPurchase.
   */
  static final String SKU_PURCHASE_HAND = "redraw_cashier_hand";
  static final String SKU_PURCHASE_BAG = "redraw_cashier_bag";
  static final String SKU_PURCHASE_PACK = "redraw_cashier_pack";
  static final String SKU_PURCHASE_HEAP = "redraw_cashier_heap";
  static final String SKU_PURCHASE_PILE = "redraw_cashier_pile";
  static final String SKU_PURCHASE_LIFETIME_TRANSLATE = "redraw_translate_lifetime";
  static final String SKU_PURCHASE_90_DAYS_TRANSLATE = "redraw_translate_30";
  static final String SKU_PURCHASE_30_DAYS_TRANSLATE = "redraw_translate_1_month";
  static final String SKU_PURCHASE_WEEKLY_COINS = "redraw_weekly_coins";
  static final String SKU_PURCHASE_MONTHLY_COINS = "redraw_monthly_coins";
  static final String SKU_PURCHASE_PACK_I = "redraw_translate_pack1";
  static final String SKU_PURCHASE_PACK_II = "redraw_translate_pack2";
  static final String SKU_PURCHASE_PACK_III = "redraw_translate_pack3";
  static final String SKU_PURCHASE_THEME_PREFIX = "redraw_brand_theme_";

  /**
   * Locations whose interstitial has already appeared in this activity instance; a location is
   * added in onShow and checked at the start of showInterstitial, so the list resets when the
   * activity is recreated.
   */
  private final List<String> mShownInterstitialLocations = new ArrayList<>();
  /**
   * True between onResume and onPause, unless setForceRunning overrides it.
   */
  private boolean mIsRunning;
  /**
   * Bound to the main looper so that callbacks for skipped interstitials run later on the UI
   * thread rather than inside the showInterstitial call.
   */
  private Handler mHandler = new Handler(Looper.getMainLooper());
  protected BaseActivity mCurrentActivity;

  static {
    // Runs once when the class loads and enables AppCompat vector drawables from resources for
    // every subclass.
    AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
  }

  /**
   * Multiple products can have the same purchase_weekly_coins SKU
   */
  public void purchaseDailyCoinsWeekly() {
    // The whole stored list is read, type-1 entries are changed in place, and the list is written
    // back; for types [1, 2, 1], two entries get the same timestamp.
    final ArrayList<DailyCoinsOptionModel> listOfCoinsOptions =
        RedrawPreferences.getInstance().getDailyCoinsOptionsList();
    for (DailyCoinsOptionModel dailyCoinsOptionModel : listOfCoinsOptions) {
      if (dailyCoinsOptionModel.getType() == 1) {
        dailyCoinsOptionModel.claimWeekly(System.currentTimeMillis());
      }
    }
    RedrawPreferences.getInstance().setListOfDailyCoinsOptions(listOfCoinsOptions);
  }

  /**
   * Multiple products can have the same purchase_monthly_coins SKU
   */
  public void purchaseDailyCoinsMonthly() {
    // Same read-modify-write as the weekly version, but it touches only type-2 entries.
    final ArrayList<DailyCoinsOptionModel> listOfCoinsOptions =
        RedrawPreferences.getInstance().getDailyCoinsOptionsList();
    for (DailyCoinsOptionModel dailyCoinsOptionModel : listOfCoinsOptions) {
      if (dailyCoinsOptionModel.getType() == 2) {
        dailyCoinsOptionModel.claimMonthly(System.currentTimeMillis());
      }
    }
    RedrawPreferences.getInstance().setListOfDailyCoinsOptions(listOfCoinsOptions);
  }

  public void purchaseTranslate30Days() {
    TranslateOptionModel currentTranslateOptionFromPrefs =
        RedrawPreferences.getInstance().getCurrentTranslateOptionFromPrefs();
    // When no translate option is stored yet, a fresh model is created so that a first purchase is
    // still recorded and saved.
    if (currentTranslateOptionFromPrefs == null) {
      currentTranslateOptionFromPrefs = new TranslateOptionModel();
    }
    currentTranslateOptionFromPrefs.claim30Days(System.currentTimeMillis());
    RedrawPreferences.getInstance().setCurrrentTranslateOption(currentTranslateOptionFromPrefs);
  }

  public void purchaseTranslate90Days() {
    TranslateOptionModel currentTranslateOptionFromPrefs =
        RedrawPreferences.getInstance().getCurrentTranslateOptionFromPrefs();
    if (currentTranslateOptionFromPrefs == null) {
      currentTranslateOptionFromPrefs = new TranslateOptionModel();
    }
    // Like purchaseTranslate30Days; only the claim call differs.
    currentTranslateOptionFromPrefs.claim90Days(System.currentTimeMillis());
    RedrawPreferences.getInstance().setCurrrentTranslateOption(currentTranslateOptionFromPrefs);
  }

  public void purchaseTranslateLifetime() {
    TranslateOptionModel currentTranslateOptionFromPrefs =
        RedrawPreferences.getInstance().getCurrentTranslateOptionFromPrefs();
    if (currentTranslateOptionFromPrefs == null) {
      currentTranslateOptionFromPrefs = new TranslateOptionModel();
    }
    // Like purchaseTranslate30Days; only the claim call differs.
    currentTranslateOptionFromPrefs.claimLifetime(System.currentTimeMillis());
    RedrawPreferences.getInstance().setCurrrentTranslateOption(currentTranslateOptionFromPrefs);
  }

  @Override
  protected void onStart() {
    super.onStart();
    // Checked on every start, so returning to the app after the keyboard was disabled leads back
    // to setup.
    checkKeyboardActivated();
  }

  @Override
  protected void onResume() {
    super.onResume();

    // The running flag is cleared again in onPause, or by setForceRunning.
    mIsRunning = true;
  }

  @Override
  protected void onPause() {
    super.onPause();

    mIsRunning = false;
  }

  @Override
  protected void onStartLoadingInterstitials() {
    // Leave empty.
  }

  @Override
  protected void onOpenInterstitialReady() {
    // Leave empty.
  }

  @Override
  protected void onAllInterstitialsLoadFailed() {
    // Leave empty.
  }

  @Override
  public void onWindowFocusChanged(boolean hasFocus) {
    super.onWindowFocusChanged(hasFocus);

    // Focus can change without onStart, for example when a dialog over the activity closes, so
    // setup is checked here too.
    checkKeyboardActivated();
  }

  // Sends the user back to the setup screen while the keyboard isn't fully set up.
  protected void checkKeyboardActivated() {
    final boolean completed = ContextUtils.isKeyboardSetupComplete(this);
    if (!completed) {
      Intent intent = new Intent(this, SetupActivity.class);
      // CLEAR_TOP removes activities above an existing SetupActivity in the task, and finish()
      // drops this screen so Back doesn't return to it.
      intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
      startActivity(intent);
      finish();
    }
  }

  /**
   * Overrides the lifecycle-driven flag; the next onResume or onPause sets it again.
   */
  public void setForceRunning(boolean bActive) {
    mIsRunning = bActive;
  }

  public boolean isRunning() {
    return mIsRunning;
  }

  public void onPurchaseHandSku() {
    onPurchaseSku(SKU_PURCHASE_HAND, RC_REQUEST_HAND);
  }

  public void onPurchaseWeeklyCoinsSku() {
    onPurchaseSku(SKU_PURCHASE_WEEKLY_COINS, RC_REQUEST_WEEKLY);
  }

  public void onPurchaseMonthlyCoinsSku() {
    onPurchaseSku(SKU_PURCHASE_MONTHLY_COINS, RC_REQUEST_MONTHLY);
  }

  public void onPurchaseTranslatePackOneSku() {
    onPurchaseSku(SKU_PURCHASE_PACK_I, RC_REQUEST_PACK1);
  }

  public void onPurchaseTranslatePackTwoSku() {
    onPurchaseSku(SKU_PURCHASE_PACK_II, RC_REQUEST_PACK2);
  }

  public void onPurchaseTranslatePackThreeSku() {
    onPurchaseSku(SKU_PURCHASE_PACK_III, RC_REQUEST_PACK3);
  }

  public void onPurchaseBagSku() {
    onPurchaseSku(SKU_PURCHASE_BAG, RC_REQUEST_BAG);
  }

  public void onPurchasePackSku() {
    onPurchaseSku(SKU_PURCHASE_PACK, RC_REQUEST_PACK);
  }

  public void onPurchaseHeapSku() {
    onPurchaseSku(SKU_PURCHASE_HEAP, RC_REQUEST_HEAP);
  }

  public void onPurchasePileSku() {
    onPurchaseSku(SKU_PURCHASE_PILE, RC_REQUEST_PILE);
  }

  public void onPurchaseLifetimeTranslateSku() {
    onPurchaseSku(SKU_PURCHASE_LIFETIME_TRANSLATE, RC_REQUEST_LIFETIME);
  }

  public void onPurchase30DaysTranslateSku() {
    onPurchaseSku(SKU_PURCHASE_30_DAYS_TRANSLATE, RC_REQUEST_30_DAYS);
  }

  public void onPurchase90DaysTranslateSku() {
    onPurchaseSku(SKU_PURCHASE_90_DAYS_TRANSLATE, RC_REQUEST_90_DAYS);
  }

  @Override
  public void showInterstitial(final String location,
      final TmeInterstitialCallback tmeInterstitialCallback) {
    // A repeat location is not shown; onShow is never called, and onClosed is posted to the main
    // handler so the caller carries on as if the ad had closed.
    if (mShownInterstitialLocations.contains(location)) {
      if (tmeInterstitialCallback != null) {
        mHandler.post(new Runnable() {
          @Override
          public void run() {
            tmeInterstitialCallback.onClosed();
          }
        });
      }

      return;
    }

    // The caller's callback is wrapped so that a location is recorded only once its interstitial
    // actually shows.
    super.showInterstitial(location, new TmeInterstitialCallback() {
      @Override
      public void onShow() {
        // "open-store" is never recorded, so it can show on every request.
        if (!"open-store".equals(location)) {
          mShownInterstitialLocations.add(location);
        }

        if (tmeInterstitialCallback != null) {
          tmeInterstitialCallback.onShow();
        }
      }

      @Override
      public void onClosed() {
        // The close is passed through unchanged; unlike onShow, the wrapper records nothing here.
        if (tmeInterstitialCallback != null) {
          tmeInterstitialCallback.onClosed();
        }
      }
    });
  }

  private void onPurchaseSku(String sku, int rcRequestHand) {
    // Each call builds a new CoinPurchase bound to this activity.
    new CoinPurchase(this).onPurchaseSku(sku);
  }

  protected abstract void hideGiftIcon();
}

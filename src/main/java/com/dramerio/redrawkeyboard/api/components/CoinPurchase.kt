/*
 * Sells in-app products through Google Play Billing and grants their rewards once they are bought.
 * A purchase starts at onPurchaseSku, directly or through one of the fixed-product wrappers. It
 * connects the billing client, then on an IO coroutine queries the product details and launches
 * the billing flow on the Activity. Play reports the outcome to purchasesUpdatedListener, which
 * runs handlePurchase for each purchase. handlePurchase consumes the purchase and, only if that
 * succeeds, grants the reward on the main thread and logs it; both paths share the one
 * billingClient.
 */
package com.dramerio.redrawkeyboard.api.components

import android.app.Activity
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.ConsumeParams
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.SkuDetailsParams
import com.android.billingclient.api.consumePurchase
import com.android.billingclient.api.querySkuDetails
import com.dramerio.redrawkeyboard.RedrawPreferences
import com.dramerio.redrawkeyboard.analytics.Analytics
import com.dramerio.redrawkeyboard.cashier.CashierManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class CoinPurchase(val context: Activity) {
    /**
     * Receives the outcome of a flow launched in querySkuDetails. Each purchase gets its own IO
     * coroutine, so several purchases in one callback are consumed independently. A non-OK code or
     * a null list grants nothing.
     */
    private val purchasesUpdatedListener = PurchasesUpdatedListener { billingResult: BillingResult, list: MutableList<Purchase>? ->
        if (billingResult.responseCode == BillingClient.BillingResponseCode.OK && list != null) {
            for (purchase in list) {
                CoroutineScope(Dispatchers.IO).launch {
                    handlePurchase(purchase)
                }
            }
        } else {
            billingResult.responseCode
        }
    }

    /**
     * Built once per instance with the listener above. enablePendingPurchases lets pending
     * purchases be delivered, and handlePurchase then skips them.
     */
    private var billingClient: BillingClient = BillingClient.newBuilder(context)
            .setListener(purchasesUpdatedListener)
            .enablePendingPurchases()
            .build()

    private suspend fun handlePurchase(purchase: Purchase) {
            // Pending purchases return here without being consumed or rewarded.
            if (purchase.purchaseState != Purchase.PurchaseState.PURCHASED) {
                return
            }
            val consumeParams =
                    ConsumeParams.newBuilder()
                            .setPurchaseToken(purchase.purchaseToken)
                            .build()

            // Consuming before granting means a reward follows only a consume the store reports as
            // OK; a failed consume grants and logs nothing.
            val consumeResult = withContext(Dispatchers.IO) {
                billingClient.consumePurchase(consumeParams)
            }
            if(consumeResult.billingResult.responseCode == BillingClient.BillingResponseCode.OK){
                // Only the first product ID is read, so each purchase is treated as holding a
                // single product.
                val sku = purchase.skus[0]
                // The translate branches cast context to BaseActivity, so buying those products
                // needs this class built with a BaseActivity. An ID matching no branch grants
                // nothing but is still logged below.
                withContext(Dispatchers.Main){
                when(sku){
                    "redraw_cashier_hand" -> CashierManager.getInstance().claimReward(3)
                    "redraw_cashier_bag" -> CashierManager.getInstance().claimReward(4)
                    "redraw_cashier_pack" -> CashierManager.getInstance().claimReward(5)
                    "redraw_cashier_heap" -> CashierManager.getInstance().claimReward(6)
                    "redraw_cashier_pile" -> CashierManager.getInstance().claimReward(7)
                    "redraw_weekly_coins" -> {
                        // The weekly and monthly coin products first stamp the matching
                        // daily-coins option with the current time, then claim their reward.
                        purchaseDailyCoinsWeekly()
                        CashierManager.getInstance().claimReward(12)
                    }
                    "redraw_monthly_coins" -> {
                        purchaseDailyCoinsMonthly()
                        CashierManager.getInstance().claimReward(13)

                    }
                    "redraw_translate_pack1" -> CashierManager.getInstance().claimReward(9)
                    "redraw_translate_pack2" -> CashierManager.getInstance().claimReward(10)
                    "redraw_translate_pack3" -> CashierManager.getInstance().claimReward(11)
                    "redraw_translate_1_month" -> (context as BaseActivity).purchaseTranslate30Days()
                    "redraw_translate_30" -> (context as BaseActivity).purchaseTranslate90Days()
                    "redraw_translate_lifetime" -> (context as BaseActivity).purchaseTranslateLifetime()
                }}
                // Runs for every successfully consumed purchase, whether or not its ID matched a
                // branch.
                Analytics.getInstance().logPurchase(sku)
            }
    }

    /**
     * Each wrapper starts onPurchaseSku with one fixed coin product ID.
     */
    fun onPurchaseHandSku(){
        onPurchaseSku("redraw_cashier_hand")
    }
    fun onPurchaseBagSku(){
        onPurchaseSku("redraw_cashier_bag")
    }
    fun onPurchasePackSku(){
        onPurchaseSku("redraw_cashier_pack")
    }
    fun onPurchaseHeapSku(){
        onPurchaseSku("redraw_cashier_heap")
    }
    fun onPurchasePileSku(){
        onPurchaseSku("redraw_cashier_pile")
    }
    fun onPurchaseWeeklySku(){
        onPurchaseSku("redraw_weekly_coins")
    }
    fun onPurchaseMonthlySku(){
        onPurchaseSku("redraw_monthly_coins")
    }

    /**
     * Queries exactly one INAPP product. On OK, the first entry of the details list builds the
     * flow parameters.
     */
    suspend fun querySkuDetails(sku: String) {
        val skuList = ArrayList<String>()
        skuList.add(sku)
        val params =
                SkuDetailsParams.newBuilder()
        params.setSkusList(skuList).setType(BillingClient.SkuType.INAPP)

        val skuDetailsResult = withContext(Dispatchers.IO){
                val params = params.build()
                billingClient.querySkuDetails(params)
            }
            if (skuDetailsResult.billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                val flowParams = BillingFlowParams.newBuilder()
                        .setSkuDetails(skuDetailsResult.skuDetailsList!![0])
                        .build()
                // The purchase result does not come back here; it arrives later in
                // purchasesUpdatedListener.
                val responseCode = billingClient.launchBillingFlow(context, flowParams).responseCode
            }
    }

    /**
     * Calls startConnection on every purchase request. The product query runs only after setup
     * reports OK, so nothing happens if setup fails.
     */
    fun onPurchaseSku(sku: String) {
        billingClient.startConnection(object : BillingClientStateListener {
            override fun onBillingSetupFinished(billingResult: BillingResult) {
                if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                    CoroutineScope(Dispatchers.IO).launch {
                        querySkuDetails(sku)
                    }
                }
            }

            override fun onBillingServiceDisconnected() {
            }
        })
    }

    // Option type 1 is the weekly daily-coins option
    private fun purchaseDailyCoinsWeekly(){
        // Reads the stored list, updates matching entries in place, then writes the whole list
        // back so the claim time persists. For example, a weekly purchase at time T calls
        // claimWeekly(T) on every type 1 entry before saving.
        val dailyCoinsOptionsList = RedrawPreferences.getInstance().dailyCoinsOptionsList
        for (model in dailyCoinsOptionsList) {
            if (model.type == 1)
                model.claimWeekly(System.currentTimeMillis())
        }
        RedrawPreferences.getInstance().setListOfDailyCoinsOptions(dailyCoinsOptionsList)
    }
    // Option type 2 is the monthly daily-coins option
    private fun purchaseDailyCoinsMonthly(){
        // The same read, update and save sequence as the weekly case, applied to type 2 entries
        // through claimMonthly.
        val dailyCoinsOptionsList = RedrawPreferences.getInstance().dailyCoinsOptionsList
        for (model in dailyCoinsOptionsList) {
            if (model.type == 2)
                model.claimMonthly(System.currentTimeMillis())
        }
        RedrawPreferences.getInstance().setListOfDailyCoinsOptions(dailyCoinsOptionsList)
    }

}

// Stand-in for the billing-ktx coroutine extensions (not served by the registry): suspend forms of the
// callback API of the real billing library, with only the members that CoinPurchase calls.
package com.android.billingclient.api

import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

data class ConsumeResult(val billingResult: BillingResult, val purchaseToken: String?)

data class SkuDetailsResult(val billingResult: BillingResult, val skuDetailsList: List<SkuDetails>?)

suspend fun BillingClient.consumePurchase(params: ConsumeParams): ConsumeResult = suspendCoroutine { cont ->
    consumeAsync(params) { result, token -> cont.resume(ConsumeResult(result, token)) }
}

suspend fun BillingClient.querySkuDetails(params: SkuDetailsParams): SkuDetailsResult = suspendCoroutine { cont ->
    querySkuDetailsAsync(params) { result, list -> cont.resume(SkuDetailsResult(result, list)) }
}

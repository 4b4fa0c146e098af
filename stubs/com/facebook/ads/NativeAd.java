// Stand-in for Facebook Audience Network's NativeAd (not served): no ad is ever loaded, so none exists.
package com.facebook.ads;

public class NativeAd {
}

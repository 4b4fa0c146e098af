// Stand-in for Facebook Audience Network's AdError (not served).
package com.facebook.ads;

/**
 * Has no code or message, unlike Audience Network's AdError.
 */
public class AdError {
}

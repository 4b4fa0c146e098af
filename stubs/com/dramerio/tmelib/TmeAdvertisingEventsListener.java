// Stand-in for the tmelib ad layer's TmeAdvertisingEventsListener (not served): the providers only pass it on.
package com.dramerio.tmelib;

public interface TmeAdvertisingEventsListener {
}

package com.dramerio.redrawkeyboard.boost;

/**
 * A CPU temperature in degrees Celsius; 0 or below when the device reports none.
 */
public class Temperature {

    private final int celsius;

    public Temperature(int celsius) {
        this.celsius = celsius;
    }

    public int getCelsius() {
        return celsius;
    }
}

// Stand-in of the platform: a date/time formatting with its positive pattern.
package com.torvevia.rebean.wi;

public class FormatNumber {
    private final String positive;

    public FormatNumber(String positive) {
        this.positive = positive;
    }

    public String getPositive() { return positive; }
}

// Stand-in of the platform: an answer of an interval
package com.sap.sl.parameter;

public class IntervalAnswer extends Answer {
    private Interval interval;

    public Interval getInterval() { return interval; }

    public void setInterval(Interval value) { interval = value; }
}

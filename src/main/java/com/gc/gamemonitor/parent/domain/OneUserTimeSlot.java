/*
 * Holds one user time slot with its id, time, start and end strings, on flag, day and blockCount.
 */
package com.gc.gamemonitor.parent.domain;

public class OneUserTimeSlot {

    public long id;
    public long time;
    public String start_time;
    public String end_time;
    public boolean on;
    public long day;
    public int blockCount;

    /**
     * Display state for this slot's control row; it starts false.
     */
    public boolean isControlItemDisplay = false;
}

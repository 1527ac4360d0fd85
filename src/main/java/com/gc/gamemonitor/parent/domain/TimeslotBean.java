/*
 * Holds one time slot with its id, router, start and end times, on flag, day and user.
 */
package com.gc.gamemonitor.parent.domain;

public class TimeslotBean {

    public long id;
    public long router;
    public String start_time;
    public String end_time;
    public boolean on;
    public long day;
    public String user;
}

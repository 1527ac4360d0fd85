/*
 * Carries the day, start and end times and user id for a new time slot.
 */
package com.gc.gamemonitor.parent.domain;

public class CreateOneUserTimeslotBean {

    public long day;
    public String start_time;
    public String end_time;
    public long userId;
}

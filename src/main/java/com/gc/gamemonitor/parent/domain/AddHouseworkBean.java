/*
 * Carries the name, group type, earned time and child id for a new housework entry.
 */
package com.gc.gamemonitor.parent.domain;

public class AddHouseworkBean {

    public String name;
    public String group_type;
    public int earn_time;
    public long childId;
}

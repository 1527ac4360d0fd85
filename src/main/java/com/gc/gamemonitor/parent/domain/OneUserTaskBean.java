/*
 * Holds one task's id, numeric group type, name, creator, child name, join date and earned time.
 */
package com.gc.gamemonitor.parent.domain;

public class OneUserTaskBean {

    public long id;
    public long group_type;
    public String name;
    public long creator;
    public String child_name;
    public String date_joined;
    public int earn_time;
}

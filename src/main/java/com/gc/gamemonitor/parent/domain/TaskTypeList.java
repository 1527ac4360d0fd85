/*
 * Holds one page of task types along with the previous and next page links and the count. Each
 * TaskTypeInfo has an id, name and avatar.
 */
package com.gc.gamemonitor.parent.domain;

import java.util.ArrayList;

public class TaskTypeList {
    public String previous;
    public String next;
    public int count;
    public ArrayList<TaskTypeInfo> results;
    public class TaskTypeInfo {
        public long id;
        public String name;
        public String avatar;
    }
}

/*
 * Holds one page of advice entries together with the previous and next page links and the total
 * count. Each AdviceInfo carries the comment, reply, id and creation time.
 */
package com.gc.gamemonitor.parent.domain;

import java.util.ArrayList;

public class CommonAdviceList {

    public String previous;
    public String next;
    public int count;
    public ArrayList<AdviceInfo> results;

    public class AdviceInfo {
        public String comment;
        public String reply;
        public long id;
        public String created_time;
    }
}

/*
 * Holds a created time shop item's id, tag, name, cost and creator.
 */
package com.gc.gamemonitor.parent.domain;

public class CreateTimeShopResult {

    public long tag;
    public long id;
    public String name;
    public int cost;
    public long creator;
}

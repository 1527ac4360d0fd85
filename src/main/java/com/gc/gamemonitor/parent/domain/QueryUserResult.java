/*
 * Holds a queried user's roleId, parentAdmin and userName.
 */
package com.gc.gamemonitor.parent.domain;

public class QueryUserResult {

    public long roleId;
    public String parentAdmin;
    public String userName;
}

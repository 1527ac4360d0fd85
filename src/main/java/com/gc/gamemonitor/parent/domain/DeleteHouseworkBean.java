/*
 * Carries only the id of the housework entry to delete.
 */
package com.gc.gamemonitor.parent.domain;

public class DeleteHouseworkBean {

    public long id;
}

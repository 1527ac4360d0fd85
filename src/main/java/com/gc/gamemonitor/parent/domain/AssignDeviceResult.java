/*
 * Holds the id, userId and public flag returned after assigning a device.
 */
package com.gc.gamemonitor.parent.domain;

public class AssignDeviceResult {

    public long id;
    public long userId;
    public boolean isPublic;
}

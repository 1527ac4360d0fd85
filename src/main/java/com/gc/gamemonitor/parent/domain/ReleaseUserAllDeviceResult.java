/*
 * Holds only the is_pass flag after releasing all of a user's devices.
 */
package com.gc.gamemonitor.parent.domain;

public class ReleaseUserAllDeviceResult {
    public boolean is_pass;
}

/*
 * Holds only the device's is_pass flag after setting device pass.
 */
package com.gc.gamemonitor.parent.domain;

public class SetDevicePassResult {

    public boolean is_pass;
}

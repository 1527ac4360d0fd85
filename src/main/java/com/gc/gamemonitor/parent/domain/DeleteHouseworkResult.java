/*
 * Holds the detail message returned after deleting housework.
 */
package com.gc.gamemonitor.parent.domain;

public class DeleteHouseworkResult {
    public String detail;
}

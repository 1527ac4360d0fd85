/*
 * Empty result type with no fields for a time slot update reply.
 */
package com.gc.gamemonitor.parent.domain;

public class UpdateTimeslotResult {
}

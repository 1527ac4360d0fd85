/*
 * Holds the JPush message permission name as a string constant.
 */
package com.gc.gamemonitor.parent;

public final class Manifest {

	public static final class permission {
		public static final String JPUSH_MESSAGE = "com.gc.gamemonitor.parent.permission.JPUSH_MESSAGE";

	}

}

package com.dravenix.airhockey;

/**
 * Permissions and Features.
 */
public final class Manifest {
	/**
	 * The string must match the permission declared in the manifest, since it is built from the
	 * package name.
	 */
	public static final class permission {
/**
 * Permission used for GCM
 */
		public static final String C2D_MESSAGE ="com.dravenix.airhockey.permission.C2D_MESSAGE";
	}
}

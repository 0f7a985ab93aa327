package com.stericson.RootTools;

/**
 * Stand-in for RootTools (3.x API), which is not served: it reports no root access, so callers
 * take their non-root path (the system installer and uninstaller).
 */
public final class RootTools {

	private RootTools() {
	}

	public static boolean isRootAvailable() {
		return false;
	}

	public static boolean isAccessGiven() {
		return false;
	}
}

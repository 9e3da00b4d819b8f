/*
 * Stand-in for the desugar runtime's ThrowableExtension, a class the Android desugarer injects into
 * builds (served by no registry). Only printStackTrace is called.
 */
package com.google.devtools.build.android.desugar.runtime;

public final class ThrowableExtension {
	private ThrowableExtension() {
	}

	public static void printStackTrace(Throwable throwable) {
		throwable.printStackTrace();
	}
}

package com.renvanex.tenddata;

/**
 * Reports an uncaught exception (when asked to), then hands it on to the handler that was there
 * before.
 */
final class CrashHandler implements Thread.UncaughtExceptionHandler {

	/**
	 * Capture the previous handler before this object becomes the default. Otherwise it would pass
	 * crashes to itself.
	 */
	private final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		if (TCAgent.reportUncaughtExceptions) {
			TCAgent.reportCrash(ex);
		}
		if (previous != null) {
			previous.uncaughtException(thread, ex);
		}
	}
}

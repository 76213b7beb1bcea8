package de.telnevio;

/**
 * Small helpers used across the application.
 */
public class Tools {

	/**
	 * Sleeps the given time. An interrupt ends the sleep and leaves the thread's interrupt flag set.
	 * @param ms milliseconds to sleep
	 */
	public static void sleep(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}
}

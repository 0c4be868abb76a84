/*
 * Logging entry points whose bodies do nothing, so calls have no visible effect, except that
 * logMessage calls equals on message and throws NullPointerException when it is null.
 */
package com.zenlafen.guards.tools;

public class DebugLog {
	public static void logMessage(Class<?> objclass, String message) {
		if(message.equals("map")) {

		}
	}

	public static void logEvent(Class<?> objclass, String message) {
	}

	public static void logKeyValue(String key, String value) {
	}

	public static void logKeyInt(String key, int number) {
	}

	public static void logPair(String key, String value) {
	}

	public static void logNamed(String name, String object) {
	}
}

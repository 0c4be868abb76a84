/*
 * Callback that reports a path string and an int index to its implementer.
 */
package com.zenlafen.guards.tools;

public interface ValueListener {
	void notify(String path, int index);
}

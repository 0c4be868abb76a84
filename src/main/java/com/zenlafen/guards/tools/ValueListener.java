package com.zenlafen.guards.tools;

public interface ValueListener {
	void notify(String key, int value);
}

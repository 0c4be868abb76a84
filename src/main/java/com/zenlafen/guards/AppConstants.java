/*
 * Empty final class with no members, declared in the app's root package.
 */
package com.zenlafen.guards;

public final class AppConstants {}

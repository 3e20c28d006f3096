/*
 * The values form load, expansion and save groups, each with a running state, its outcomes and its
 * failures.
 */
package com.dorsavex.sholawatnissasabyan;

/**
 * The states a PlaylistManager request goes through; the manager persists the latest by name.
 */
public enum PlaylistStatus {
	UNKNOWN,
	LOADING,
	FRESH,
	STALE,
	NOT_FOUND,
	ERROR_LOADING,
	CANCELLED_LOADING,
	EXPANDING,
	EXPANDED,
	ERROR_EXPANDING,
	CANCELLED_EXPANDING,
	SAVING,
	SAVED,
	ERROR_SAVING
}

/*
 * Cancelling is one-way, because the interface gives no way to reset it.
 */
package com.dorsavex.sholawatnissasabyan;

/**
 * Passed to a long load or save, which looks at it as it goes and stops once it is cancelled.
 */
interface CancelSignal {
	void cancel();

	boolean isCancelled();
}

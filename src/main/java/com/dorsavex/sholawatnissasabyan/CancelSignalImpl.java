/*
 * A one-way flag, volatile so that a cancel on one thread reaches a worker polling on another.
 */
package com.dorsavex.sholawatnissasabyan;

final class CancelSignalImpl implements CancelSignal {
	private volatile boolean cancelled;

	@Override
	public void cancel() {
		this.cancelled = true;
	}

	@Override
	public boolean isCancelled() {
		return this.cancelled;
	}
}

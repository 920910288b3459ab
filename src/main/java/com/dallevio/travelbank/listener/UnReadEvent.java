/*
 * Immutable EventBus payload carrying how many new unread messages arrived.
 */
package com.dallevio.travelbank.listener;

public class UnReadEvent {
	private int count;

	public UnReadEvent(int count) {
		this.count = count;
	}

	public int getCount() {
		return count;
	}
}

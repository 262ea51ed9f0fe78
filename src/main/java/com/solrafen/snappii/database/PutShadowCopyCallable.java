/*
 * Wraps one batchPutShadowRow call on the given implementation, rows and index as a BatchCallable.
 */
package com.solrafen.snappii.database;

import com.solrafen.snappii.database.orm.BatchCallable;

import java.util.List;

public final class PutShadowCopyCallable implements BatchCallable {
	public final LocalImplementation implementation;
	public final List rows;
	public final int index;

	public PutShadowCopyCallable(LocalImplementation implementation, List rows, int index) {
		this.implementation = implementation;
		this.rows = rows;
		this.index = index;
	}

	@Override
	public final Object call() {
		implementation.batchPutShadowRow(rows, index);
		// The call yields no value; null fills the Object return type.
		return null;
	}
}

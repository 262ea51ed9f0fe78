package com.solrafen.snappii.database.orm;

/**
 * One task of a batch of writes.
 */
public interface BatchCallable {
    /**
     * Unlike Callable, it declares no checked exception.
     */
    Object call();
}

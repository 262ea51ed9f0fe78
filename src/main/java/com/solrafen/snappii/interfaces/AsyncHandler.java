/*
 * Receives the outcome of an asynchronous call: the typed result, or the exception.
 */
package com.solrafen.snappii.interfaces;

public interface AsyncHandler<T> {

    void onSuccess(T result);

    void onError(Exception e);
}

/*
 * Abstract base for check managers, leaving subclasses to define an item hash code.
 */
package com.solrafen.snappii.ui.view.advanced.list.presenter;

public abstract class AbstractCheckManager<T> implements CheckManager<T> {

	protected AbstractCheckManager(){}

	public abstract int getItemHashCode(T item);

}

/*
 * Callback that takes a single value of type T and returns nothing.
 */
package com.JalreVex.Android;

interface KodFunction<T> {
	void apply(T value);
}

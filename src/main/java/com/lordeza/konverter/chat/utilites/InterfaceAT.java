/*
 * Callback contract through which a caller receives a result as an untyped Object.
 */
package com.lordeza.konverter.chat.utilites;

public interface InterfaceAT {
	public abstract void returnResult(Object result);
}

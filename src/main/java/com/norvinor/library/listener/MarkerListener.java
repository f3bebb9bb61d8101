/*
 * Declares no methods, so it only marks the types that implement it.
 */
package com.norvinor.library.listener;

public interface MarkerListener {
}

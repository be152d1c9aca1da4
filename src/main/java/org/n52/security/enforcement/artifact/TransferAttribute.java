/*
 * Transferable.getAttribute calls equals on getName, so names must be non-null.
 */
package org.n52.security.enforcement.artifact;

/**
 * A named value that travels with a Transferable.
 */
public interface TransferAttribute {

	public String getName();

	public Object getValue();
}

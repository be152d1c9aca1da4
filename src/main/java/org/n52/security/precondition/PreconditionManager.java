/*
 * Works through a copy of the given list in order: getNextPrecondition returns the first pending
 * entry or null, and setProcessed removes the first entry equal to its argument and ignores
 * unknown ones, so a duplicated precondition needs one call per copy.
 */
package org.n52.security.precondition;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the preconditions (e.g. authentication methods) a user has still to meet.
 */
public class PreconditionManager {

	private List m_unprocessed;

	public PreconditionManager(List preconditions) {
		m_unprocessed = new ArrayList(preconditions);
	}

	public boolean hasUnprocessedPreconditions() {
		return !m_unprocessed.isEmpty();
	}

	public Object getNextPrecondition() {
		return m_unprocessed.isEmpty() ? null : m_unprocessed.get(0);
	}

	public void setProcessed(Object precondition) {
		m_unprocessed.remove(precondition);
	}
}

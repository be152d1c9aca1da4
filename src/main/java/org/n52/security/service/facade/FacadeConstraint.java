/*
 * Throwing from check stops forwarding before the WSS is contacted.
 */
package org.n52.security.service.facade;

/**
 * A rule that each request to a facade must meet.
 */
public interface FacadeConstraint {

	public void check(FacadeRequest request) throws FacadeConstraintViolationException;
}

/*
 * Stand-in for ZK Spring's org.zkoss.spring.jpa.EntityNotFoundException (not served by any registry):
 * thrown by BasicDAO.find(Class, id) when no entity has that id.
 */
package org.zkoss.spring.jpa;

public class EntityNotFoundException extends RuntimeException {
	private static final long serialVersionUID = 1L;

	public EntityNotFoundException(String message) {
		super(message);
	}
}

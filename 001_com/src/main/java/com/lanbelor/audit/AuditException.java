package com.lanbelor.audit;

/**
 * Thrown when an audit message cannot be built or converted to XML.
 */
public class AuditException extends Exception {

	private static final long serialVersionUID = 1L;

	public AuditException(Throwable cause) {
		super(cause);
	}
}

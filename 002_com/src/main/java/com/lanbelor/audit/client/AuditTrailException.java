package com.lanbelor.audit.client;

/**
 * Exception extension for sending the audit trail in asynchronous mode
 * Used to catch the exception in the exception handler
 */
public class AuditTrailException extends Exception {

	
	/**
	 * A fixed serialVersionUID keeps the serialized form compatible as long as the fields do not
	 * change.
	 */
	private static final long serialVersionUID = -3916869601405323871L;

	/**
	 * Instantiates a new audit trail exception.
	 */
	public AuditTrailException() {
    }

    /**
     * Instantiates a new audit trail exception.
     *
     * @param msg the msg
     */
	public AuditTrailException(String msg) {
        super(msg);
    }

    /**
     * Instantiates a new audit trail exception.
     *
     * @param cause the cause
     */
    public AuditTrailException(Throwable cause) {
        super(cause);
    }
    
    /**
     * Instantiates a new audit trail exception.
     *
     * @param msg the msg
     * @param cause the cause
     */
    public AuditTrailException(String msg, Throwable cause) {
        super(msg, cause);
    }
    
}

package com.lanbelor.audit.client.conc;

import com.lanbelor.audit.client.AuditTrailException;

/**
 * Interface to be implemented in order to handle exceptions in the audit trail client
 */
public interface AuditExceptionHandler {
	
	/**
	 * Method that will handle the exception catched in the disruptor
	 *
	 * @param ex the ex
	 */
	void handleException(Throwable ex);
		
	/**
	 * Method to set the exception needed in some transport implementations
	 *
	 * @param ex the ex
	 * @throws AuditTrailException 
	 */
	void setException(Exception ex) throws AuditTrailException;
}

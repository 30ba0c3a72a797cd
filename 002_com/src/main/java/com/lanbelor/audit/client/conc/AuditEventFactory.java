package com.lanbelor.audit.client.conc;

import com.lmax.disruptor.EventFactory;

/**
 * The Class AuditEventFactory.
 * 
 * Implements the event factory to be used to create the mutable event exchanged in the ring buffer 
 */
public class AuditEventFactory implements EventFactory<AuditEvent> {
	
	/* (non-Javadoc)
	 * @see com.lmax.disruptor.EventFactory#newInstance()
	 * @return the AuditEvent instance
	 */
	public final AuditEvent newInstance() {
		// Called by the Disruptor to preallocate each ring slot once; slots are reused, never
		// recreated.
		return new AuditEvent();
	}
}

package com.lanbelor.audit.client.conc;

import com.lanbelor.audit.client.configuration.ConfigurationInterface;
import com.lanbelor.audit.client.sender.SyslogTransportInterface;

import org.w3c.dom.Document;

/**
 * The Class AuditEvent.
 * 
 */
public class AuditEvent {
	
	/** Where to store the audit. */ 
	private Document audit;
	
	/** The Transport. */
	private SyslogTransportInterface transport;
	
	/** The configuration. */
	private ConfigurationInterface configuration;

	/**
	 * May be null, in which case the consumer discards send failures.
	 */
	private AuditExceptionHandler excHandler;
	
	/**
	 * Clear.
	 */
	public void clear() {
        // Called by the consumer after each event so the reused slot holds nothing until the
        // producer fills it again.
        this.audit = null;
        this.transport = null;
        this.configuration = null;
        this.excHandler = null;
    }
	
	/**
	 * Sets the the audit value.
	 *
	 * @param audit the new value
	 * @param transport the transport
	 * @param conf the configuration to be used
	 * @param excHandler the exception handler
	 */
	public final void set(Document audit, SyslogTransportInterface transport, ConfigurationInterface conf, AuditExceptionHandler excHandler) {
		// Called by the producer between next() and publish(); publish() makes these writes
		// visible to the consumer.
		this.audit = audit;
		this.transport = transport;
		this.configuration = conf;
		this.excHandler = excHandler;
	}
	
	/**
	 * Gets the audit as document.
	 *
	 * @return the the audit as document
	 */
	public final Document get(){
		return this.audit;
	}
	
	/**
	 * Gets the transport.
	 *
	 * @return the transport
	 */
	public final SyslogTransportInterface getTransport(){
		return this.transport;
	}
	
	/**
	 * Gets the the configuration.
	 *
	 * @return the configuration
	 */
	public final ConfigurationInterface getConfiguration(){
		return this.configuration;
	}
	
	
	/**
	 * Gets the the audit exception handler.
	 *
	 * @return the exception handler
	 */
	public final AuditExceptionHandler getAuditExceptionHandler(){
		return this.excHandler;
	}
}

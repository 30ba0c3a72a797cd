package com.lanbelor.audit.client.conc;

import com.lmax.disruptor.RingBuffer;
import com.lanbelor.audit.client.configuration.ConfigurationInterface;
import com.lanbelor.audit.client.sender.SyslogTransportInterface;

import org.w3c.dom.Document;

/**
 * The Class AuditEventProducer publishes events in the disruptor.
 */
public class AuditEventProducer {
		
	/** The ring buffer. */
	private final RingBuffer<AuditEvent> ringBuffer;
	
	/**
	 * Instantiates a new audit event producer.
	 *
	 * @param ringbuffer the ringbuffer
	 */
	public AuditEventProducer(RingBuffer<AuditEvent> ringbuffer) {
	       ringBuffer = ringbuffer;
   }

	/**
	 * On data.
	 * 
	 * @param audit the audit to be enqueued
	 * @param transport the user defined transport
	 * @param conf the configuration to be used
	 * @param exc the user defined exception handler
	 */
	public final void onData(Document audit, SyslogTransportInterface transport, ConfigurationInterface conf, AuditExceptionHandler exc)
   {
       // Waits while the ring is full, i.e. until the consumer frees a slot.
       long sequence = ringBuffer.next();  // Grab the next sequence
       try
       {
           AuditEvent event = ringBuffer.get(sequence); // Get the entry in the Disruptor
           event.set(audit, transport, conf, exc);  // Fill with data
       }
       finally
       {
           // Published in finally so a claimed sequence is never left unpublished, which would
           // stall the consumer and all later producers.
           ringBuffer.publish(sequence);
       }
   }
}

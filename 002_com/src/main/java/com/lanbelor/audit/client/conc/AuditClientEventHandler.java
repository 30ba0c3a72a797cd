package com.lanbelor.audit.client.conc;

import com.lmax.disruptor.EventHandler;
import com.lanbelor.audit.client.AuditClientUtils;
import com.lanbelor.audit.client.AuditTrailException;
import com.lanbelor.audit.client.configuration.ConfigurationInterface;
import com.lanbelor.audit.client.sender.SyslogSender;
import com.lanbelor.audit.client.sender.SyslogTransportInterface;

import java.io.IOException;
import java.util.Iterator;
import java.util.concurrent.ArrayBlockingQueue;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Document;

/**
 * The Class AuditClientEventHandler handles the event received from the ring buffer.
 */
public class AuditClientEventHandler implements EventHandler<AuditEvent> {

	/** The Constant QUEUE_LEN. */
	private static final int QUEUELEN = 65536;
	
	/** The queue containing the audit records to be sent. */
	private ArrayBlockingQueue<Document> abq = new ArrayBlockingQueue<Document>(QUEUELEN);
	/** The counter of the num of events handled by this class. */
	private int counter;

	
	/** The Constant L. */
	private static final Logger L = LoggerFactory.getLogger(AuditClientEventHandler.class);

	/** Log message for sent records. */
	private static final int NOTIFY_PROGRESS_THRESHOLD = 50;
	
	/**
	 * Instantiates a new audit client event handler.
	 */
	public AuditClientEventHandler() {
		L.debug("Starting a new " + AuditClientEventHandler.class);
	}
	
	/* (non-Javadoc)
	 * @see com.lmax.disruptor.EventHandler#onEvent(java.lang.Object, long, boolean)
	 */
	public final void onEvent(AuditEvent event,
			long sequence, 
			boolean endOfBatch) throws Exception {
		// Events that are not the last of a batch are only buffered; put() blocks if the queue is
		// full.
		if (!endOfBatch) {
			L.debug("Not end of the batch, data available, adding on the queue. Seq: " + sequence);
			abq.put(event.get());
		} else if (endOfBatch || abq.remainingCapacity() < 2) {
			L.debug("No more data available, enqueueing and sending. Seq: " + sequence + " buffer remaining capacity is: " + abq.remainingCapacity());
			abq.put(event.get());
			try {
				// The transport and configuration of the last event are used for every queued
				// document.
				sendAll(event.getTransport(), event.getConfiguration());
			} catch (Exception e) {
				if (event.getAuditExceptionHandler() != null) {
					event.getAuditExceptionHandler().setException(e);
				}
			}
		}
		// Releases the slot's references so the ring does not keep documents alive until the slot
		// is reused.
		event.clear();
	}
	
	/**
	 * Send all.
	 *
	 * @param syslogTransport the syslog transport to send to
	 * @param conf the client configuration to be used
	 * @throws IOException Signals that an I/O exception has occurred.
	 * @throws AuditTrailException 
	 */
	private void sendAll(SyslogTransportInterface syslogTransport, ConfigurationInterface conf) throws IOException, AuditTrailException {
		// The ArrayBlockingQueue iterator is weakly consistent, so removing while iterating is
		// allowed; only this consumer thread touches the queue.
		Iterator<Document> queueIterator = this.abq.iterator();

		int i=0;
		
		L.debug("Sending all data to configured repository: " + conf.getHost() + ":" + conf.getClientprotocol());
		// All documents are appended to a single sender and sent together.
		SyslogSender sender = new SyslogSender(syslogTransport, conf);
		while (queueIterator.hasNext()) {
			Document auditAsDocument = null;
				auditAsDocument = queueIterator.next();
				
				String auditAsString = AuditClientUtils.fromXMLtoString(auditAsDocument);
				sender.appendMessage(auditAsString);
				i++;
				this.abq.remove(auditAsDocument);
		}
		sender.send();
		L.debug("Sent: " + i + " audits");
					
	}
}

package com.lanbelor.audit.client;

import com.lmax.disruptor.RingBuffer;
import com.lmax.disruptor.SleepingWaitStrategy;
import com.lmax.disruptor.dsl.Disruptor;
import com.lmax.disruptor.dsl.ProducerType;
import com.lanbelor.audit.client.conc.AuditClientEventHandler;
import com.lanbelor.audit.client.conc.AuditEvent;
import com.lanbelor.audit.client.conc.AuditEventFactory;
import com.lanbelor.audit.client.conc.AuditEventProducer;
import com.lanbelor.audit.client.conc.AuditExceptionHandler;
import com.lanbelor.audit.client.configuration.ConfigurationInterface;
import com.lanbelor.audit.client.sender.SyslogSender;
import com.lanbelor.audit.client.sender.SyslogTransportInterface;
import com.lanbelor.audit.client.sender.TCPTransport;
import com.lanbelor.audit.client.sender.UDPTransport;

import java.io.IOException;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadPoolExecutor;

import org.apache.commons.lang3.concurrent.BasicThreadFactory;
import org.apache.log4j.Logger;
import org.w3c.dom.Document;

/**
 * The Class AuditTrail is a singleton which sends the Audit Records through the disruptor pattern
 * 
 */
public final class AuditTrail {

	/** The Constant DEFAULT_QUEUE_PORT. */
	private static final int DEFAULT_QUEUE_PORT = 5445;

	/** The Constant DEFAULT_QUEUE_HOST. */
	protected static final String DEFAULT_QUEUE_HOST = "localhost";

	/** The instance. */
	private static volatile AuditTrail instance = null;

	/** The producer. */
	private AuditEventProducer producer;

	/** The Constant QUEUE_SIZE. */
	// Specify the size of the ring buffer, must be power of 2.
	private static final int QUEUE_SIZE = 65536;

	/** The Constant QUEUE_NAME. */
	private static final String QUEUE_NAME = "/queue/auditClientConfigurationQueue";

	/** The Constant L. */
	private static final Logger L = Logger.getLogger(AuditTrail.class);
	
	/**
	 * Instantiates a new audit trail.
	 */
	private AuditTrail() {

		L.debug("Starting the audit trail instance");
		
		// A cached pool is a ThreadPoolExecutor, which is why the cast works; its threads are
		// created lazily, so the factory set below applies to all of them.
		Executor executor = Executors.newCachedThreadPool();
		ThreadPoolExecutor tpe = ((ThreadPoolExecutor)executor);
		
		// Daemon threads keep the consumer from holding the JVM open at shutdown.
		BasicThreadFactory bTfactory = new BasicThreadFactory.Builder()
				.namingPattern("audit-client-%d").daemon(true).build();
		tpe.setThreadFactory(bTfactory);
		// A rejected task runs on the submitting thread instead of failing.
		tpe.setRejectedExecutionHandler(new ThreadPoolExecutor.CallerRunsPolicy());
		// The factory for the event
		AuditEventFactory factory = new AuditEventFactory();

		// The Disruptor needs a power of two here; 65536 is 2^16.
		int ringBufferSize = QUEUE_SIZE;

		L.debug("Starting a disruptor with the following parameters. Factory: " + factory.getClass().getName()  + " ringBufferSize " + ringBufferSize);

		// Construct the Disruptor
		Disruptor<AuditEvent> disruptor = new Disruptor<AuditEvent>(factory, ringBufferSize, executor, ProducerType.MULTI, new SleepingWaitStrategy());
		// Connect the handler
		disruptor.handleEventsWith(new AuditClientEventHandler());
		// Start the Disruptor, starts all threads running
		disruptor.start();

		// Get the ring buffer from the Disruptor to be used for publishing.
		RingBuffer<AuditEvent> ringBuffer = disruptor.getRingBuffer();

		// Assigned only after start(), so every published event reaches a running consumer.
		producer = new AuditEventProducer(ringBuffer);

	}

	/**
	 * Send to user defined syslog transport using configuration and exception handling
	 * 
	 * @param audit the audit to sent
	 * @param transport the transport through which configuration to send
	 * @param conf the conf configuration to be used
	 * @param handler the handler exception handler
	 * @throws IOException Signals that an I/O exception has occurred.
	 * @throws AuditTrailException 
	 */
	public void send(Document audit, SyslogTransportInterface transport, ConfigurationInterface conf, AuditExceptionHandler handler) throws IOException, AuditTrailException {
		// On the disruptor path this returns at once; failures reach only the handler's
		// setException, and isIsthrowexception is not checked.
		if (conf.isUseDisruptor()) {
			L.debug("Sending an audit trail with the disruptor");
			producer.onData(audit, transport, conf, handler);
		} else {
			L.debug("Sending an audit trail without the disruptor");
			// Synchronous path: one sender and one message per call, and the exception handler is
			// not used.
			SyslogSender sender = new SyslogSender(transport, conf);
			sender.appendMessage(audit.getDocumentElement());
			try {
				sender.send();
			} 
			catch (AuditTrailException e) {
				// When the flag is false, send failures are swallowed here.
				if (conf.isIsthrowexception()) {
					throw e;
				}
			}
			catch (IOException e) {
				if (conf.isIsthrowexception()) {
					throw e;
				}
			}
		}
	}

	/**
	 * Send to udp/tcp transport using configuration and exception handling
	 * 
	 * @param audit the audit to sent
	 * @param conf the conf configuration to be used
	 * @param handler the handler exception handler
	 * @throws IOException Signals that an I/O exception has occurred.
	 * @throws AuditTrailException 
	 */
	public void send(Document audit, ConfigurationInterface conf, AuditExceptionHandler handler) throws IOException, AuditTrailException {
		
		SyslogTransportInterface transport = null;

		// TLS selects TCP, otherwise UDP; a new transport is built on each call.
		if (conf.isTcpOverTls()) {
			transport = new TCPTransport();
		} else {
			transport = new UDPTransport();
		}
		send(audit, transport, conf, handler);
	}

	/**
	 * Method to send to udp or tcp transport using configuration
	 * 
	 * @param audit the audit to sent
	 * @param conf the conf configuration to be used
	 * @throws IOException Signals that an I/O exception has occurred.
	 * @throws AuditTrailException 
	 */
	public void send(Document audit, ConfigurationInterface conf) throws IOException, AuditTrailException {

		SyslogTransportInterface transport = null;

		if (conf.isTcpOverTls()) {
			transport = new TCPTransport();
		} else {
			transport = new UDPTransport();
		}

		// With no handler, failures on the disruptor path are dropped silently.
		send(audit, transport, conf, null);
	}
	
	/**
	 * Send to the user defined custom transport using configuration
	 * 
	 * @param audit the audit to sent
	 * @param transport the transport through which configuration to send
	 * @param conf the conf configuration to be used
	 * @throws IOException Signals that an I/O exception has occurred.
	 * @throws AuditTrailException 
	 */
	public void send(Document audit, SyslogTransportInterface transport, ConfigurationInterface conf) throws IOException, AuditTrailException {
		send(audit, transport, conf, null);
	}

	/**
	 * Gets the single instance of AuditTrail.
	 * 
	 * @return single instance of AuditTrail
	 */
	public static AuditTrail getInstance() {
		// Double-checked locking: the volatile field makes sure other threads only see a fully
		// built instance, so only one disruptor and thread pool is ever started.
		if (instance == null) {
			synchronized (AuditTrail.class) {
				if (instance == null) {
					instance = new AuditTrail();
				}
			}
		}
		return instance;
	}
}

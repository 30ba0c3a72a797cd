package com.lanbelor.audit.client.sender;

import com.lanbelor.audit.client.AuditClientUtils;
import com.lanbelor.audit.client.AuditTrailException;
import com.lanbelor.audit.client.configuration.ConfigurationInterface;
import com.lanbelor.xml.writer.XmlSerializer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;

import org.apache.log4j.Logger;
import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.w3c.dom.Element;

/**
 * This class is responsible to send a syslog message, both over UDP and TLS.
 * <p>The following is an example of audit trail generation:
 * <pre>
 * 	// create SyslogSender instance and send audit trail
 * 	SyslogSender syslog = new SyslogSender(new UDPTransport(), conf);
 * 	syslog.setPriority(0);		
 * 	syslog.appendMessage(message);
 * 	syslog.send();
 * </pre>
 * 
 * Cleartext/UDP simple example:
 * <pre>
 * 	syslog.setPriority(0);
 *	syslog.setProcessID("AUDIT-PROCESS");
 *	syslog.setMessageID(message.getHeader().getTypeCode().getCode());
 *	message.getHeader().getTypeCode().setCode("CODE");
 *	syslog.setApplicationName(message.getEventClass());
 *	syslog.appendMessage(message.getCompletedAudit());
 *	syslog.send();
 * </pre>
 * 
 * Cleartext/UDP with syslog header date:
 * <pre>
 * syslog.setHeaderDateTime(message.getHeader().getEventDateTime());
 * </pre>
 * 
 *
 */
public class SyslogSender {

	/**
	 * Logger instance.
	 */
	private Logger logger;
	
	/**
	 * The hostname of the machine.
	 */
	private static String hostname;
	
	/**
	 * The list containing all the messages.
	 */
	private LinkedList<byte[]> messageList;
	
	/**
	 * The priority of the syslog message.
	 */
	private int priority;
	
	/**
	 * The application name of the process sending the message.
	 */
	private byte[] appname;
	
	/**
	 * The message id.
	 */
	private byte[] msgid;
	
	/**
	 * The process id.
	 */
	private byte[] procid;
	
	/**
	 * The version of the message.
	 */
	private static final int VERSION = 1;
	/**
	 * NILVALUE.
	 */
	private static final int NILVALUE = 45;
	
	/**
	 * SPACE byte.
	 */
	private static final int SPACE = 32;
	
	/**
	 * The length of the BOM.
	 */
	private static final int BOMLENGTH = 3;
	
	/**
	 * The default severity.
	 */
	private static final int DEFAULT_SEVERITY = 5;
	
	/**
	 * The default facility.
	 */
	private static final int DEFAULT_FACILITY = 10;
	
	/**
	 * The multiplier to calculate priorities. 
	 */
	private static final int MULTIPLIER = 8;
	
	/** 
	 * The start priority symbol.
	 */
	private static final int LESS_THAN = 0x3c;
	
	/** 
	 * The end priority symbol.
	 */
	private static final int GREATER_THAN = 0x3e;
	
	/**
	 * The BOM first char.
	 */
	private static final int BOM_FIRST_CHAR = 239;
	/**
	 * The BOM second char.
	 */
	private static final int BOM_SECOND_CHAR = 187;
	/**
	 * The BOM third char.
	 */
	private static final int BOM_THIRD_CHAR = 191;
	
	/**
	 * The transport interface TCP (or TLS) or UDP 
	 */
	private SyslogTransportInterface transport;
	
	/**
	 * The date used in the syslog header; if null, the current date is used.
	 */
	private DateTime auditDate;

	/**
	 * The configuration of the whole audit.
	 */
	private ConfigurationInterface configuration;
	
	static {
		// The hostname is resolved once per class load and shared by every instance. A lookup
		// failure here surfaces as ExceptionInInitializerError on first use of the class.
		try {
			hostname = InetAddress.getLocalHost().getHostName();
		} catch (UnknownHostException e) {
			throw new IllegalStateException(e);
		}
	}
	
	/**
	 * Create a new SyslogSender, passing a valid and instantiated 
	 * TransportInterface implementation 
	 * 
	 * @param transportInterface The transport interface.
	 * @param conf The configuration.
	 * @throws IllegalArgumentException Throws this exception if no transport interface is being passed.
	 */
	public SyslogSender(SyslogTransportInterface transportInterface, 
			ConfigurationInterface conf) {
		
		this.logger = Logger.getLogger(SyslogSender.class);
		this.messageList = new LinkedList<byte[]>();
		
		// The logger and list are created before this check. The configuration is not checked, but
		// appendMessage and send dereference it, so it must not be null.
		if (transportInterface == null) {
			throw new IllegalArgumentException("No transport interface has been passed");
		}
		transport = transportInterface;
		
		this.configuration = conf;
	}
	
	/**
	 * Append the message to the audit, converting it into a string.
	 * 
	 * @param message The message to send.
	 */
	public final void appendMessage(Element message) {
		XmlSerializer serializer = new XmlSerializer();
		// Only the passed element is serialized, in UTF-8, not the rest of its owner document.
		ByteArrayOutputStream os = new ByteArrayOutputStream();
		try {
			serializer.serialize(message, os);
			appendMessage(os.toString("UTF-8"));
		} catch (IOException e) {
			throw new IllegalStateException("Unable to serialize the element", e);
		}
		}
	
	/**
	 * 
	 * Append a message to send. The message is a string representation of the syslog
	 * message; it is stored as UTF-8 prefixed with the BOM.
	 * 
	 * @param message The string message to send.
	 * @throws IllegalArgumentException If the parameter passed is null.
	 */
	public final void appendMessage(final String message) {
		// Null is rejected before XML validation, which runs only when the configuration enables
		// it.
		if (message == null) {
			throw new IllegalArgumentException("Null message passed");
		}
		
		// check for valid XML if configuration is set
		if (configuration.isValidate() && !AuditClientUtils.checkForValidXML(message)) {
			throw new IllegalArgumentException("The message passed is not a valid xml");
		}
		
		try {
			// The array size is the UTF-8 byte length plus the 3-byte BOM. For example, "é"
			// encodes to 2 bytes, so the array holds 5.
			byte[] messageUTF8 = new byte[message.getBytes("UTF-8").length + BOMLENGTH];
			// insert the bom
			messageUTF8[0] = (byte)BOM_FIRST_CHAR;
			messageUTF8[1] = (byte)BOM_SECOND_CHAR;
			messageUTF8[2] = (byte)BOM_THIRD_CHAR;
			// set the message
			byte[] temp =  message.getBytes("UTF-8");
			// This copies the UTF-8 bytes after the BOM, shifting every index by BOMLENGTH.
			for (int i = BOMLENGTH; i < messageUTF8.length; i++) {
				messageUTF8[i] = temp[i-BOMLENGTH];
			}
			// This debug text decodes with the platform charset, so the BOM and non-ASCII
			// characters may print differently from what is sent.
			logger.debug("Set message (UNICODE): " + new String(messageUTF8));
			messageList.add(messageUTF8);
			
		} catch (UnsupportedEncodingException e) {
			logger.error(e.getMessage(), e);
			// Every Java platform must support UTF-8, so this branch is not expected to run.
			throw new IllegalStateException("No encoding found: " + e.getMessage());
		}
	}
	
	/**
	 * Compose the message being sent. This is the last method to call to send the message.
	 * 
	 * <pre>
	 * SYSLOG-MSG = HEADER SP SD SP MSG
	 * 
	 * 
	 * HEADER = PRI VERSION SP TIMESTAMP SP HOSTNAME 
	 *              SP APP-NAME SP PROCID SP MSGID
	 * PRI = "&lt;" PRIVAL "&gt;"
	 * PRIVAL = 1*3DIGIT ; range 0 .. 191
	 * VERSION = NONZERO-DIGIT 0*2DIGIT
	 * HOSTNAME = NILVALUE / 1*255PRINTUSASCII
	 * 
	 * APP-NAME = NILVALUE / 1*48PRINTUSASCII
	 * PROCID = NILVALUE / 1*128PRINTUSASCII
	 * MSGID = NILVALUE / 1*32PRINTUSASCII
	 * 
	 * TIMESTAMP = NILVALUE / FULL-DATE "T" FULL-TIME
	 * FULL-DATE = DATE-FULLYEAR "-" DATE-MONTH "-" DATE-MDAY
	 * DATE-FULLYEAR = 4DIGIT
	 * DATE-MONTH = 2DIGIT ; 01-12
	 * DATE-MDAY = 2DIGIT ; 01-28, 01-29, 01-30, 01-31 based on
	 *                                   ; month/year
	 * FULL-TIME = PARTIAL-TIME TIME-OFFSET
	 * PARTIAL-TIME = TIME-HOUR ":" TIME-MINUTE ":"
	 *                              TIME-SECOND [TIME-SECFRAC]
	 * TIME-HOUR = 2DIGIT ; 00-23
	 * TIME-MINUTE = 2DIGIT ; 00-59
	 * TIME-SECOND = 2DIGIT ; 00-59
	 * TIME-SECFRAC = "." 1*6DIGIT
	 * TIME-OFFSET = "Z" / TIME-NUMOFFSET
	 * TIME-NUMOFFSET = ("+" / "-") TIME-HOUR ":" TIME-MINUTE
	 * 
	 * SD = NILVALUE / 1*SD-ELEMENT
	 * SD-ELEMENT = "[" SD-ID *(SP SD-PARAM) "]"
	 * SD-PARAM = PARAM-NAME "=" %d34 PARAM-VALUE %d34
	 * SD-ID = SD-NAME
	 * PARAM-NAME = SD-NAME
	 * PARAM-VALUE = UTF-8-STRING ; characters '"', '\' and
	 *                            ; ']' MUST be escaped.
	 * SD-NAME = 1*32PRINTUSASCII
	 * ; except '=', SP, ']', %d34 (")
	 * </pre>
	 * Each message is framed with its octet length and handed over to the
	 * configured transport.
	 * 
	 * @throws AuditTrailException If a connection error occurs or some data is not set.
	 * @throws IOException If an I/O exception occurs.
	 */
	public final void send() throws IOException, AuditTrailException {
		
		// Messages are framed one by one in append order. Each AuditInfo carries only its own
		// frame because the buffer is reset after each message.
		Iterator<byte[]> it = messageList.iterator();
		
		ByteArrayOutputStream baosTls = new ByteArrayOutputStream();
		
		ArrayList<AuditInfo> li = new ArrayList<AuditInfo>(messageList.size());
		
		while (it.hasNext()) {
			byte[]  myMessage = it.next();
			// Each frame is "<octet count> <payload>". For example, a 120-byte payload is preceded
			// by the ASCII bytes "120 ".
			byte[] toSend = preparePayload(myMessage);
						
			// write the octet length as integer
			baosTls.write(String.valueOf(toSend.length).getBytes("ASCII"));
			// write a space
			baosTls.write(SPACE);
			// write the syslog payload
			baosTls.write(toSend);
			
			// create a new audit
			AuditInfo ai = new AuditInfo();
			try {
				// The framed bytes, the BOM-prefixed message and the bare syslog payload are all
				// handed over. A missing digest algorithm becomes an AuditTrailException.
				ai.setAuditDetails(baosTls.toByteArray(), myMessage, toSend);
			} catch (NoSuchAlgorithmException e) {
				throw new AuditTrailException("Unable to find the md5 algorithm: " + e.getMessage(), e);
			}
			li.add(ai);
			baosTls.reset();
		}
		
		// The transport receives the whole batch at once, even when it is empty.
		transport.send(li, configuration);
	}
	
	/**
	 * Retrieve the payload to be sent. This method puts together the priority header
	 * and the payload previously calculated, returning a byte array to be sent via
	 * Syslog or whichever retriever object.
	 * 
	 * @param messageAsByte The message as byte.
	 * @return The byte array representing the payload accordingly with syslog specifications.
	 */
	private byte[] preparePayload(byte[] messageAsByte) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		baos.write(LESS_THAN);
		try {
			// set the priority
			if (priority == 0) {
				// Zero means unset, so it becomes facility 10 and severity 5: 10 * 8 + 5 = 85.
				// This value is stored in the field, so later payloads keep 85.
				setPriority(DEFAULT_SEVERITY, DEFAULT_FACILITY);
			}
			// PRIVAL is written as decimal ASCII digits between '<' and '>', e.g. "<85>".
			baos.write(String.valueOf(priority).getBytes("ASCII"));
			
		} catch (UnsupportedEncodingException e) {
			logger.error(e.getMessage(), e);
			throw new IllegalStateException(e);
		} catch (IOException e) {
			logger.error(e.getMessage(), e);
			throw new IllegalArgumentException("I/O Exception, wrong priority passed: " 
					+ e.getMessage(), e);
		}
		baos.write(GREATER_THAN);
		
		try {
			// VERSION is written as the single digit "1" right after '>', with no space between
			// them.
			baos.write(String.valueOf(VERSION).getBytes("UTF-8"));
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
			throw new IllegalArgumentException("I/O Exception, wrong version passed: " 
					+ e.getMessage(), e);
		}
		
		// write a space
		baos.write(SPACE);
		
		// build the timestamp
		DateTime dtNow = null;
		if (auditDate == null) {
			// With no header date set, each payload gets the time of its own preparation, so
			// messages in one batch can differ.
			dtNow = new DateTime();
		} else {
			// use the previously calculated date
			dtNow = auditDate;
		}
		// set utc timezone
		String s = dtNow.toDateTime(DateTimeZone.forID("UTC")).toString();
		// Converting to UTC makes Joda print the offset as "Z", and its millisecond fraction fits
		// TIME-SECFRAC's 1 to 6 digits.
		try {
			baos.write(s.getBytes("ASCII"));
		} catch (UnsupportedEncodingException e) {
			logger.error(e.getMessage(), e);
			throw new IllegalArgumentException(e);
		} catch (IOException e) {
			logger.error(e.getMessage(), e);
			throw new IllegalArgumentException("I/O Exception, writing the date: " + e.getMessage(), e);
		}
		
		// write a space
		baos.write(SPACE);
		
		// build the hostname
		try {
			// ASCII encoding replaces non-ASCII characters in the hostname with '?'.
			baos.write(hostname.getBytes("ASCII"));
		} catch (UnsupportedEncodingException e) {
			logger.error(e.getMessage(), e);
			throw new IllegalArgumentException(e);
		} catch (IOException e) {
			logger.error(e.getMessage(), e);
			throw new IllegalArgumentException("I/O Exception, wrong hostname calculated: " 
					+ e.getMessage(), e);
		}
		
		// write a space
		baos.write(SPACE);

		// build the appname
		if (appname == null) {
			// The application name is taken from the setter, else the configuration, else a fixed
			// fallback. It is then cached in the field, so later configuration changes are ignored
			// by this instance.
			try {
				if (configuration.getAppname() == null) {
					appname = "Example_Audit_App".getBytes("ASCII");
				} else {
					appname = configuration.getAppname().getBytes("ASCII");
				}
			} catch (UnsupportedEncodingException e) {
				logger.error(e.getMessage(), e);
				throw new IllegalArgumentException("Unable to create the appname", e);
			}
		}
		
		// set the application name
		try {
			baos.write(appname);
		} catch (IOException e) {
			logger.error(e.getMessage(), e);
			throw new IllegalStateException("Unable to write application name: " 
					+ e.getMessage());
		}
		// write a space
		baos.write(SPACE);

		// build the procid
		if (this.procid == null) {
			// Without a process id, the NILVALUE '-' is written and cached for later messages.
			this.procid = new byte[1];
			this.procid[0] = NILVALUE;
		}

		try {
			baos.write(procid);
		} catch (IOException e) {
			logger.error(e.getMessage(), e);
			throw new IllegalStateException("Unable to write process id: " 
					+ e.getMessage());
		}

		// write a space
		baos.write(SPACE);

		// set msgid
		if (msgid == null) {
			// Without a message id, this fixed default is written and kept for later messages.
			msgid = "IHE+DICOM".getBytes();
		}

		try {
			baos.write(msgid);
		} catch (IOException e) {
			logger.error(e.getMessage(), e);
			throw new IllegalStateException("Unable to write message id: " 
					+ e.getMessage());
		}

		// write a space
		baos.write(SPACE);
		// STRUCTURED-DATA is nil value
		baos.write(NILVALUE);
		// write a space
		baos.write(SPACE);
		// write the UTF8-MSG with the BOM
		try {
			// The message bytes already start with the BOM from appendMessage, so none is added
			// here.
			baos.write(messageAsByte);
		} catch (IOException e) {
			logger.error(e.getMessage(), e);
			throw new IllegalStateException("Unable to write UTF-8 syslog payload: " 
					+ e.getMessage(), e);
		}

		return baos.toByteArray();		
	}
	
	/**
	 * Set the severity AND facility associated to the syslog message.
	 * 
	 * @param severity The severity.
	 * @param facility The facility.
	 */
	public final void setPriority(int severity, int facility) {
		// No range check is made; PRIVAL must stay within 0 to 191. For example, severity 5 and
		// facility 10 give 85.
		this.priority = (facility * MULTIPLIER) + severity;
		logger.debug("Setting priority: " + priority);
	}
	
	/**
	 * Set the severity with the passed SYSLOG priority that is created as 
	 * FACILITY * 8 + SEVERITY.
	 * To set the severity system wide, pass the SYSLOG priority. Else, if you
	 * want to specify severity and facility, use the method 
	 * @see #setPriority(int, int) OR pass the syslog PRI
	 * 
	 * @param myPriority The priority (private value). 
	 */
	public final void setPriority(int myPriority) {
		// Passing 0 here selects the default priority when the payload is built.
		this.priority = myPriority;
		logger.debug("Setting priority: " + myPriority);
	}
	
	/**
	 * Set the process id.
	 * 
	 * @param id The process id.
	 */
	public final void setProcessID(String id) {
		try {
			// A null id throws NullPointerException. Non-ASCII characters are sent as '?'.
			this.procid = id.getBytes("ASCII");
			logger.debug("Set processID: " + id);
		} catch (UnsupportedEncodingException e) {
			logger.error(e.getMessage(), e);
			throw new IllegalStateException("No encoding found: " + e.getMessage());
		}
	}
	
	/**
	 * Set the message identification. 
	 * 
	 * @param id The message identification.
	 */
	public final void setMessageID(String id) {
		try {
			// A null id throws NullPointerException. Non-ASCII characters are sent as '?'.
			this.msgid = id.getBytes("ASCII");
			logger.debug("Set message id: " + id);
		} catch (UnsupportedEncodingException e) {
			logger.error(e.getMessage(), e);
			throw new IllegalStateException("No encoding found: " + e.getMessage());
		}
	}
	
	/**
	 * Set the application name.
	 * 
	 * @param s The application name.
	 */
	public final void setApplicationName(String s) {
		try {
			// A null name throws NullPointerException. Non-ASCII characters are sent as '?'.
			this.appname = s.getBytes("ASCII");
			logger.debug("Set appname: " + s);
		} catch (UnsupportedEncodingException e) {
			logger.error(e.getMessage(), e);
			throw new IllegalStateException("No encoding found: " + e.getMessage());
		}
	}
	
	/**
	 * Sets the internal date of the SYSLOG message. This can be used to 
	 * set the date of the syslog header 
	 * <pre>
	 * TIMESTAMP = NILVALUE / FULL-DATE "T" FULL-TIME
	 * </pre>
	 * Note that this must be set before sending, otherwise the current
	 * date is used.
	 * 
	 * @param dt The datetime. If null, the current date is used.
	 */
	public final void setHeaderDateTime(DateTime dt) {
		// The date stays set for every later send until it is replaced; null restores the current
		// time.
		auditDate = dt;
	}
	
}

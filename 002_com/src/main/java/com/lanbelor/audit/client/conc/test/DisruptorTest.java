/*
 * Exercises AuditTrail.getInstance().send against jMock mocks of SyslogTransportInterface that
 * replace the network, in most tests with the configuration's disruptor flag turned on. Before
 * each test, create() parses two audit XML strings into DOM documents, and every test sends these
 * documents. After each test, the JUnitRuleMockery rule checks that all oneOf expectations were
 * met, and shutdownBlitzers() stops both Blitzers. Mock transports run BeanShell ScriptedActions
 * that sleep or throw, which imitates slow or failing connections. The transport can be called
 * after send has returned, so tests either block on a jMock States predicate through the shared
 * Synchroniser or sleep before they check results.
 */
package com.lanbelor.audit.client.conc.test;

import com.lanbelor.audit.client.AuditTrail;
import com.lanbelor.audit.client.AuditTrailException;
import com.lanbelor.audit.client.conc.AuditExceptionHandler;
import com.lanbelor.audit.client.configuration.ConfigurationInterface;
import com.lanbelor.audit.client.configuration.StandaloneConfiguration;
import com.lanbelor.audit.client.sender.SyslogTransportInterface;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.LinkedList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.jmock.Expectations;
import org.jmock.States;
import org.jmock.integration.junit4.JUnitRuleMockery;
import org.jmock.lib.concurrent.Blitzer;
import org.jmock.lib.concurrent.Synchroniser;
import org.jmock.lib.script.ScriptedAction;
import org.junit.After;
import org.junit.Assert;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.w3c.dom.Document;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class DisruptorTest {
	
	/**
	 * Base wait in milliseconds: tests sleep this long before checking results, and a tenth of it
	 * (500 ms) separates the first send from the later ones in the slow-connection failure test.
	 */
	private static final long DEFAULT_THREAD_WAITING_TIME = 5000;
	/**
	 * Scales the base wait: 5 * 5000 gives both the 25000-action count of the large blitzer and
	 * the 25000 ms sleep after it.
	 */
	private static final int SLEEP_MULTIPLIER = 5;
	/**
	 * Number of extra sends in the timing loop of testProduce2Audits, on top of its two initial
	 * sends, so 1002 in all.
	 */
	private static final int MAX_LOOP = 1000;
	/**
	 * Number of audits sent one after another in testToSendSeventyThousandsAuditTrail while each
	 * transport call sleeps 5 s.
	 */
	private static final int MAX_LOOP_FILL_RINGBUFFER_CAPACITY = 70000;
	/**
	 * Raw XML of the two audits, rebuilt before each test.
	 */
	private String auditTrail1; 
	private String auditTrail2; 
	/**
	 * DOM forms of the two strings, parsed in create() and passed to the sends.
	 */
	private Document audit1Doc;
	private Document audit2Doc;
	/**
	 * Threading policy for the rule's mockery; tests call its waitUntil to block until a States
	 * predicate turns true through mock calls made on other threads.
	 */
	private Synchroniser synchroniser = new Synchroniser();

	@BeforeClass 
	public static void setup() {
	}
	@Rule public JUnitRuleMockery context = new JUnitRuleMockery() {{
		setThreadingPolicy(synchroniser);
	}};
	/**
	 * Runs an action 25000 times (5 * 5000 cast to int) and waits for all of them; only the
	 * thousands-of-audits test uses it.
	 */
	private final Blitzer blitzer = new Blitzer((int) (SLEEP_MULTIPLIER*DEFAULT_THREAD_WAITING_TIME));
	/**
	 * Runs an action twice; only the multithreaded slow-connection test uses it.
	 */
	private final Blitzer smallBlitzer = new Blitzer(2);

	/**
	 * Stops the thread pools of both blitzers after every test.
	 */
	@After
	public final void shutdownBlitzers() {
		blitzer.shutdown();
		smallBlitzer.shutdown();
	}
	
	/**
	 * Passes only if the method ends by throwing IllegalStateException, which it does by
	 * rethrowing the first collected exception; a failed size assertion throws AssertionError
	 * instead and fails the test.
	 */
	@Test (expected = IllegalStateException.class)
	public final void testSendAuditButWithVerySlowConnectionOneAuditSentOneNotOneSent()
			throws AuditTrailException, InterruptedException, IOException {

		final SyslogTransportInterface transport =
			context.mock(SyslogTransportInterface.class);
		// Starts in no named state, so sending.is("finished") stays false until send is first
		// called.
		final States sending = context.states("sending"); 

		System.out.println("testSendAuditButWithVerySlowConnectionOneAuditSentOneNotOneSent");
		
		//mock the broadcaster to fail on every send
		context.checking(new Expectations() {{
			// allowing accepts any number of calls, so every list handed to send is matched, not
			// just the first one.
			allowing (transport).send(with(any(ArrayList.class)), with(any(ConfigurationInterface.class)));
			then (sending.is("finished"));
			// $0 is the list passed to send; get(0) throws IndexOutOfBoundsException on an empty
			// list before the fake exception is reached. Each call takes a second, a slow connection.
			will (ScriptedAction.perform("$0.get(0); Thread.sleep(1000); " +
											"throw new IllegalStateException(\"Fake Exception\");"));
		}});
		
		final LinkedList<Throwable> listExceptions = new LinkedList<Throwable>();
		
		final StandaloneConfiguration conf = new StandaloneConfiguration();
		// With this flag on, the test expects transport failures to reach the handler's
		// setException instead of being dropped.
		conf.setIsthrowexception(true);
		conf.setUseDisruptor(true);
		final AuditTrail at = AuditTrail.getInstance();
		at.send(audit1Doc, transport, conf, new AuditExceptionHandler() {
				public void setException(Exception e) throws AuditTrailException {
					listExceptions.add(e);
				}
				public void handleException(Throwable e) {
					e.printStackTrace();
				}
			});
		// The first audit is now alone in the slow transport; the next two queue up behind it and
		// go out together, so there are two failed sends.
		Thread.sleep(DEFAULT_THREAD_WAITING_TIME / 10);
		at.send(audit2Doc, transport, conf, new AuditExceptionHandler() {
			public void setException(Exception e) throws AuditTrailException {
				listExceptions.add(e);
			}
			public void handleException(Throwable e) {
				e.printStackTrace();
			}
		});
		at.send(audit1Doc, transport, conf, new AuditExceptionHandler() {
			public void setException(Exception e) throws AuditTrailException {
				listExceptions.add(e);
			}
			public void handleException(Throwable e) {
				e.printStackTrace();
			}
		});
		
		//Wait until the expected happens, this will throw an exception because we wait too long
		//or not at all
		synchroniser.waitUntil(sending.is("finished"));
		//wait some time
		Thread.sleep(DEFAULT_THREAD_WAITING_TIME);
		
		// The first entry must be the scripted IllegalStateException; if it were the
		// IndexOutOfBoundsException from an empty list, the cast below would throw
		// ClassCastException and the test would fail.
		Assert.assertEquals(2, listExceptions.size());
		//throws the exception:
		IllegalStateException ex = (IllegalStateException) listExceptions.get(0);
		ex.printStackTrace();
		// Rethrowing makes the failure collected on another thread the test's outcome, which is
		// then matched against the expected type.
		throw ex;
	}

	/**
	 * Follows the same pattern as the slow-connection failure test, but the mock fails at once
	 * with AuditTrailException and exactly one call is expected.
	 */
	@Test (expected = AuditTrailException.class)
	public final void testSendAuditButTransportThrowsException()
			throws Throwable {
		System.out.println("testSendAuditButTransportThrowsException");
		final SyslogTransportInterface transport =
			context.mock(SyslogTransportInterface.class); 

		context.checking(new Expectations() {{
			oneOf (transport).send(with(any(ArrayList.class)),
					with(any (ConfigurationInterface.class)));
			will (throwException(new AuditTrailException("Fake exception from the mock")));
		}});
		
		StandaloneConfiguration conf = new StandaloneConfiguration();
		conf.setUseDisruptor(true);
		conf.setIsthrowexception(true);
		AuditTrail at = AuditTrail.getInstance();
		final LinkedList<Throwable> listExceptions = new LinkedList<Throwable>();
		at.send(audit1Doc, transport, conf, new AuditExceptionHandler() {
											public void setException(Exception e) throws AuditTrailException {
												listExceptions.add(e);
											}
											public void handleException(Throwable e) {
												e.printStackTrace();
											}
											
		});
		//wait some time
		Thread.sleep(DEFAULT_THREAD_WAITING_TIME);
		
		// The single send must yield exactly one failure; the rule separately checks that send was
		// called once.
		Assert.assertEquals(1, listExceptions.size());
		//throws the exception:
		AuditTrailException ex = (AuditTrailException) listExceptions.get(0);
		ex.printStackTrace();
		throw ex;

	}

	/**
	 * Passes a handler nowhere and leaves the disruptor flag at its default; the test passes if
	 * send is called exactly once and the mock's exception does not surface on the test thread
	 * during the wait.
	 */
	@Test
	public final void testSendAuditButTransportThrowsExceptionNotPropagated()
			throws Throwable {
		final SyslogTransportInterface transport =
			context.mock(SyslogTransportInterface.class); 
		System.out.println("testSendAuditButTransportThrowsExceptionNotPropagated");
		context.checking(new Expectations() {{
			oneOf (transport).send(with(any(ArrayList.class)),
					with(any (StandaloneConfiguration.class)));
			will (throwException(new AuditTrailException("Fake exception from the mock")));
		}});
		StandaloneConfiguration conf = new StandaloneConfiguration();
		// Turns exception propagation off, so the failure from the mock is expected to stay out of
		// the test.
		conf.setIsthrowexception(false);
		AuditTrail at = AuditTrail.getInstance();
		at.send(audit1Doc, transport, conf);
		//wait some time
		Thread.sleep(DEFAULT_THREAD_WAITING_TIME);
	}


	/**
	 * Checks that one send still completes when the transport takes a second, blocking until the
	 * call is made instead of sleeping.
	 */
	@Test
	public final void testSendAuditButWithVerySlowConnection()
			throws AuditTrailException, InterruptedException, IOException {

		System.out.println("testSendAuditButWithVerySlowConnection");
		final SyslogTransportInterface broadcast =
			context.mock(SyslogTransportInterface.class);
		final States sending = context.states("sending"); 

		context.checking(new Expectations() {{
			oneOf (broadcast).send(with(any(ArrayList.class)),
					with(any (StandaloneConfiguration.class)));
			will (ScriptedAction.perform("Thread.sleep(1000); " +
											"System.out.println(\"Sent\");"));
			// With oneOf and the rule, a second call to send would fail the test.
			then (sending.is("finished"));
		}});
		
		StandaloneConfiguration conf = new StandaloneConfiguration();
		conf.setUseDisruptor(true);
		
		AuditTrail.getInstance().send(audit1Doc, broadcast, conf);
		
		synchroniser.waitUntil(sending.is("finished"));
	}

	/**
	 * Four audits alternate between the two documents; any number of send calls is allowed, and
	 * the wait ends at the first one.
	 */
	@Test
	public final void testSendAuditButWithVerySlowConnectionMultiAudit ()
			throws AuditTrailException, InterruptedException, IOException {

		System.out.println("testSendAuditButWithVerySlowConnectionMultiAudit");
		final SyslogTransportInterface broadcast =
			context.mock(SyslogTransportInterface.class);
		final States sending = context.states("sending"); 
		//mock the broadcaster to behave like a very slow connection
		context.checking(new Expectations() {{
			allowing (broadcast).send(with(any(ArrayList.class)), with(any(ConfigurationInterface.class)));
			// The script touches each list element and sleeps one second per element, so a list of
			// four takes about four seconds.
			will (ScriptedAction.perform("for (int i=0; i<$0.size(); i++) {" +
										 	"$0.get(i);" +
										 	"System.out.println(\"SENT\");"  +
										 	"Thread.sleep(1000);" +
										 "}"));
			then (sending.is("finished"));
		}});
		
		StandaloneConfiguration conf = new StandaloneConfiguration();
		conf.setUseDisruptor(true);
		
		AuditTrail at = AuditTrail.getInstance();
		at.send(audit1Doc, broadcast, conf);
		at.send(audit2Doc, broadcast, conf);
		at.send(audit1Doc, broadcast, conf);
		at.send(audit2Doc, broadcast, conf);
		
		// Only the first call is awaited, so later lists can still be in the transport when the
		// test ends.
		synchroniser.waitUntil(sending.is("finished"));
	}

	/**
	 * Two blitzer actions each send audit1Doc twice, four sends in all, from pool threads instead
	 * of the test thread.
	 */
	@Test
	public final void testSendAuditButWithVerySlowConnectionMultiAuditMultithreaded ()
			throws AuditTrailException, InterruptedException {

		final SyslogTransportInterface broadcast =
			context.mock(SyslogTransportInterface.class);
		System.out.println("testSendAuditButWithVerySlowConnectionMultiAuditMultithreaded");
		//mock the broadcaster to behave like a very slow connection
		context.checking(new Expectations() {{
			allowing (broadcast).send(with(any(ArrayList.class)), with(any(ConfigurationInterface.class)));
			will (ScriptedAction.perform("for (int i=0; i<$0.size(); i++) {" +
										 	"$0.get(i);" +
										 	"System.out.println(\"SENT\");" +
										 	"Thread.sleep(900);" +
										 "}"));
		}});
		
		context.setThreadingPolicy(new Synchroniser());
		final StandaloneConfiguration conf = new StandaloneConfiguration();
		conf.setUseDisruptor(true);
		Runnable run = new Runnable() {
			public void run() {
				try {
					AuditTrail at = AuditTrail.getInstance();
					at.send(audit1Doc, broadcast, conf);
					at.send(audit1Doc, broadcast, conf);
				} catch (Exception e) {
					// Runnable.run cannot throw checked exceptions, so failures are wrapped in an
					// unchecked one.
					throw new IllegalStateException (e);
				}
			}};
		// blitz returns once both actions have finished their send calls; delivery to the mock is
		// covered by the sleep below.
		smallBlitzer.blitz(run);
		System.out.println("blitzer.totalActionCount(): " + smallBlitzer.totalActionCount());
		
		// There is no States predicate here, so a fixed 5 s sleep gives the 900 ms-per-element
		// script time to run.
		Thread.sleep(DEFAULT_THREAD_WAITING_TIME);
	}

	/**
	 * Sends audit1Doc once per action of the large blitzer, 25000 times, each time with a new
	 * configuration object, into a mock that accepts everything.
	 */
	@Test
	public final void testMakeSureThatOneThousandsAuditsAreSent() throws AuditTrailException, InterruptedException {

		final SyslogTransportInterface broadcast =
			context.mock(SyslogTransportInterface.class);
		System.out.println("testMakeSureThatOneThousandsAuditsAreSent");
		//mock the broadcaster to accept every send
		context.checking(new Expectations() {{
			// No action is given, so each call returns at once.
			allowing (broadcast).send(with(any(ArrayList.class)), with(any(ConfigurationInterface.class)));
		}});
		
		context.setThreadingPolicy(new Synchroniser());
		Runnable run = new Runnable() {
		public void run() {
			try {
				AuditTrail at = AuditTrail.getInstance();
				StandaloneConfiguration conf = new StandaloneConfiguration();
				conf.setIsthrowexception(false);
				conf.setUseDisruptor(true);
				at.send(audit1Doc, broadcast, conf);
			} catch (Exception e) {
				throw new IllegalStateException (e);
			}
		}};
		blitzer.blitz(run);
		System.out.println("blitzer.totalActionCount(): " + blitzer.totalActionCount());
		// Sleeps 25000 ms, the same 5 * 5000 product as the action count.
		Thread.sleep(SLEEP_MULTIPLIER*DEFAULT_THREAD_WAITING_TIME);
	}

	/**
	 * The smallest case: one audit, and the rule fails the test unless send is called exactly
	 * once.
	 */
	@Test
	public final void testSendOneAuditCheckThatSendIsCalled ()
			throws Exception {
		System.out.println("testSendOneAuditCheckThatSendIsCalled");
		final SyslogTransportInterface broadcast =
			context.mock(SyslogTransportInterface.class);
		final States searching = context.states("searching");
		
		context.checking(new Expectations() {{
		  	oneOf (broadcast).send(with(any(ArrayList.class)),
	      	with(any (ConfigurationInterface.class)));
	        then (searching.is("finished"));
	        }});
	  
		StandaloneConfiguration conf = new StandaloneConfiguration();
		conf.setUseDisruptor(true);
			
		AuditTrail.getInstance().send(audit1Doc, broadcast, conf);
	  
		//Wait until the expected happens, this will throw an exception because we wait too long
		//or not at all
		synchroniser.waitUntil(searching.is("finished"));
	}

	/**
	 * Sends 1002 audits to a mock that returns at once and prints how long the send calls took on
	 * this thread.
	 */
	@Test
	public final void testProduce2Audits () throws Exception {
		System.out.println("testProduce2Audits");

		final SyslogTransportInterface broadcast =
			context.mock(SyslogTransportInterface.class);

		 context.checking(new Expectations() {{
			  allowing (broadcast).send(with(any(ArrayList.class)),with(any(StandaloneConfiguration.class))); 
		 }});

		StandaloneConfiguration conf = new StandaloneConfiguration();
		conf.setUseDisruptor(true);
		// The timing covers only the send calls, not the later delivery to the mock.
		long start = System.currentTimeMillis();
		AuditTrail at = AuditTrail.getInstance();
		at.send(audit1Doc, broadcast, conf);
		at.send(audit2Doc, broadcast, conf);
		for (int i = 0; i < MAX_LOOP; i++) {
			at.send(audit2Doc, broadcast, conf);
		}
		long end = System.currentTimeMillis();
		
		long time = end - start;
		System.out.println("Took: " + time);

		//wait some time
		
		Thread.sleep(DEFAULT_THREAD_WAITING_TIME);
	}
	
	/**
	 * Sends 70000 audits while the transport is very slow.
	 */
	@Test
	public final void testToSendSeventyThousandsAuditTrail() throws IOException, AuditTrailException, InterruptedException {
		// All 70000 sends and the final one share this one configuration object.
		StandaloneConfiguration conf = new StandaloneConfiguration();
		conf.setUseDisruptor(true);
		final SyslogTransportInterface broadcast =
			context.mock(SyslogTransportInterface.class);
		//mock the broadcaster to behave like a very slow connection
		context.checking(new Expectations() {{
			allowing (broadcast).send(with(any(ArrayList.class)), with(any(StandaloneConfiguration.class)));
			// Each call sleeps 5 s, so the transport falls far behind the sends of the loop.
			will (ScriptedAction.perform("System.out.println(\"Sleeping\");" +
										"Thread.sleep(5000);" +
										"System.out.println(\"Woke up\");"));
		}});
		for (int i = 0; i<MAX_LOOP_FILL_RINGBUFFER_CAPACITY; i++) {
			AuditTrail.getInstance().send(audit1Doc, broadcast, conf);
			System.out.println("Sent audit " + i);
		}
		// The ring is shared by every test: wait until the consumer has worked off this test's
		// audits, so they do not reach the transport of the next test's batch.
		final SyslogTransportInterface last = context.mock(SyslogTransportInterface.class, "last");
		// The mock above needs the explicit name "last" because jMock refuses two mocks of one
		// type under the same default name.
		final States drained = context.states("drained");
		context.checking(new Expectations() {{
			allowing (last).send(with(any(ArrayList.class)), with(any(StandaloneConfiguration.class)));
			// The first call to the last mock switches drained to yes, which ends the wait below.
			then (drained.is("yes"));
		}});
		AuditTrail.getInstance().send(audit1Doc, last, conf);
		// There is no timeout here: the test blocks until an audit reaches the last mock.
		synchroniser.waitUntil(drained.is("yes"));
	}
	
	/**
	 * Runs before every test, so each test sends freshly parsed documents.
	 */
	@Before
	public final void create() throws ParserConfigurationException,
			SAXException, IOException {

		auditTrail1 = "<AuditMessage>";
		auditTrail1 += "<EventIdentification EventActionCode=\"E\"";
		auditTrail1 += "    EventDateTime=\"2009-10-14T11:49:22.573+02:00\" EventOutcomeIndicator=\"0\">\n";
		auditTrail1 += "    <EventID code=\"110100\" codeSystem=\"\" codeSystemName=\"DCM\" displayName=\"Application Activity\"/>\n";
		auditTrail1 += "    <EventTypeCode code=\"110120\" codeSystem=\"\" codeSystemName=\"DCM\" displayName=\"Application Start\"/>\n";
		auditTrail1 += "</EventIdentification>\n"; 
		auditTrail1 += "<ActiveParticipant NetworkAccessPointID=\"203.0.113.10\"";
		auditTrail1 += "    NetworkAccessPointTypeCode=\"2\" UserID=\"root\"";
		auditTrail1 += "    UserIsRequestor=\"false\" UserName=\"\">\n";
		auditTrail1 += "     <RoleIDCode code=\"110150\" codeSystem=\"\" codeSystemName=\"DCM\" displayName=\"Application\"/>\n";
		auditTrail1 += "  </ActiveParticipant>\n";
		auditTrail1 += " <AuditSourceIdentification AuditEnterpriseSiteID=\"Example Enterprise Site\" AuditSourceID=\"ExamplePIXV3UpdateListener\">\n";
		auditTrail1 += "     <AuditSourceTypeCode code=\"PAT_IDENTITY_X_REF_MGR\" codeSystem=\"\"";
		auditTrail1 += "         codeSystemName=\"IHE Actors\" displayName=\"IHE PIX Manager\"/>\n";
		auditTrail1 += "    </AuditSourceIdentification>";
		auditTrail1 += "</AuditMessage>";
		
		// Same text as auditTrail1 except for the EventID and EventTypeCode code values.
		auditTrail2 = "<AuditMessage>";
		auditTrail2 += "<EventIdentification EventActionCode=\"E\"";
		auditTrail2 += "    EventDateTime=\"2009-10-14T11:49:22.573+02:00\" EventOutcomeIndicator=\"0\">\n";
		auditTrail2 += "    <EventID code=\"110110\" codeSystem=\"\" codeSystemName=\"DCM\" displayName=\"Application Activity\"/>\n";
		auditTrail2 += "    <EventTypeCode code=\"110140\" codeSystem=\"\" codeSystemName=\"DCM\" displayName=\"Application Start\"/>\n";
		auditTrail2 += "</EventIdentification>\n";
		auditTrail2 += "<ActiveParticipant NetworkAccessPointID=\"203.0.113.10\"";
		auditTrail2 += "    NetworkAccessPointTypeCode=\"2\" UserID=\"root\"";
		auditTrail2 += "    UserIsRequestor=\"false\" UserName=\"\">\n";
		auditTrail2 += "     <RoleIDCode code=\"110150\" codeSystem=\"\" codeSystemName=\"DCM\" displayName=\"Application\"/>\n";
		auditTrail2 += "  </ActiveParticipant>\n";
		auditTrail2 += " <AuditSourceIdentification AuditEnterpriseSiteID=\"Example Enterprise Site\" AuditSourceID=\"ExamplePIXV3UpdateListener\">\n";
		auditTrail2 += "     <AuditSourceTypeCode code=\"PAT_IDENTITY_X_REF_MGR\" codeSystem=\"\"";
		auditTrail2 += "         codeSystemName=\"IHE Actors\" displayName=\"IHE PIX Manager\"/>\n";
		auditTrail2 += "    </AuditSourceIdentification>";
		auditTrail2 += "</AuditMessage>";
		
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		dbf.setNamespaceAware(true);
		DocumentBuilder db;

		// One builder parses both strings; malformed text would throw SAXException out of the
		// setup and fail the test before it runs.
		db = dbf.newDocumentBuilder();

		// parse the AuditTrails to send
		audit1Doc = db.parse(new InputSource(new StringReader(auditTrail1)));
		audit2Doc = db.parse(new InputSource(new StringReader(auditTrail2)));
					
	}
}

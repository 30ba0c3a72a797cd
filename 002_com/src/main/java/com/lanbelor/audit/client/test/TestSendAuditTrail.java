/*
 * Drives AuditTrail.getInstance().send with a parsed test document and a jMock
 * SyslogTransportInterface, once from the test thread and several times concurrently, printing
 * elapsed milliseconds. The transport expectations use allowing, so any number of send calls is
 * accepted and the mock handles the calls. The document is parsed before each test into a static
 * field that every task reads.
 */
package com.lanbelor.audit.client.test;

import com.lanbelor.audit.client.AuditTrail;
import com.lanbelor.audit.client.configuration.ConfigurationInterface;
import com.lanbelor.audit.client.configuration.StandaloneConfiguration;
import com.lanbelor.audit.client.sender.SyslogTransportInterface;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorCompletionService;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.jmock.Expectations;
import org.jmock.integration.junit4.JUnitRuleMockery;
import org.jmock.lib.concurrent.Synchroniser;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.w3c.dom.Document;

public class TestSendAuditTrail {
    private static final int MILLIS = 5000;

    /**
     * Static and re-parsed by getDocument before each test; concurrent tasks only read it.
     */
    private static Document document = null;

    @Before
    public final void getDocument() throws Exception {
	final DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
	dbf.setNamespaceAware(true);
	final DocumentBuilder db = dbf.newDocumentBuilder();
	// The relative path is resolved against the working directory, which must hold test/testData.
	document = db.parse(new File("test/testData/iti-41-repo.xml"));
    }

    /**
     * Setup the mock object.
     */
    private Synchroniser synchroniser = new Synchroniser();
    @Rule
    public JUnitRuleMockery context = new JUnitRuleMockery() {
	{
	    // synchroniser is declared above this rule, so it is already assigned when this
	    // initializer block runs, because field initializers run in text order; it lets mock calls
	    // arrive from pool threads.
	    setThreadingPolicy(synchroniser);
	}
    };

    /**
     * Single audit trail send through a mocked transport.
     * 
     * @throws Exception
     */
    @Test
    public final void testSendOneAudit() throws Exception {
	final SyslogTransportInterface tcpTransport = context.mock(SyslogTransportInterface.class);

	context.checking(new Expectations() {
	    {
		// allowing accepts zero or more send calls with any list and any configuration.
		allowing(tcpTransport).send(with(any(ArrayList.class)), with(any(ConfigurationInterface.class)));
	    }
	});

	final StandaloneConfiguration conf = new StandaloneConfiguration();
	final long start = System.currentTimeMillis();
	AuditTrail.getInstance().send(document, tcpTransport, conf);
	final long end = System.currentTimeMillis();

	final long total = end - start;

	System.out.println(total);
    }

    /***
     * Concurrent audit trail sends through a mocked transport.
     * 
     * @throws Exception
     */
    @Test
    public final void testSendThousandsConcurrentAudits() throws Exception {
	final int numWorkers = 2;
	final SyslogTransportInterface tcpTransport = context.mock(SyslogTransportInterface.class);

	context.checking(new Expectations() {
	    {
		allowing(tcpTransport).send(with(any(ArrayList.class)), with(any(StandaloneConfiguration.class)));
	    }
	});

	final StandaloneConfiguration conf = new StandaloneConfiguration();

	// One Callable instance is submitted repeatedly; it holds no state of its own and shares conf,
	// the mock and the document.
	final Callable<Boolean> task = new Callable<Boolean>() {
	    @Override
	    public Boolean call() throws Exception {

		final long start = System.currentTimeMillis();
		AuditTrail.getInstance().send(document, tcpTransport, conf);
		final long end = System.currentTimeMillis();

		final long total = end - start;
		System.out.println(total);

		return true;
	    }
	};

	final ExecutorService executor = Executors.newCachedThreadPool();
	final ExecutorCompletionService<Boolean> cs = new ExecutorCompletionService<Boolean>(executor);

	List<Callable<Boolean>> tasks = new ArrayList<Callable<Boolean>>();

	// Builds numWorkers * 2 tasks, that is 4.
	for (int i = 0; i < (numWorkers * 2); i++) {
	    tasks.add(task);
	    System.out.println("I is" + i);
	}

	final List<Future<Boolean>> futures = new ArrayList<Future<Boolean>>();

	// Execute all
	for (final Callable<Boolean> t : tasks) {
	    futures.add(cs.submit(t));
	}
	System.out.println("END");
	// give the workers time to finish.
	Thread.sleep(MILLIS);

	// check all are done.
	while (!futures.isEmpty()) {
	    try {
		// one more second.
		final Future<Boolean> f = cs.poll(1, TimeUnit.SECONDS);
		// remove(null) leaves the list unchanged, so after a timeout the unfinished futures stay
		// listed for cancellation.
		futures.remove(f);
		if ((f == null) || !(f.get())) {
		    // null -> timeout, stop waiting.
		    break;
		}
	    } catch (Exception e) {
		break;
	    }
	}
	// stop running them.
	for (final Future<Boolean> future : futures) {
	    // cancel(true) interrupts tasks still running and has no effect on finished ones.
	    future.cancel(true);
	}
    }
}

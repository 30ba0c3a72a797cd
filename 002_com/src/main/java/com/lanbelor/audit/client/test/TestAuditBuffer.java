/*
 * Exercises AuditBuffer end to end. Each test builds a StandaloneConfiguration with TLS key and
 * trust stores, fills AuditInfo lists and calls send. It then judges the outcome by what a local
 * ServerSSLSocket listener read and by how many rows dbSize counts in the SQLite queue file. Tests
 * that need a live peer run a server and a client Runnable on an executor and order them with a
 * CyclicBarrier or CountDownLatch, so the listener is bound before the client connects; in the
 * last test it binds only after the client has queued its audits. Worker failures are collected in
 * shared lists, and the main thread checks them after a fixed sleep instead of joining the
 * workers.
 */
package com.lanbelor.audit.client.test;

import com.lanbelor.audit.client.configuration.StandaloneConfiguration;
import com.lanbelor.audit.client.sender.AuditBuffer;
import com.lanbelor.audit.client.sender.AuditInfo;
import com.lanbelor.security.ssl.ServerSSLSocket;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.security.KeyStore;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.Random;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.CyclicBarrier;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.SSLServerSocket;
import javax.net.ssl.SSLSocket;

import org.jmock.integration.junit4.JUnitRuleMockery;
import org.jmock.lib.concurrent.Synchroniser;
import org.junit.Assert;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;

public class TestAuditBuffer {
	
	/**
	 * Number of audits each bulk test builds; the last test sends this plus two while no listener
	 * is up, then one more, and expects this plus three to reach the server.
	 */
	private static final int MAX_LOOP_FILL_RINGBUFFER_CAPACITY = 10;
	
	/**
	 * Main thread's fixed wait before asserting: 5 * 1000 = 5000 ms, doubled to 10000 ms in the
	 * last test.
	 */
	private static final long DEFAULT_THREAD_WAITING_TIME = 5*1000;

	private final static int PORT = 54321; 
	/**
	 * Host used by the tests that expect every audit to land in the queue file; the tests with a
	 * live listener use localhost instead.
	 */
	private final static String HOST = "localhost1234";
	
	// Fron the Javadoc:
	// When the time elapses, the JDBC driver marks the Statement as cancelled.
	private final static int QUERYTIMEOUT = 10; // seconds
	
	/**
	 * Server readers stop after this many bytes, so the client is still mid-write on its large
	 * payload when the socket closes.
	 */
	protected final static int MAX_BYTES_READ = 12;
	
	/**
	 * Size of each detail array in the large-payload tests; the same array is passed for all three
	 * fields, so each audit carries 3 * 9,700,000 = 29,100,000 bytes of detail before any
	 * encoding.
	 */
	protected final static int MAX_JUNK_SIZE = 9700000;
	
	/**
	 * Passed to setSocketTimeout in the last test only; its unit is whatever
	 * StandaloneConfiguration expects.
	 */
	private static final int DEFAULT_SOCK_TOUT = 100;
	
	/**
	 * Loaded once in before() and shared by every test, both as the client's key material and,
	 * through conf.getMyKeystore(), as the listener's.
	 */
	private static KeyStore ks;
	private static KeyStore ts;
	
	/**
	 * jmock threading policy that lets mock objects be called from worker threads; the rule below
	 * installs it.
	 */
	private Synchroniser synchroniser = new Synchroniser();
	@Rule
	public JUnitRuleMockery context = new JUnitRuleMockery() {{
		setThreadingPolicy(synchroniser);
	}};
	
	/**
	 * Loads both JKS stores from paths relative to the working directory before any test runs, so
	 * a missing file or wrong password fails every test in the class here.
	 */
	@BeforeClass
	public static void before() throws Exception {
		
		ks = KeyStore.getInstance("JKS");
		ks.load(new FileInputStream("test/testData/s1.keystore"), "spirit".toCharArray());

		ts = KeyStore.getInstance("JKS");
		ts.load(new FileInputStream("test/testData/truststore_ALL.jks"), "spirit".toCharArray());
	}

	/**
	 * With queuing on and nothing listening for HOST, sends ten distinct audits and waits 5000 ms.
	 * It then requires the queue file to have grown and to hold exactly ten rows.
	 */
	@Test
	public final void testToSendAuditTrailButNoRemoteConnectionObserveASocketTimeOutAndAllQueued() throws Exception {
		StandaloneConfiguration conf = new StandaloneConfiguration();
		conf.setHost(HOST);
		conf.setTcpsport(PORT);
		conf.setMyKeystore(ks);
		conf.setMyTruststore(ts);
		conf.setMyKeystorePassword("spirit");
		conf.setTlsProtocol("TLSv1.2");
		conf.setCiphersuite("TLS_RSA_WITH_AES_128_CBC_SHA");
		conf.setQueueAudits(true);

        // createTempFile makes an empty file, so fileSize is 0 and the size check below only
        // proves that something was written.
        File tempFile = File.createTempFile("JUNIT","AUDITTRAIL");
        conf.setQueueFile(tempFile.getAbsolutePath());

        long fileSize = tempFile.length();

		ArrayList<AuditInfo> list = new ArrayList<>(MAX_LOOP_FILL_RINGBUFFER_CAPACITY);
		for (int i = 0; i < MAX_LOOP_FILL_RINGBUFFER_CAPACITY; i++) {
			AuditInfo info = new AuditInfo();
			info.setHost(HOST);
			info.setPort(PORT);
			// The index, appended to each detail field, so no two audits share an MD5 key.
			String random = String.valueOf(i);

			info.setAuditDetails(("FakeString" + random).getBytes(), ("FakeString" + random + random).getBytes(),
					("FakeString" + random + random + random).getBytes());
			System.out.println("Sent audit " + i + " random " + random);
			list.add(info);
		}

		AuditBuffer buffer = new AuditBuffer(conf);
		// The file is read only after the fixed wait below, so the assertions hold whether or not
		// send finishes its queue write before returning.
		buffer.send(list);
        
		
		// we have to wait
		Thread.sleep(DEFAULT_THREAD_WAITING_TIME);
        
		// Statistics
		long newFileSize = tempFile.length();
		System.out.println("File is: " + tempFile.getAbsolutePath());
		System.out.println("New File Size is " + newFileSize);
		System.out.println("Old File Size is " + fileSize);
		
		Assert.assertTrue(newFileSize > fileSize);
        
        int size = dbSize(tempFile.getAbsolutePath());
        
        System.out.println("Audit stored: " + size);
        // Ten rows are expected because each audit's fields differ by index; in the duplicate
        // test, ten identical audits yield one row.
        Assert.assertTrue(MAX_LOOP_FILL_RINGBUFFER_CAPACITY == size);
        
        tempFile.delete();
	}
	
	/**
	 * Queuing is off and a TLS listener on localhost:PORT reads one line. The test passes if
	 * neither worker recorded an exception within 5000 ms; it does not check what the server read.
	 */
	@Test
	public final void sendWithoutBufferingAndSeeOnlyOneConnection() throws InterruptedException, ExecutionException
	{
		// Two parties: the server awaits after binding and the client awaits before creating its
		// AuditBuffer, so send connects only once the listener exists.
		final CyclicBarrier barrier = new CyclicBarrier(2,
				new Runnable() {
			@Override
			public void run() {
				// barrier action, not required
				System.out.println("All threads arrived at the barrier");
			} });
		
		final LinkedList<Throwable> exceptionList = new LinkedList<Throwable>();

		final StandaloneConfiguration conf = new StandaloneConfiguration();
		conf.setHost("localhost");
		conf.setTcpsport(PORT);
		conf.setMyKeystore(ks);
		conf.setMyTruststore(ts);
		conf.setMyKeystorePassword("spirit");
		conf.setTlsProtocol("TLSv1.2");
		conf.setCiphersuite("TLS_RSA_WITH_AES_128_CBC_SHA");
		conf.setQueueAudits(false);
		
		// Wrapped in a Thread but used only as a Runnable: the executor calls run() on a pool
		// thread, and this Thread object is never started.
		Thread server = new Thread(new Runnable() {
			
			@Override
			public void run() {
				
				ServerSSLSocket server = new ServerSSLSocket();
				String[] suites = new String[1];
				suites[0] = conf.getCiphersuite();
				SSLServerSocket sslserversocket = null;
				SSLSocket sslsocket = null;
				
				try {
					// Binds the listener with the single configured suite and the shared key and
					// trust stores; the final null is passed through unchanged.
					sslserversocket =
							server.init(PORT, suites, conf.getMyKeystore(), "spirit", 
									conf.getMyTruststore(), null);
					
					// let's sync with the client
					barrier.await(); 
					
					sslsocket = (SSLSocket) sslserversocket.accept();
					
					// Let's read data
					InputStream in = null;
					in = sslsocket.getInputStream();
					
					BufferedReader bf = new BufferedReader(
					       new InputStreamReader(in));
					
					// readLine blocks until a line terminator or end of stream; the result is only
					// printed.
					System.out.println("READ FROM THE SSL SOCKET: " + bf.readLine());
					
					
				} catch (Exception e) {
					e.printStackTrace();
					exceptionList.add(e);
				} finally {
					try {
						// Both closes are skipped when accept never returned, which also avoids
						// dereferencing a null sslserversocket when init threw.
						if (sslsocket != null) {
							sslsocket.close();
							sslserversocket.close();
						}
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		});
		
		Thread client = new Thread(new Runnable() {
			
			@Override
			public void run() {
				try {
					
				AuditInfo info = new AuditInfo();
				info.setHost("localhost");
				info.setPort(PORT);
				String random = "RandomNotNeededJustOne";
				info.setAuditDetails(("FakeString" + random).getBytes(), ("FakeString" + random + random).getBytes(),
						("FakeString" + random + random + random).getBytes());
				ArrayList<AuditInfo> list = new ArrayList<>(1);
				list.add(info);

				// Waits for the server's bind before building the buffer, so the connection made
				// by send has a listener to reach.
				barrier.await();
				AuditBuffer buf = new AuditBuffer(conf);
				buf.send(list);
				} catch (Exception e) 
				{
					e.printStackTrace();
					exceptionList.add(e);
				} 
			}
		});
		
		// The returned Futures are discarded, so an exception escaping run() is not seen by the
		// assertions; only exceptions added to exceptionList count.
		ExecutorService exec = Executors.newCachedThreadPool();
		exec.submit(client);
		exec.submit(server);

		// wait in any case
		Thread.sleep(DEFAULT_THREAD_WAITING_TIME);
		
		// No exception raised, the connection took place
		Assert.assertEquals(0, exceptionList.size());
	}

	/**
	 * Ten audits with identical detail bytes are sent with queuing on, and the file must hold one
	 * row afterward, so identical audits collapse into one stored entry.
	 */
	@Test
	public final void testInqueueTwiceTheSameAndSeeThatIsQueuedJustOnce() throws Exception {
		ArrayList<AuditInfo> list = new ArrayList<>(MAX_LOOP_FILL_RINGBUFFER_CAPACITY);
		
		StandaloneConfiguration conf = new StandaloneConfiguration();
		conf.setHost(HOST);
		conf.setTcpsport(PORT);
		conf.setMyKeystore(ks);
		conf.setMyTruststore(ts);
		conf.setMyKeystorePassword("spirit");
		conf.setTlsProtocol("TLSv1.2");
		conf.setCiphersuite("TLS_RSA_WITH_AES_128_CBC_SHA");
		conf.setQueueAudits(true);

        File tempFile = File.createTempFile("JUNIT","AUDITTRAIL");
        conf.setQueueFile(tempFile.getAbsolutePath());

		for (int i = 0; i < MAX_LOOP_FILL_RINGBUFFER_CAPACITY; i++) {
			AuditInfo info = new AuditInfo();
			info.setHost(HOST);
			info.setPort(PORT);
			info.setAuditDetails("FakeString".getBytes(), "FakeString".getBytes(), "FakeString".getBytes());
			System.out.println("Sent audit " + i);
			list.add(info);
		}

			AuditBuffer buffer = new AuditBuffer(conf);
			buffer.send(list);
        

		// Counted immediately after send, without the 5000 ms wait the first test uses.
		int size = dbSize(tempFile.getAbsolutePath());
		Assert.assertTrue(1 == size);
        
        tempFile.delete();
	}
	
	/**
	 * A listener on localhost:PORT+1 stops after matching the bytes of one detail field, while the
	 * client sends the same audit twice through one AuditBuffer with queuing on. The test expects
	 * one server match, no exceptions, and exactly one row left in the queue file.
	 */
	@Test
	public final void testSendAuditButWithVerySlowConnectionOneAuditSentOneNotOneSentWithBuffering() throws Exception 
	{
		
		// Used as a two-party rendezvous: client and server each count down and then await, so
		// neither proceeds until both are ready. The main thread also waits on it.
		final CountDownLatch latch = new CountDownLatch(2);
		final LinkedList<Throwable> exceptionList = new LinkedList<Throwable>();
		// The server adds 1 here after its match; the main thread requires exactly one entry
		// holding 1.
		final LinkedList<Integer> resultList = new LinkedList<Integer>();
		
		final StandaloneConfiguration conf = new StandaloneConfiguration();
		conf.setHost("localhost");
		conf.setTcpsport(PORT+1);
		conf.setMyKeystore(ks);
		conf.setMyTruststore(ts);
		conf.setMyKeystorePassword("spirit");
		conf.setTlsProtocol("TLSv1.2");
		conf.setCiphersuite("TLS_RSA_WITH_AES_128_CBC_SHA");
		conf.setQueueAudits(true);

        File tempFile = File.createTempFile("JUNIT","AUDITTRAIL");
        conf.setQueueFile(tempFile.getAbsolutePath());
		
		Thread server = new Thread(new Runnable() {
			
			@Override
			public void run() {
				
				ServerSSLSocket server = new ServerSSLSocket();
				String[] suites = new String[1];
				suites[0] = conf.getCiphersuite();
				SSLServerSocket sslserversocket = null;
				SSLSocket sslsocket = null;
				
				try {
					sslserversocket =
							server.init(PORT+1, suites, conf.getMyKeystore(), "spirit", 
									conf.getMyTruststore(), null);
					
					System.out.println("Server is ready");
				
					latch.countDown();
					latch.await();
					
					System.out.println("Server latch removed " + latch.getCount());
					sslsocket = (SSLSocket) sslserversocket.accept();
					
					// Let's read data
					InputStream in = null;
					in = sslsocket.getInputStream();
					
					// Let's read the bytes from the socket
					
					System.out.println("Start reading from the socket");
					int userInput;
					StringBuffer buf = new StringBuffer();
					// Reads one byte at a time. The (char) cast maps each value 0..255 to the char
					// with the same code, which is enough for the ASCII comparison below.
					while ((userInput = in.read()) != -1) {
						buf.append((char)userInput);
						System.out.println("Buffer read: " + buf.toString());
						// buf is never cleared, so this matches only if the first 32 bytes read
						// are exactly FakeString plus RandomNotNeededJustOne (10 + 22 characters).
						// Any other leading bytes keep the loop reading until end of stream.
						if (buf.toString().equals("FakeStringRandomNotNeededJustOne"))
						{
							// OK we are done
							resultList.add(1);
							System.out.println("Adding and breaking");
							// After the break the server reads nothing more, and the finally block
							// closes the socket while the client may still be writing.
							break;
						} 
					}

					System.out.println("End reading from the socket");
					
				} catch (Exception e) {
					e.printStackTrace();
					exceptionList.add(e);
				} finally {
					try {
						if (sslsocket != null) {
							sslsocket.close();
							sslserversocket.close();
						}
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		});
		
		Thread client = new Thread(new Runnable() {
			
			@Override
			public void run() {
				try {
					
				AuditInfo info = new AuditInfo();
				info.setHost("localhost");
				info.setPort(PORT);
				String random = "RandomNotNeededJustOne";
				info.setAuditDetails(("FakeString" + random).getBytes(), ("FakeString" + random + random).getBytes(),
						("FakeString" + random + random + random).getBytes());
				ArrayList<AuditInfo> list = new ArrayList<AuditInfo>(1);
				list.add(info);
				
				// list2 holds the same AuditInfo instance, so the second send offers identical
				// detail bytes.
				ArrayList<AuditInfo> list2 = new ArrayList<AuditInfo>(1);
				list2.add(info);
				System.out.println("Client is ready");
				latch.countDown();
				latch.await();
				System.out.println("Client latch removed " + latch.getCount());
				// Both sends go through this one instance.
				AuditBuffer buf = new AuditBuffer(conf);
				// first buffer
				System.out.println("Sending the first");
				buf.send(list);

				// second buffer
				System.out.println("Sending the second");
				buf.send(list2);
				} catch (Exception e) 
				{
					e.printStackTrace();
					exceptionList.add(e);
				} 
			}
		});
		
		// newWorkStealingPool runs tasks on ForkJoinPool threads, which are daemon threads.
		ExecutorService exec = Executors.newWorkStealingPool();
		exec.submit(client);
		exec.submit(server);

		// Returns once both workers have counted down, that is, once the listener is bound and the
		// client has built its lists.
		latch.await();
		System.out.println("All the services are up");
		
		// wait in any case
		Thread.sleep(DEFAULT_THREAD_WAITING_TIME);
		
		Assert.assertEquals(0, exceptionList.size());
		Assert.assertEquals(1, resultList.size());
		Assert.assertEquals(1, resultList.get(0).intValue());
		// Exactly one row must be left in the queue file after both sends.
		Assert.assertEquals(1, dbSize(tempFile.getAbsolutePath()));
        
        tempFile.delete();
	}
	
	/**
	 * Queuing is off, the payload is about 29 MB of random bytes, and the listener closes after 12
	 * bytes. The client must record exactly one exception and the server none.
	 */
	@Test
	public final void testSendAuditButWithVerySlowConnectionClosedAfterWritingTwelveBytes() throws Exception 
	{
		
		final CountDownLatch latch = new CountDownLatch(2);
		final LinkedList<Throwable> clientExceptionList = new LinkedList<Throwable>();
		final LinkedList<Throwable> serverExceptionList = new LinkedList<Throwable>();
		
		final StandaloneConfiguration conf = new StandaloneConfiguration();
		conf.setHost("localhost");
		conf.setTcpsport(PORT);
		conf.setMyKeystore(ks);
		conf.setMyTruststore(ts);
		conf.setMyKeystorePassword("spirit");
		conf.setTlsProtocol("TLSv1.2");
		conf.setCiphersuite("TLS_RSA_WITH_AES_128_CBC_SHA");
		conf.setQueueAudits(false);
		
		Thread server = new Thread(new Runnable() {
			
			@Override
			public void run() {
				
				ServerSSLSocket server = new ServerSSLSocket();
				String[] suites = new String[1];
				suites[0] = conf.getCiphersuite();
				SSLServerSocket sslserversocket = null;

					try {
					sslserversocket =
							server.init(PORT, suites, conf.getMyKeystore(), "spirit", 
									conf.getMyTruststore(), null);
					
					SSLSocket sslsocket = null;
					System.out.println("Server is ready");
					
					// Counts down without awaiting. The main thread's await returns once
					// the client has also counted down.
					latch.countDown();
					System.out.println("Server latch removed");
					// The listener is bound before the countDown, so a client connecting before
					// accept is held by the listen backlog instead of being refused.
					sslsocket = (SSLSocket) sslserversocket.accept();
					
					// Let's read data
					InputStream in = null;
					in = sslsocket.getInputStream();

					StringBuffer buf = new StringBuffer();
					int userInput;
					int bytesRead = 0;
					while ((userInput = in.read()) != -1) 
					{
						buf.append((char)userInput);
						// The pre-increment counts this byte first, so the loop ends after exactly
						// MAX_BYTES_READ = 12 bytes, or earlier at end of stream.
						if (++bytesRead == MAX_BYTES_READ)
						{
							System.out.println("Read " + MAX_BYTES_READ +  " bytes, stopping");
							break;
						}
					}
					
					// These closes sit inside the try with no finally, so they run only when
					// reading ended without an exception.
					sslsocket.close();
					sslserversocket.close();
				} catch (Exception e) {
					e.printStackTrace();
					serverExceptionList.add(e);
				}
			}
		});
		
		Thread client = new Thread(new Runnable() {
			
			@Override
			public void run() {
				try {
					
				AuditInfo info = new AuditInfo();
				info.setHost("localhost");
				info.setPort(PORT);
				// take some space
				byte[] myBuf = new byte[MAX_JUNK_SIZE];
				Random rand = new Random();
				// Fills all 9,700,000 bytes, each from the low 8 bits of nextInt(), before the
				// client counts down.
				for (int i = 0; i < myBuf.length; i++)
				{
					myBuf[i] = (byte) rand.nextInt();
				}
				
				info.setAuditDetails(myBuf, myBuf, myBuf);
				
				ArrayList<AuditInfo> list = new ArrayList<AuditInfo>(1);
				list.add(info);

				System.out.println("Client is ready for operations");
				latch.countDown();
				System.out.println("Client Latch removed");
				AuditBuffer abuf = new AuditBuffer(conf);
				abuf.send(list);
				} catch (Exception e) 
				{
					e.printStackTrace();
					clientExceptionList.add(e);
				} 
			}
		});
		
		ExecutorService exec = Executors.newCachedThreadPool();
		exec.submit(client);
		exec.submit(server);

		latch.await();
		System.out.println("All the services are up");
		
		// wait in any case
		Thread.sleep(DEFAULT_THREAD_WAITING_TIME);
		
		Assert.assertEquals(0, serverExceptionList.size());
		// With queuing off, the write cut short by the server's close must surface as the client's
		// single recorded exception.
		Assert.assertEquals(1, clientExceptionList.size());
	}
	
	/**
	 * Same 12-byte cutoff, but with queuing on, a zero-filled payload and both sides awaiting each
	 * other. The failed delivery must be absorbed, leaving no client exception and one queued row.
	 */
	@Test
	public final void testSendAuditButWithVerySlowConnectionClosedAfterWritingTwelveBytesWithBuffering() throws Exception 
	{
		
		// Not declared final, but effectively final, which lets the anonymous classes capture it.
		CountDownLatch latch = new CountDownLatch(2);
		final LinkedList<Throwable> clientExceptionList = new LinkedList<Throwable>();
		final LinkedList<Throwable> serverExceptionList = new LinkedList<Throwable>();
		
		final StandaloneConfiguration conf = new StandaloneConfiguration();
		conf.setHost("localhost");
		conf.setTcpsport(PORT+2);
		conf.setMyKeystore(ks);
		conf.setMyTruststore(ts);
		conf.setMyKeystorePassword("spirit");
		conf.setTlsProtocol("TLSv1.2");
		conf.setCiphersuite("TLS_RSA_WITH_AES_128_CBC_SHA");
		conf.setQueueAudits(true);

        File tempFile = File.createTempFile("JUNIT","AUDITTRAIL");
        conf.setQueueFile(tempFile.getAbsolutePath());
		
		Thread server = new Thread(new Runnable() {
			
			@Override
			public void run() {
				
				ServerSSLSocket server = new ServerSSLSocket();
				String[] suites = new String[1];
				suites[0] = conf.getCiphersuite();
				SSLServerSocket sslserversocket = null;
				SSLSocket sslsocket = null;
				
				try {
					sslserversocket =
							server.init(PORT+2, suites, conf.getMyKeystore(), "spirit", 
									conf.getMyTruststore(), null);
					
					System.out.println("Server is ready");

					latch.countDown();
					latch.await();
					
					System.out.println("Server restarted");
					
					sslsocket = (SSLSocket) sslserversocket.accept();
					
					// Let's read data
					InputStream in = null;
					in = sslsocket.getInputStream();

					StringBuffer buf = new StringBuffer();
					int userInput;
					int bytesRead = 0;
					while ((userInput = in.read()) != -1) 
					{
						buf.append((char)userInput);
						if (++bytesRead == MAX_BYTES_READ)
						{
							System.out.println("Read " + MAX_BYTES_READ +  " bytes, stopping");
							// The stream and socket are closed as soon as 12 bytes arrive. The
							// finally block closes the socket again, which Socket.close treats as
							// a no-op, and then closes the listener.
							in.close();
							sslsocket.close();
							break;
						}
					}
					
				} catch (Exception e) {
					e.printStackTrace();
					serverExceptionList.add(e);
				} finally {
					try {
						if (sslsocket != null) {
							sslsocket.close();
							sslserversocket.close();
						}
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		});
		
		Thread client = new Thread(new Runnable() {
			
			@Override
			public void run() {
				try {
					
				AuditInfo info = new AuditInfo();
				info.setHost("localhost");
				info.setPort(PORT);
				// take some space
				byte[] myBuf = new byte[MAX_JUNK_SIZE];
				info.setAuditDetails(myBuf, myBuf, myBuf);
				ArrayList<AuditInfo> list = new ArrayList<AuditInfo>(1);
				list.add(info);

				System.out.println("Client is ready");
				
				latch.countDown();
				
				latch.await();
				
				System.out.println("Client restarted");
				
				AuditBuffer abuf = new AuditBuffer(conf);
				abuf.send(list);
				} catch (Exception e) 
				{
					e.printStackTrace();
					clientExceptionList.add(e);
				} 
			}
		});
		
		ExecutorService exec = Executors.newCachedThreadPool();
		exec.submit(client);
		exec.submit(server);

		latch.await();
		System.out.println("All the services are up");
		
		// wait in any case
		Thread.sleep(DEFAULT_THREAD_WAITING_TIME);
		
		Assert.assertEquals(0, serverExceptionList.size());
		Assert.assertEquals(0, clientExceptionList.size());
		// One row must be queued for the interrupted audit, and clientExceptionList must stay
		// empty because queuing is on.
		Assert.assertEquals(1, dbSize(tempFile.getAbsolutePath()));
        
        tempFile.delete();
	}
	
	/**
	 * With the listener down, twelve audits are sent through a new AuditBuffer each and must all
	 * be queued. Then the listener binds on PORT+2 and one more audit is sent. The assertions
	 * require thirteen marker matches at the server and an empty queue file, so the queued backlog
	 * must be delivered along with the new audit.
	 */
	@Test
	public final void testTenAuditsObserveThemQueuedThenWakeUpSeeElevenAuditsStoredAndZeroBuffered() throws Exception 
	{
		
		final LinkedList<Throwable> clientExceptionList = new LinkedList<Throwable>();
		final LinkedList<Throwable> serverExceptionList = new LinkedList<Throwable>();
		final LinkedList<Integer> serverReturnValues = new LinkedList<Integer>();
		
		// One count per offline send, 10 + 2 = 12; the server stays unbound until all twelve sends
		// have returned.
		final CountDownLatch clientLatch = new CountDownLatch(MAX_LOOP_FILL_RINGBUFFER_CAPACITY + 2);
		final CountDownLatch serverLatch = new CountDownLatch(2);
		// Counted down only when the server's read loop reaches end of stream; this gates the
		// client's final empty-queue check.
		final CountDownLatch serverDoneLatch = new CountDownLatch(1);
		
		StandaloneConfiguration conf = new StandaloneConfiguration();
		conf.setHost("localhost");
		conf.setTcpsport(PORT+2);
		conf.setMyKeystore(ks);
		conf.setMyTruststore(ts);
		conf.setMyKeystorePassword("spirit");
		conf.setTlsProtocol("TLSv1.2");
		conf.setCiphersuite("TLS_RSA_WITH_AES_128_CBC_SHA");
		conf.setSocketTimeout(DEFAULT_SOCK_TOUT);
		
		conf.setQueueAudits(true);

        File tempFile = File.createTempFile("JUNIT","AUDITTRAIL");
        conf.setQueueFile(tempFile.getAbsolutePath());
		
		Thread server = new Thread(new Runnable() {
			
			@Override
			public void run() {
				try {
					System.out.println("SERVER: started, socket not initialized, waiting for client to send 10 audits "
							+ "failed");
					// Blocks until the twelfth send has returned, so every earlier connection
					// attempt finds no listener on PORT+2.
					clientLatch.await();
					System.out.println("SERVER: Client sent the audits! Now I am starting ");
				} catch (InterruptedException e1) {
					// An interruption is rethrown instead of recorded, so it reaches neither
					// exception list.
					throw new RuntimeException(e1);
				}
				System.out.println("SERVER: initializing the socket");
				ServerSSLSocket server = new ServerSSLSocket();
				String[] suites = new String[1];
				suites[0] = conf.getCiphersuite();
				SSLServerSocket sslserversocket = null;
				SSLSocket sslsocket = null;
				
				try {
					System.out.println("SERVER: Socket is in INIT");
					
					// The first countDown comes before init and the second after init returns. So
					// the client's serverLatch.await(), and the main thread's,
					// return only once init has returned.
					serverLatch.countDown();

					sslserversocket =
							server.init(PORT+2, suites, conf.getMyKeystore(), "spirit", 
									conf.getMyTruststore(), null);
					System.out.println("SERVER: Socket is in ACCEPT");

					
					serverLatch.countDown();
					
					sslsocket = (SSLSocket) sslserversocket.accept();
					
					System.out.println("SERVER: Socket is reading");
					
					// Let's read data
					InputStream in = null;
					in = sslsocket.getInputStream();
					
					// Let's read the bytes from the socket
					StringBuffer buf = new StringBuffer();
					int userInput;

					// Ends only at end of stream, when the client side closes the connection; no
					// match stops the loop.
					while ((userInput = in.read()) != -1) 
					{
						buf.append((char)userInput);
						// Uses contains rather than equals because the queued audits carry a
						// numeric suffix after the marker, e.g.
						// "FakeStringRandomNotNeededJustOne11". Resetting the buffer after a
						// match means the same bytes are never matched twice.
						if (buf.toString().contains("FakeStringRandomNotNeededJustOne"))
						{
							serverReturnValues.add(1);
							System.out.println("SERVER: Adding to the queue: " + buf.toString());
							buf = new StringBuffer();
						} 
					}
					
					serverDoneLatch.countDown();
					System.out.println("SERVER: Execution done, exiting");
					
				} catch (Exception e) {
					e.printStackTrace();
					serverExceptionList.add(e);
				} finally {
					try {
						if (sslsocket != null) {
							sslsocket.close();
							sslserversocket.close();
						}
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		});
		
		Thread client = new Thread(new Runnable() {
			
			@Override
			public void run() {
				try {
					
				System.out.println("CLIENT: STARTING");
					
				// Twelve iterations, counter 0 to 11, each with a distinct suffix so no two audits
				// collapse into one row.
				for (int counter = 0; counter < MAX_LOOP_FILL_RINGBUFFER_CAPACITY + 2; counter++)
				{
					AuditInfo info = new AuditInfo();
					info.setHost("localhost");
					info.setPort(PORT-1);
					String random = "RandomNotNeededJustOne" + counter;
					info.setAuditDetails(("FakeString" + random).getBytes(),
							("FakeString" + random + random).getBytes(),
							("FakeString" + random + random + random).getBytes());
					ArrayList<AuditInfo> list = new ArrayList<AuditInfo>(1);
					list.add(info);
					
					AuditBuffer abuf = new AuditBuffer(conf);
					// each send will store its audit
					abuf.send(list);
					clientLatch.countDown();
					System.out.println("CLIENT: sent audit " + counter + ", latches to remove: " 
							+ clientLatch.getCount());
				}
				
				// make sure all the audits have been stored
				int size = dbSize(conf.getQueueFile());
				// Twelve rows expected; a mismatch throws, is recorded in clientExceptionList and
				// fails the main thread's assertion.
				if (size != MAX_LOOP_FILL_RINGBUFFER_CAPACITY+2)
				{
					throw new IllegalStateException("Well, wrong. The size is " + size + " but it must be " + 
							(MAX_LOOP_FILL_RINGBUFFER_CAPACITY+2));
				}
				
				System.out.println("CLIENT: all the audits are stored. Size: " + size);
					
				System.out.println("CLIENT: waiting for the server to come up");
				// Returns only after the server's second countDown, which follows init, so the
				// next send has a bound listener.
				serverLatch.await();
				
				System.out.println("CLIENT: server seems to be up, sending one additional audit ");
				
				// This audit sets no host or port and carries the bare marker with no numeric
				// suffix.
				AuditInfo info = new AuditInfo();

				String random = "RandomNotNeededJustOne";

				info.setAuditDetails(("FakeString" + random).getBytes(),
						("FakeString" + random + random).getBytes(),
						("FakeString" + random + random + random).getBytes());
				ArrayList<AuditInfo> list = new ArrayList<AuditInfo>(1);
				list.add(info);
				
				AuditBuffer abuf = new AuditBuffer(conf);
				abuf.send(list);
				System.out.println("CLIENT: sent audit");
				
				System.out.println("CLIENT: wait for the server to complete the READ operation");

				// Waits for the server to reach end of stream before checking that the queue file
				// is empty.
				serverDoneLatch.await();

				
				int sizeNew = dbSize(conf.getQueueFile());
				// Zero rows expected: the twelve queued audits must have left the file by the time
				// the connection closed.
				if (sizeNew != 0)
				{
					throw new IllegalStateException("Well, wrong. The size is " + sizeNew + " but it must be 0");
				}
				
				System.out.println("CLIENT: execution done, exiting");
				} catch (Exception e) 
				{
					e.printStackTrace();
					clientExceptionList.add(e);
				} 
			}
		});
		
		ExecutorService exec = Executors.newWorkStealingPool();
		exec.submit(client);
		exec.submit(server);

		// Waits for all twelve offline sends and for the server's bind, then sleeps 10000 ms so
		// delivery and reading can finish.
		clientLatch.await();
		serverLatch.await();
		System.out.println("Waiting");
		Thread.sleep(DEFAULT_THREAD_WAITING_TIME * 2); // and wait more! since it is the advanced test, 
													   // the waiting must be bigger
		Assert.assertEquals(0, serverExceptionList.size());
		Assert.assertEquals(0, clientExceptionList.size());		
		Assert.assertEquals(0, dbSize(tempFile.getAbsolutePath()));
		// 10 + 3 = 13 matches: the twelve queued audits plus the one sent after the server came
		// up.
		Assert.assertEquals(MAX_LOOP_FILL_RINGBUFFER_CAPACITY+3, serverReturnValues.size());
        
        tempFile.delete();
        System.out.println("Done");
	}

	/**
	 * Counts rows in the AuditBuffer table of the SQLite file at queueFile by stepping through a
	 * SELECT * result, so the SQLite JDBC driver must be on the classpath. Any failure, including
	 * a missing table, becomes an IllegalStateException; inside a worker it lands in that worker's
	 * exception list, and on the main thread it fails the test.
	 */
	private int dbSize(final String queueFile) 
	{
		
		int counter = 0;
		Connection connection = null;
		try {

			String url = "jdbc:sqlite:" + queueFile;
			connection = DriverManager.getConnection(url);
			ResultSet rs = null;
			String stmt = "SELECT * FROM AuditBuffer";
			Statement stmtHandle = connection.createStatement();
			// Sets the number of seconds the driver will wait for a Statement object to execute to the given number of seconds.
			stmtHandle.setQueryTimeout(QUERYTIMEOUT); 
			rs = stmtHandle.executeQuery(stmt);

			// Counts by iterating the rows one by one; an empty table gives 0.
			while (rs.next())
			{
				counter++;
			}
			
		} catch (Exception e) 
		{
			
			throw new IllegalStateException(e);
		} finally {
			try {
				if (connection != null) 
					connection.close();
				
			} catch(SQLException e)  {
				// A failure to close also becomes an IllegalStateException; thrown from finally,
				// it replaces any exception already propagating from the try.
				throw new IllegalStateException(e);
			} 
		}
		return counter;
	}
}

/*
 * Tests AuditDBSQLite, a queue of AuditInfo records kept in a SQLite file, through store,
 * getItemSize, contains, get and delete. open builds one StandaloneConfiguration that points at a
 * temporary file, and each test opens its own AuditDBSQLite on that same file. Because the file is
 * shared, most tests assert zero rows on entry and delete what they stored before closing. A test
 * that leaves a row behind makes the next test's opening size check fail, whatever order JUnit
 * runs them in. getAudit1 and getAudit2 build audits that the tests expect to have different keys.
 */
package com.lanbelor.audit.client.test;

import com.lanbelor.audit.client.configuration.StandaloneConfiguration;
import com.lanbelor.audit.client.sender.AuditDBSQLite;
import com.lanbelor.audit.client.sender.AuditInfo;
import com.lanbelor.log.util.rfc5424.AuditTestHelper;

import java.io.File;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.apache.log4j.BasicConfigurator;
import org.joda.time.DateTime;
import org.junit.Assert;
import org.junit.BeforeClass;
import org.junit.Test;

/***
 * 
 * Standard test case.
 */
public class TestAuditDBSQLite {
    /**
     * Negated before use, these give the two bytes that getAudit1 decodes as UTF-8 and splices
     * into an attribute value.
     */
    private static final int UTF8VALUE1 = 61;
    private static final int UTF8VALUE2 = 97;
    /**
     * Number of concurrent stores in testInsertMultithread, and so the row count it expects
     * afterwards.
     */
    private static final int THREADS = 8;

    /**
     * Absolute path of the queue file shared by every test; set once in open.
     */
    private static String file;

    /**
     * Shared configuration with queuing switched on; each AuditDBSQLite built from it uses the
     * file above.
     */
    private static StandaloneConfiguration conf;

    @BeforeClass
    public static void open() throws Exception {
	conf = AuditTestHelper.prepareConf();
	// createTempFile creates a file to reserve a unique name; the file is then removed and only
	// the path is kept, so no file exists there when the first test opens the database.
	file = File.createTempFile("SQL", "AUDITTEST").getAbsolutePath();
	final File f = new File(file);
	if (f.exists()) {
	    f.delete();
	}
	System.out.println(file);
	// Set here, before any test builds an AuditDBSQLite from conf, so every instance sees the same
	// queue file.
	conf.setQueueAudits(true);
	conf.setQueueFile(file);
	BasicConfigurator.configure();
    }

    @Test
    public final void testStoreTwice() throws Exception {
	// Storing the same AuditInfo twice must leave one row, so store is expected to skip a record
	// whose MD5 key is already present.
	final AuditDBSQLite db = new AuditDBSQLite(conf);
	Assert.assertNotNull(db);
	Assert.assertEquals(0, db.getItemSize());

	final AuditInfo ai = getAudit1();
	db.store(ai);
	Assert.assertEquals(1, db.getItemSize());
	db.store(ai);
	Assert.assertEquals(1, db.getItemSize());

	// Removing the row keeps the shared file empty for the next test's zero-size check.
	db.delete(ai.getMD5Key());
	db.close();
    }

    @Test
    public final void testStoreTwiceDifferentAuditInfo() throws Exception {
	final AuditDBSQLite db = new AuditDBSQLite(conf);
	Assert.assertNotNull(db);
	Assert.assertEquals(0, db.getItemSize());

	final AuditInfo ai = getAudit1();
	db.store(ai);
	Assert.assertEquals(1, db.getItemSize());
	// A second getAudit1 call gives a new object whose header timestamp may differ, yet the test
	// still expects one row, so the two keys must match.
	final AuditInfo ai2 = getAudit1();
	db.store(ai2);
	Assert.assertEquals(1, db.getItemSize());

	// When both keys match, the second delete targets a row that is already gone; the test expects
	// that to pass without error.
	db.delete(ai2.getMD5Key());
	db.delete(ai.getMD5Key());

	db.close();
    }

    @Test
    public final void testStoreTwiceDifferentAudits() throws Exception {
	final AuditDBSQLite db = new AuditDBSQLite(conf);
	Assert.assertNotNull(db);
	Assert.assertEquals(0, db.getItemSize());

	final AuditInfo ai = getAudit1();
	db.store(ai);
	Assert.assertEquals(1, db.getItemSize());
	final AuditInfo ai2 = getAudit2();
	db.store(ai2);
	// getAudit2 has a different header and XML, so its key is distinct and the count rises to 2.
	Assert.assertEquals(2, db.getItemSize());

	db.delete(ai2.getMD5Key());
	db.delete(ai.getMD5Key());

	db.close();
    }

    @Test
    public final void testInsert() throws Exception {
	final AuditDBSQLite db = new AuditDBSQLite(conf);
	Assert.assertNotNull(db);
	Assert.assertEquals(0, db.getItemSize());

	final AuditInfo ai = getAudit1();
	db.store(ai);
	Assert.assertEquals(1, db.getItemSize());
	db.delete(ai.getMD5Key());
	db.close();
    }

    @Test
    public final void testDelete() throws Exception {
	final AuditDBSQLite db = new AuditDBSQLite(conf);
	Assert.assertNotNull(db);
	Assert.assertEquals(0, db.getItemSize());

	final AuditInfo ai = getAudit1();
	db.store(ai);
	Assert.assertEquals(1, db.getItemSize());

	db.delete(ai.getMD5Key());
	// After delete the row is gone, so getItemSize falls back to 0.
	Assert.assertEquals(0, db.getItemSize());

	db.close();
    }

    @Test
    public final void testIsIn() throws Exception {
	final AuditDBSQLite db = new AuditDBSQLite(conf);
	Assert.assertNotNull(db);
	Assert.assertEquals(0, db.getItemSize());

	final AuditInfo ai = getAudit1();
	db.store(ai);
	Assert.assertEquals(1, db.getItemSize());

	if (!db.contains(ai.getMD5Key())) {
	    throw new IllegalArgumentException("The DB does not contain the value! ");
	}

	db.delete(ai.getMD5Key());
	db.close();
    }

    @Test(expected = IllegalArgumentException.class)
    public final void testIsInNot() throws Exception {
	final AuditDBSQLite db = new AuditDBSQLite(conf);
	Assert.assertNotNull(db);
	Assert.assertEquals(0, db.getItemSize());

	// Nothing was stored, so contains returns false and the test's own throw supplies the
	// IllegalArgumentException that the annotation expects; close is not reached on that path.
	if (!db.contains("Test")) {
	    throw new IllegalArgumentException("The DB does not contain the value! ");
	}
	db.close();
    }

    @Test
    public final void testGet() throws Exception {
	final AuditDBSQLite db = new AuditDBSQLite(conf);
	Assert.assertNotNull(db);

	Assert.assertEquals(0, db.getItemSize());
	final AuditInfo ai = getAudit1();
	db.store(ai);
	Assert.assertEquals(1, db.getItemSize());

	// get rebuilds an AuditInfo from the stored row by key; the checks compare the key and the
	// detail array with the original.
	final AuditInfo aii = db.get(ai.getMD5Key());
	Assert.assertNotNull(aii);
	Assert.assertEquals(aii.getMD5Key(), ai.getMD5Key());
	Assert.assertArrayEquals(aii.getAuditDetails(), ai.getAuditDetails());
	db.delete(ai.getMD5Key());
	// The audit read back equals the stored one, so a hash set holding one finds the other.
	Assert.assertTrue(new HashSet<AuditInfo>(Collections.singleton(ai)).contains(aii));
	db.close();
    }

    /**
     * Each thread opens its own AuditDBSQLite on the one queue file and stores its own audit; all
     * must be there afterwards, once each.
     */
    @Test
    public final void testInsertMultithread() throws Exception {
	// Each task captures its own byte array with a distinct n attribute, so each audit gets a
	// different key; all three detail arguments share that array.
	final List<Callable<String>> stores = new ArrayList<Callable<String>>();
	for (int i = 0; i < THREADS; i++) {
	    final byte[] audit = ("<AuditMessage n=\"" + i + "\"/>").getBytes();
	    stores.add(() -> {
		final AuditInfo ai = new AuditInfo();
		ai.setAuditDetails(audit, audit, audit);
		// Each task writes through a separate AuditDBSQLite on the shared file, so the stores run
		// concurrently against one database.
		new AuditDBSQLite(conf).store(ai);
		return ai.getMD5Key();
	    });
	}
	final ExecutorService pool = Executors.newFixedThreadPool(THREADS);
	// invokeAll blocks until every task has finished, so the count below sees all stores; a failed
	// store surfaces later as an ExecutionException from key.get().
	final List<Future<String>> keys = pool.invokeAll(stores);
	pool.shutdown();

	final AuditDBSQLite db = new AuditDBSQLite(conf);
	// Expects exactly one row per task: no store lost and none duplicated.
	Assert.assertEquals(THREADS, db.getItemSize());
	for (final Future<String> key : keys) {
	    Assert.assertTrue(db.contains(key.get()));
	    db.delete(key.get());
	}
	db.close();
    }

    /**
     * File.delete signals failure by returning false rather than throwing.
     */
    public static void delete(String dir) {
	final File f = new File(dir);
	f.delete();
    }

    private AuditInfo getAudit1() throws Exception {
	// Syslog header with version 1, the current time and fixed host, app, process and message
	// fields; the time changes from call to call.
	String tosend = "<50>1 " + new DateTime().toString() + " host6.example JunitTEST 35 1771533970 - ";

	String auditTrail1 = "<AuditMessage>";
	auditTrail1 += "<EventIdentification EventActionCode=\"E\"";
	auditTrail1 += "    EventDateTime=\"2009-10-14T11:49:22.573+02:00\" EventOutcomeIndicator=\"0\">\n";
	auditTrail1 += "    <EventID code=\"110100\" codeSystem=\"\" codeSystemName=\"DCM\" displayName=\"Application Activity\"/>\n";
	auditTrail1 += "    <EventTypeCode code=\"110120\" codeSystem=\"\" codeSystemName=\"DCM\" displayName=\"Application Start\"/>\n";
	auditTrail1 += "</EventIdentification>\n";
	auditTrail1 += "<ActiveParticipant NetworkAccessPointID=\"203.0.113.1\"";
	auditTrail1 += "    NetworkAccessPointTypeCode=\"2\" UserID=\"root\"";
	auditTrail1 += "    UserIsRequestor=\"false\" UserName=\"\">\n";
	auditTrail1 += "     <RoleIDCode code=\"110150\" codeSystem=\"\" codeSystemName=\"DCM\" displayName=\"Application\"/>\n";
	auditTrail1 += "  </ActiveParticipant>\n";
	auditTrail1 += " <AuditSourceIdentification AuditEnterpriseSiteID=\"Sample Corp "
		+ new String(new byte[] { -TestAuditDBSQLite.UTF8VALUE1, -TestAuditDBSQLite.UTF8VALUE2 }, "UTF-8") + "\" AuditSourceID=\"SamplePIXV3UpdateListener\">\n";
	auditTrail1 += "     <AuditSourceTypeCode code=\"PAT_IDENTITY_X_REF_MGR\" codeSystem=\"\"";
	auditTrail1 += "         codeSystemName=\"IHE Actors\" displayName=\"IHE PIX Manager\"/>\n";
	auditTrail1 += "    </AuditSourceIdentification>";
	auditTrail1 += "</AuditMessage>";

	final AuditInfo info = new AuditInfo();

	final String full = tosend + auditTrail1;
	// Details are, in order: the character count of full, a space and full, as bytes; the bare
	// XML; and full itself. A 900-character full gives a first array that starts with "900 ".
	info.setAuditDetails(new String(full.length() + " " + full).getBytes(), auditTrail1.getBytes(), full.getBytes());
	info.setHost("localhost");
	info.setPort(1);

	return info;
    }

    private AuditInfo getAudit2() throws NoSuchAlgorithmException {
	// Same layout as getAudit1 but with a different priority and XML body, so the tests expect
	// this audit's key to differ from audit 1's.
	String tosend = "<85>1 " + new DateTime().toString() + " host6.example JunitTEST 35 1771533970 - ";

	String auditTrail2 = "<?xml version=\"1.0\" encoding=\"ASCII\"?><AuditMessage xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\"";
	auditTrail2 += " xsi:noNamespaceSchemaLocation=\"healthcare-security-audit.xsd\"><EventIdentification EventActionCode=\"E\" ";
	auditTrail2 += "EventDateTime=\"2010-02-03T23:23:53.734+05:30\" EventOutcomeIndicator=\"0\"><EventID code=\"110112\" displayName=\"Query\" ";
	auditTrail2 += "codeSystemName=\"DCM\"/><EventTypeCode code=\"ITI-21\" displayName=\"Patient Demographics Query\" codeSystemName=\"IHE Transactions\"/>";
	auditTrail2 += "</EventIdentification><ActiveParticipant UserID=\"Patient_Identity_X_REF_MGR_INITIATE |Patient_Identity_X_REF_MGR_INITIATE \"";
	auditTrail2 += " AlternativeUserID=\"4588\" UserIsRequestor=\"true\" NetworkAccessPointID=\"203.0.113.2\" NetworkAccessPointTypeCode=\"2\">";
	auditTrail2 += "<RoleIDCode code=\"110153\" displayName=\"Source\" codeSystemName=\"DCM\"/>" + "</ActiveParticipant><ActiveParticipant UserID=\"jdoe\" UserIsRequestor=\"true\"/>";
	auditTrail2 += "<ActiveParticipant UserID=\"CIS_GE_EMR|CIS_GE_EMR\" UserIsRequestor=\"false\" NetworkAccessPointID=\"203.0.113.3\" NetworkAccessPointTypeCode=\"2\">";
	auditTrail2 += "<RoleIDCode code=\"110152\" displayName=\"Destination\" codeSystemName=\"DCM\"/></ActiveParticipant><AuditSourceIdentification AuditSourceID=\"CIS_GE_EMR\"/>"
		+ "<ParticipantObjectIdentification ParticipantObjectID=\"171678300\" ParticipantObjectTypeCode=\"1\" ParticipantObjectTypeCodeRole=\"1\">"
		+ "<ParticipantObjectIDTypeCode code=\"2\" displayName=\"Patient Number\" codeSystemName=\"RFC-3881\"/></ParticipantObjectIdentification>"
		+ "<ParticipantObjectIdentification ParticipantObjectID=\"\" ParticipantObjectTypeCode=\"2\" ParticipantObjectTypeCodeRole=\"24\"><ParticipantObjectIDTypeCode code=\"ITI-21\" displayName=\"Patient Demographics Query\" codeSystemName=\"IHE Transactions\"/><ParticipantObjectDetail type=\"MSH-10\" value=\"NDE=\"/></ParticipantObjectIdentification></AuditMessage>";

	final AuditInfo info = new AuditInfo();

	final String full = tosend + auditTrail2;
	info.setAuditDetails(new String(full.length() + " " + full).getBytes(), auditTrail2.getBytes(), full.getBytes());
	info.setHost("localhost");
	info.setPort(1);

	return info;
    }
}

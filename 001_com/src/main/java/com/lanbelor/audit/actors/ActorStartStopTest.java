/*
 * Builds application entity start and stop audit messages and checks them. The messages are made
 * three ways: the older constructor taking a coded value and ActiveParticipant objects, the flat
 * constructor taking plain strings, and ActorStartStop.Builder. Each test prints the XML, and all
 * but the first write it under test/testData/auditGenerated and pass it to
 * TestHelper.checkAgainstGazelle with the general-format profile and the Start or Stop profile.
 * AuditLib.init runs once before any test, and every test relies on that setup.
 */
package com.lanbelor.audit.actors;

import com.lanbelor.audit.ActiveParticipant;
import com.lanbelor.audit.AuditLib;
import com.lanbelor.audit.dicomsupp95.ActorStartStop;
import com.lanbelor.audit.transition.CodedValueType;
import com.lanbelor.audit.transition.EventOutcomeIndicatorCodes;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;

import org.junit.Assert;
import org.junit.BeforeClass;
import org.junit.Test;

public class ActorStartStopTest {

	/**
	 * Runs once for the class before the first test, so library setup is not repeated per test
	 * method.
	 */
	@BeforeClass
	public static void setUpBeforeClass() throws Exception {
		AuditLib.init();
	}
	@Test
	public void testAbdallah() throws Exception {
		// Uses the flat constructor with the JVM's user.name. It only prints the XML and asserts
		// nothing, so it fails only if building or serialising throws.
		ActorStartStop audit = new ActorStartStop(true, EventOutcomeIndicatorCodes.NOMINAL_SUCCESS, "RESP_GATEWAY", "CHECKTHIS FUCKING AUDIT SOURCE ID", null, "RESP_GATEWAY", "4", System.getProperty("user.name"), null, "127.0.0.1", true);
		System.out.println(AuditLib.toString(audit.getXML()));
		
	}
	
	@Test
	public void testOldConstructor() throws Exception{
		// The leading true, paired with the Start profile checked below, marks a start event; the
		// coded value and the two ActiveParticipant arguments feed the older constructor form.
		ActorStartStop ass = new ActorStartStop(true, EventOutcomeIndicatorCodes.NOMINAL_SUCCESS, 
				"auditSourceID", "Example Vendor Corp", new CodedValueType("PAT_IDENTITY_CONSUMER", null, "IHE Actors", "IHE PIX Consumer"), 
				new ActiveParticipant("Example PIX Consumer", null, System.getProperty("os.name"), "127.0.0.1", "2"), 
				new ActiveParticipant(System.getProperty("user.name"), null), null, null);
		System.out.println(AuditLib.toString(ass.getXML()));
		// The launcher has no alternative id, so none is written.
		Assert.assertFalse(AuditLib.toString(ass.getXML()).contains("AlternativeUserID=\"null\""));

		// The path is relative to the working directory. FileOutputStream throws if
		// test/testData/auditGenerated does not exist, and it overwrites any existing file.
		File f = new File("test/testData/auditGenerated/ActorStartStopConstructor.xml");
		// getBytes uses the platform default charset, so non-ASCII values such as an unusual user
		// or OS name are encoded differently from machine to machine.
		ByteBuffer bb = ByteBuffer.wrap(AuditLib.toString(ass.getXML()).getBytes());
		FileOutputStream fos  = new FileOutputStream(f);
		FileChannel chan = fos.getChannel();
		chan.write(bb);
		chan.close();
		fos.close();
		// Two profiles are checked in turn, first the general message rules and then the Start
		// rules; the first failing check ends the test.
		TestHelper.checkAgainstGazelle("IHE - DICOM - General Message Format Conventions [DICOM extension compatible]", ass.getXML());
		TestHelper.checkAgainstGazelle("IHE - DICOM - Application Entity Start [DICOM extension compatible]", ass.getXML());		
	}

	@Test
	public void testOldConstructorStop() throws Exception{
		// Same inputs as testOldConstructor except false, which the Stop profile check below pairs
		// with a stop event.
		ActorStartStop ass = new ActorStartStop(false, EventOutcomeIndicatorCodes.NOMINAL_SUCCESS, 
				"auditSourceID", "Example Vendor Corp", new CodedValueType("PAT_IDENTITY_CONSUMER", null, "IHE Actors", "IHE PIX Consumer"), 
				new ActiveParticipant("Example PIX Consumer", null, System.getProperty("os.name"), "127.0.0.1", "2"), 
				new ActiveParticipant(System.getProperty("user.name"), null), null, null);
		System.out.println(AuditLib.toString(ass.getXML()));

		File f = new File("test/testData/auditGenerated/ActorStartStopConstructorStop.xml");
		ByteBuffer bb = ByteBuffer.wrap(AuditLib.toString(ass.getXML()).getBytes());
		FileOutputStream fos  = new FileOutputStream(f);
		FileChannel chan = fos.getChannel();
		chan.write(bb);
		chan.close();
		fos.close();
		TestHelper.checkAgainstGazelle("IHE - DICOM - General Message Format Conventions [DICOM extension compatible]", ass.getXML());
		TestHelper.checkAgainstGazelle("IHE - DICOM - Application Entity Stop [DICOM extension compatible]", ass.getXML());
	}

	
	@Test
	public void testConstructor() throws Exception{
		// The flat constructor receives strings and nulls instead of ActiveParticipant objects.
		// Its output goes to the same file name as testOldConstructor, so whichever of the two
		// runs last leaves its XML there.
		ActorStartStop ass = new ActorStartStop(true, EventOutcomeIndicatorCodes.NOMINAL_SUCCESS, "Example PIX Manager", null, null, 
				"Example Vendor Corp", null, System.getProperty("user.name"), null, "127.0.0.1", true);
		System.out.println(AuditLib.toString(ass.getXML()));

		File f = new File("test/testData/auditGenerated/ActorStartStopConstructor.xml");
		ByteBuffer bb = ByteBuffer.wrap(AuditLib.toString(ass.getXML()).getBytes());
		FileOutputStream fos  = new FileOutputStream(f);
		FileChannel chan = fos.getChannel();
		chan.write(bb);
		chan.close();
		fos.close();
		TestHelper.checkAgainstGazelle("IHE - DICOM - General Message Format Conventions [DICOM extension compatible]", ass.getXML());
		TestHelper.checkAgainstGazelle("IHE - DICOM - Application Entity Start [DICOM extension compatible]", ass.getXML());		
	}

	@Test
	public void test() throws Exception{
		// The Builder takes the start flag, the outcome and two names, both PIX_MANAGER here. The
		// chained setters add the starting user, the audit source id and the access point, and
		// build() returns the message.
		ActorStartStop ass = new ActorStartStop.Builder(true, EventOutcomeIndicatorCodes.NOMINAL_SUCCESS, "PIX_MANAGER", "PIX_MANAGER")
		.setUserOrProcessStarting(System.getProperty("user.name")).setAuditSourceId("JDOE").setNetworkAccessPoint("localhost", false).build();
		System.out.println(AuditLib.toString(ass.getXML()));
		// The application code names the application.
		Assert.assertTrue(AuditLib.toString(ass.getXML()).contains("UserName=\"PIX_MANAGER\""));

		File f = new File("test/testData/auditGenerated/ActorStartStop.xml");
		ByteBuffer bb = ByteBuffer.wrap(AuditLib.toString(ass.getXML()).getBytes());
		FileOutputStream fos  = new FileOutputStream(f);
		FileChannel chan = fos.getChannel();
		chan.write(bb);
		chan.close();
		fos.close();
		TestHelper.checkAgainstGazelle("IHE - DICOM - General Message Format Conventions [DICOM extension compatible]", ass.getXML());
		TestHelper.checkAgainstGazelle("IHE - DICOM - Application Entity Start [DICOM extension compatible]", ass.getXML());
	}
	
	@Test
	public void testMinum() throws Exception{
		// Passes only the required builder arguments plus the starting user, giving the smallest
		// message that is expected to pass both profile checks.
		ActorStartStop ass = new ActorStartStop.Builder(true, EventOutcomeIndicatorCodes.NOMINAL_SUCCESS, "PIX_MANAGER", "PIX_MANAGER")
		.setUserOrProcessStarting(System.getProperty("user.name")).build();
		System.out.println(AuditLib.toString(ass.getXML()));

		File f = new File("test/testData/auditGenerated/ActorStartStopMinimum.xml");
		ByteBuffer bb = ByteBuffer.wrap(AuditLib.toString(ass.getXML()).getBytes());
		FileOutputStream fos  = new FileOutputStream(f);
		FileChannel chan = fos.getChannel();
		chan.write(bb);
		chan.close();
		fos.close();
		TestHelper.checkAgainstGazelle("IHE - DICOM - General Message Format Conventions [DICOM extension compatible]", ass.getXML());
		TestHelper.checkAgainstGazelle("IHE - DICOM - Application Entity Start [DICOM extension compatible]", ass.getXML());		
	}
}

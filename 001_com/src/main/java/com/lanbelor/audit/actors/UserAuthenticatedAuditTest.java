/*
 * Builds user authentication audits for login, logout and an IUA client authorization, prints each
 * one, checks a few attributes directly and then submits it to the validator under two profile
 * names. The login and logout tests write the serialized XML under test/testData/auditGenerated
 * before validating, so those files hold the last run's output even when validation then fails.
 * Each checkAgainstGazelle call sends the whole owner document of the element. It throws on a SOAP
 * fault or unless the response holds exactly three PASSED results.
 */
package com.lanbelor.audit.actors;

import com.lanbelor.audit.ActiveParticipant;
import com.lanbelor.audit.AuditLib;
import com.lanbelor.audit.dicomsupp95.IUAClientAuthorization;
import com.lanbelor.audit.dicomsupp95.security.UserAuthenticatedAudit;
import com.lanbelor.audit.transition.EventOutcomeIndicatorCodes;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;

import org.junit.Assert;
import org.junit.Test;
import org.w3c.dom.Element;

public class UserAuthenticatedAuditTest {
	/**
	 * This method is used to test the audit message of
	 * the User Authenticate Audit
	 */
	@Test
	public void testLogin()  throws Exception{		
		UserAuthenticatedAudit ass;
		// The third Builder argument is true here and false in testLogout; apart from it, only the
		// purpose of use differs between the two tests' builder inputs.
		ass = new UserAuthenticatedAudit.Builder(EventOutcomeIndicatorCodes.NOMINAL_SUCCESS, new ActiveParticipant(
				"Spirit PIX Consumer", 
				null,
				System.getProperty("os.name"), 
				"127.0.0.1",
				"2") , true).
				setSourceIdCode("1").
				setAuditSourceID("SpiritEHRPortal").
				setAuditSourceType("1").
				setHumanRequestor(new ActiveParticipant("UserID", "Sam")).
				setXuaPurposeOfUse("TREATMENT", "2.16.840.1.113883.3.18.7.1", "Medical Treatment").build();
		
		System.out.println(AuditLib.toString(ass.getXML()));
		// The first argument of setXuaPurposeOfUse is expected as the csd-code of the first
		// PurposeOfUse element; if none is written, item(0) is null and getAttribute throws a
		// NullPointerException instead of failing the assertion.
		Assert.assertEquals("TREATMENT", ((Element) ass.getXML().getElementsByTagName("PurposeOfUse").item(0)).getAttribute("csd-code"));
		File f = new File("test/testData/auditGenerated/UserAuthenticatedLogin.xml");
		// getBytes uses the platform default charset, and FileOutputStream throws if
		// test/testData/auditGenerated does not exist under the working directory.
		ByteBuffer bb = ByteBuffer.wrap((AuditLib.toString(ass.getXML())).getBytes());
		FileOutputStream fos = new FileOutputStream(f);
		FileChannel chan = fos.getChannel();
		chan.write(bb);
		chan.close();
		fos.close();
		// The ITI-2 login profile is used here, the logout profile in testLogout, and both tests
		// also run the general format profile.
		TestHelper.checkAgainstGazelle("IHE - DICOM - General Message Format Conventions"
				+" [DICOM extension compatible]", ass.getXML());
		TestHelper.checkAgainstGazelle("IHE - ITI-2 User Authentication Login"
				+" [DICOM extension compatible]", ass.getXML());
	}
	
	/**
	 * This method is used to test the audit message of
	 * the User Authenticate Audit on the logout
	 */
	@Test
	public void testLogout() throws Exception{
		UserAuthenticatedAudit ass;
		ass = new UserAuthenticatedAudit.Builder(EventOutcomeIndicatorCodes.NOMINAL_SUCCESS, new ActiveParticipant(
				"Spirit PIX Consumer", 
				null,
				System.getProperty("os.name"), 
				"127.0.0.1",
				"2") , false).
				setAuditSourceID("SpiritEHRPortal").
				setAuditSourceType("1").
				setSourceIdCode("1").
				setHumanRequestor(new ActiveParticipant("UserID", "Sam")).build();
		System.out.println(AuditLib.toString(ass.getXML()));
		File f = new File("test/testData/auditGenerated/UserAuthenticatedLogout.xml");
		ByteBuffer bb = ByteBuffer.wrap((AuditLib.toString(ass.getXML())).getBytes());
		FileOutputStream fos = new FileOutputStream(f);
		FileChannel chan = fos.getChannel();
		chan.write(bb);
		chan.close();
		fos.close();
		TestHelper.checkAgainstGazelle("IHE - DICOM - General Message Format Conventions"
				+" [DICOM extension compatible]", ass.getXML());
		TestHelper.checkAgainstGazelle("IHE - ITI-2 User Authentication Logout"
				+" [DICOM extension compatible]", ass.getXML());
	}

	@Test
	public void testIUAClientAuthorization() throws Exception {
		// No file is written for this audit; the assertion expects the first EventTypeCode element
		// to carry the code system name "IHE Transactions" before the validator is called.
		Element el = new IUAClientAuthorization().build(true, "ehr-portal-client", "192.168.10.5",
				"https://authz.example.org/oauth2/token?grant_type=client_credentials&scope=patient%2F*.read");
		System.out.println(AuditLib.toString(el));
		Assert.assertEquals("IHE Transactions", ((Element) el.getElementsByTagName("EventTypeCode").item(0)).getAttribute("codeSystemName"));
		TestHelper.checkAgainstGazelle("IHE - ITI-71 Authorization Client audit message [DICOM extension compatible]", el);
		TestHelper.checkAgainstGazelle("IHE - DICOM - General Message Format Conventions [DICOM extension compatible]", el);
	}
}

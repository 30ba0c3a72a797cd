/*
 * Builds an import audit for data read from USB media, with no human requestor, then prints it and
 * validates it against the import profile and the general format profile.
 */
package com.lanbelor.audit.actors;

import com.lanbelor.audit.ActiveParticipant;
import com.lanbelor.audit.AuditLib;
import com.lanbelor.audit.dicomsupp95.DataImportAudit;
import com.lanbelor.audit.dicomsupp95.MediaTypes;
import com.lanbelor.audit.transition.EventOutcomeIndicatorCodes;

import java.util.Arrays;
import java.util.LinkedList;

import org.junit.Test;
import org.w3c.dom.Element;

public class DataImportTest {

	@Test
	public void testImportFromUSB() throws Exception {
		// Against the export test the roles are swapped: the name list now holds the archive, and
		// the ActiveParticipant is the import station, addressed by IP (type "2").
		Element el = new DataImportAudit.Builder(EventOutcomeIndicatorCodes.NOMINAL_SUCCESS,
				new LinkedList<>(Arrays.asList("Example Vendor Archive")),
				new ActiveParticipant("Import Station", "Import Station", null, "192.168.10.3", "2"))
				.setAuditSourceID("Example Vendor Corp").setSourceIdCode("4").setAuditSourceType("4")
				.setDestinationMedia(MediaTypes.USB)
				.setPatients(new LinkedList<>(Arrays.asList("15000^^^&1.3.6.1.4.1.21367.13.20.4000&ISO")))
				.setStudyInstanceUID(new LinkedList<>(Arrays.asList("1.2.840.113619.2.55.3.604688119.868.1234567890.1")))
				.build().getXML();
		System.out.println(AuditLib.toString(el));
		TestHelper.checkAgainstGazelle("IHE - DICOM - Import [DICOM extension compatible]", el);
		TestHelper.checkAgainstGazelle("IHE - DICOM - General Message Format Conventions [DICOM extension compatible]", el);
	}
}

/*
 * Checks that an audit message built from the builders in the shared OpenSAML Configuration
 * marshals to the XML in a control file, that the same control file unmarshals back into the
 * expected object tree, and that a freshly built message can be found again in a HashSet. The
 * class setup runs once, configuring log4j and calling AuditLib.init, and every test relies on
 * that call having filled Configuration's builder, marshaller and unmarshaller factories for these
 * element names. testMarshall and testUnmarshall use one file path, so the values asserted after
 * unmarshalling are the ones testMarshall builds; changing either side means changing the control
 * file too.
 */
package com.lanbelor.audit.transition.test;

import com.lanbelor.audit.AuditLib;
import com.lanbelor.audit.actors.TestHelper;
import com.lanbelor.audit.transition.ActiveParticipantList;
import com.lanbelor.audit.transition.ActiveParticipantType;
import com.lanbelor.audit.transition.AuditMessageType;
import com.lanbelor.audit.transition.AuditSourceIdentificationType;
import com.lanbelor.audit.transition.AuditSourceTypeCodeList;
import com.lanbelor.audit.transition.AuditSourceTypeCodeType;
import com.lanbelor.audit.transition.CodedValueType;
import com.lanbelor.audit.transition.EventIDType;
import com.lanbelor.audit.transition.EventIdentificationType;
import com.lanbelor.audit.transition.EventOutcomeDescriptionType;
import com.lanbelor.audit.transition.EventOutcomeIndicatorCodes;
import com.lanbelor.audit.transition.EventTypeCodeList;
import com.lanbelor.audit.transition.EventTypeCodeType;
import com.lanbelor.audit.transition.MediaIdentifierType;
import com.lanbelor.audit.transition.MediaTypeList;
import com.lanbelor.audit.transition.MediaTypeType;
import com.lanbelor.audit.transition.NetworkAccessPointTypeCodes;
import com.lanbelor.audit.transition.OtherCodedValueType;
import com.lanbelor.audit.transition.ParticipantObjectDescriptionList;
import com.lanbelor.audit.transition.ParticipantObjectDescriptionType;
import com.lanbelor.audit.transition.ParticipantObjectDetailList;
import com.lanbelor.audit.transition.ParticipantObjectDetailType;
import com.lanbelor.audit.transition.ParticipantObjectIDTypeCodeType;
import com.lanbelor.audit.transition.ParticipantObjectIdentificationList;
import com.lanbelor.audit.transition.ParticipantObjectIdentificationType;
import com.lanbelor.audit.transition.ParticipantObjectQueryType;
import com.lanbelor.audit.transition.PurposeOfUseList;
import com.lanbelor.audit.transition.PurposeOfUseType;
import com.lanbelor.audit.transition.RoleIdCodeList;
import com.lanbelor.audit.transition.RoleIdCodeType;
import com.lanbelor.audit.transition.builders.ActiveParticipantTypeBuilder;
import com.lanbelor.audit.transition.builders.AuditMessageTypeBuilder;
import com.lanbelor.audit.transition.builders.AuditSourceIdentificationTypeBuilder;
import com.lanbelor.audit.transition.builders.AuditSourceTypeCodeTypeBuilder;
import com.lanbelor.audit.transition.builders.EventIDTypeBuilder;
import com.lanbelor.audit.transition.builders.EventIdentificationTypeBuilder;
import com.lanbelor.audit.transition.builders.EventOutcomeDescriptionTypeBuilder;
import com.lanbelor.audit.transition.builders.EventTypeCodeTypeBuilder;
import com.lanbelor.audit.transition.builders.MediaIdentifierTypeBuilder;
import com.lanbelor.audit.transition.builders.MediaTypeTypeBuilder;
import com.lanbelor.audit.transition.builders.ParticipantObjectDescriptionTypeBuilder;
import com.lanbelor.audit.transition.builders.ParticipantObjectDetailTypeBuilder;
import com.lanbelor.audit.transition.builders.ParticipantObjectIDTypeCodeTypeBuilder;
import com.lanbelor.audit.transition.builders.ParticipantObjectIdentificationTypeBuilder;
import com.lanbelor.audit.transition.builders.ParticipantObjectQueryTypeBuilder;
import com.lanbelor.audit.transition.builders.PurposeOfUseBuilder;
import com.lanbelor.audit.transition.builders.RoleIdCodeTypeBuilder;

import java.io.IOException;
import java.util.HashSet;
import java.util.Set;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactoryConfigurationError;

import org.apache.log4j.BasicConfigurator;
import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.junit.Assert;
import org.junit.BeforeClass;
import org.junit.Test;
import org.opensaml.xml.Configuration;
import org.opensaml.xml.ConfigurationException;
import org.opensaml.xml.XMLObject;
import org.opensaml.xml.XMLObjectBuilderFactory;
import org.opensaml.xml.io.Marshaller;
import org.opensaml.xml.io.MarshallerFactory;
import org.opensaml.xml.io.MarshallingException;
import org.opensaml.xml.io.Unmarshaller;
import org.opensaml.xml.io.UnmarshallerFactory;
import org.opensaml.xml.io.UnmarshallingException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.SAXException;

/**
 * JUnit 4 test class with no instance fields; each test fetches what it needs from the static
 * Configuration, so the tests do not depend on each other's run order.
 */
public class AuditMessageTypeTest {
	@BeforeClass
	public static void initialize() throws ConfigurationException {
		// Attaches a console appender to the root log4j logger so library logging shows during the
		// run; calling it a second time in the same JVM would add a second appender and duplicate
		// the output.
		BasicConfigurator.configure();
		// Must run before any getBuilder, getMarshaller or getUnmarshaller call below, because
		// every one of those lookups reads factories that the tests expect this call to populate.
		AuditLib.init();
	}

	@Test
	public void testMarshall() throws TransformerFactoryConfigurationError, TransformerException,
			MarshallingException, IOException, SAXException, ParserConfigurationException {

		// The builder factory is global state; each getBuilder call looks up a builder by the
		// element's QName and returns null when nothing is registered under that name, which is
		// what the assertNotNull checks catch.
		XMLObjectBuilderFactory bf = Configuration.getBuilderFactory();

		// The cast fails with ClassCastException if the registration maps this QName to a
		// different builder class.
		AuditMessageTypeBuilder amtb = (AuditMessageTypeBuilder) bf
				.getBuilder(AuditMessageType.DEFAULT_ELEMENT_NAME);
		Assert.assertNotNull(amtb);

		// The root starts with no children; each section below is built separately and attached to
		// it through its setter.
		final AuditMessageType auditMessage = amtb.buildObject();
		Assert.assertNotNull(auditMessage);

		EventIdentificationTypeBuilder eitb = (EventIdentificationTypeBuilder) bf
				.getBuilder(EventIdentificationType.DEFAULT_ELEMENT_NAME);
		Assert.assertNotNull(eitb);

		final EventIdentificationType eventIdentification = eitb.buildObject();
		Assert.assertNotNull(eventIdentification);

		// The instant carries an explicit UTC offset and a separate zone is passed with it; how
		// the zone shapes the written value is decided inside setEventDateTime, and the control
		// file has to match whatever that produces.
		eventIdentification.setEventDateTime(new DateTime("2015-02-20T10:26:58.713Z"),
				DateTimeZone.forID("Europe/Rome"));
		eventIdentification.setEventOutcomeIndicator(EventOutcomeIndicatorCodes.NOMINAL_SUCCESS);
		// The action code is passed as a bare string, so no check on allowed values happens here.
		eventIdentification.setEventActionCode("C");

		// Event ID
		EventIDTypeBuilder evidtb = (EventIDTypeBuilder) bf.getBuilder(EventIDType.DEFAULT_ELEMENT_NAME);

		final EventIDType eventId = evidtb.buildObject();
		// Coded values are made with new rather than through bf; each coded element in this test
		// follows the same pattern of filling four fields and handing the holder to setValue.
		CodedValueType cvt = new CodedValueType();
		cvt.setCsd_code("ISO_EV_ID");
		cvt.setCodeSystemName("ISO_EV_ID Normative");
		cvt.setDisplayName("ISO_EV_ID Information for eHealth");
		cvt.setOriginalText("ISO_EV_ID characters");
		eventId.setValue(cvt);
		eventIdentification.setEventID(eventId);

		// Event Type Code list
		EventTypeCodeTypeBuilder etctd = (EventTypeCodeTypeBuilder) bf
				.getBuilder(EventTypeCodeType.DEFAULT_ELEMENT_NAME);

		final EventTypeCodeType etctdCodeType = etctd.buildObject();
		CodedValueType cvt1 = new CodedValueType();
		cvt1.setCsd_code("ISO_ECT1_ID");
		cvt1.setCodeSystemName("ISO_ECT1_ID Normative");
		cvt1.setDisplayName("ISO_ECT1_ID Information for eHealth");
		cvt1.setOriginalText("ISO_ECT1_ID characters");
		etctdCodeType.setValue(cvt1);

		// The same builder is called again for the second entry, so one builder serves every
		// element of a given type.
		final EventTypeCodeType etctdCodeType2 = etctd.buildObject();
		CodedValueType cvt2 = new CodedValueType();
		cvt2.setCsd_code("ISO_ECT2_ID");
		cvt2.setCodeSystemName("ISO_ECT2_ID Normative");
		cvt2.setDisplayName("ISO_ECT2_ID Information for eHealth");
		cvt2.setOriginalText("ISO_ECT2_ID characters");
		etctdCodeType2.setValue(cvt2);

		// List wrappers are plain new objects; entries are added in the order they should appear,
		// and testUnmarshall reads role codes back by index 0 and 1 relying on that order.
		final EventTypeCodeList etcList = new EventTypeCodeList();
		etcList.add(etctdCodeType);
		etcList.add(etctdCodeType2);
		eventIdentification.setEventTypeCodeList(etcList);

		// Event Outcome description
		EventOutcomeDescriptionTypeBuilder eodtb = (EventOutcomeDescriptionTypeBuilder) bf
				.getBuilder(EventOutcomeDescriptionType.DEFAULT_ELEMENT_NAME);

		final EventOutcomeDescriptionType eod = eodtb.buildObject();
		eod.setDescription("Event Outcome Description");
		eventIdentification.setEventOutcomeDescription(eod);

		// Purpose Of Use
		PurposeOfUseBuilder poub = (PurposeOfUseBuilder) bf.getBuilder(PurposeOfUseType.DEFAULT_ELEMENT_NAME);

		final PurposeOfUseType pouType = poub.buildObject();
		CodedValueType cvt3 = new CodedValueType();
		cvt3.setCsd_code("ISO_ECT3_ID");
		cvt3.setCodeSystemName("ISO_ECT3_ID Normative");
		cvt3.setDisplayName("ISO_ECT3_ID Information for eHealth");
		cvt3.setOriginalText("ISO_ECT3_ID characters");
		pouType.setValue(cvt3);

		final PurposeOfUseType pouType2 = poub.buildObject();
		CodedValueType cvt4 = new CodedValueType();
		cvt4.setCsd_code("ISO_ECT4_ID");
		cvt4.setCodeSystemName("ISO_ECT4_ID Normative");
		cvt4.setDisplayName("ISO_ECT4_ID Information for eHealth");
		cvt4.setOriginalText("ISO_ECT4_ID characters");
		pouType2.setValue(cvt4);

		final PurposeOfUseList pouList = new PurposeOfUseList();
		pouList.add(pouType);
		pouList.add(pouType2);
		eventIdentification.setPurposeOfUseList(pouList);

		auditMessage.setEventIdentification(eventIdentification);
		// EventIdentificationType end

		// ActiveParticipantType start
		ActiveParticipantTypeBuilder aptb = (ActiveParticipantTypeBuilder) bf
				.getBuilder(ActiveParticipantType.DEFAULT_ELEMENT_NAME);
		Assert.assertNotNull(aptb);

		final ActiveParticipantType att = aptb.buildObject();
		Assert.assertNotNull(att);

		// The first participant and the second one below carry distinct strings in every field so
		// their elements can be told apart in the output and after unmarshalling.
		att.setUserId("Robin");
		att.setAlternativeUserId("Robin Alt");
		att.setUserName("Robin UserName");
		// The first participant is the requestor and the second is not, so both states of the flag
		// appear in the control file.
		att.setUserIsRequestor(true);

		att.setNetworkAccessPointId("127.0.0.1");
		// The access point id is given as a string and its kind is stated separately by the
		// IP_ADDRESS type code.
		att.setNetworkAccessTypeCode(NetworkAccessPointTypeCodes.IP_ADDRESS);

		// RoleIdCode
		RoleIdCodeTypeBuilder ricb = (RoleIdCodeTypeBuilder) bf.getBuilder(RoleIdCodeType.DEFAULT_ELEMENT_NAME);

		final RoleIdCodeType roleid = ricb.buildObject();
		Assert.assertNotNull(roleid);
		CodedValueType ricbcvt = new CodedValueType();
		// This code and RIC1 ISO below are the values testUnmarshall expects at role index 0 and 1
		// of participant 0.
		ricbcvt.setCsd_code("RIC ISO");
		ricbcvt.setCodeSystemName("RIC ISO Normative");
		ricbcvt.setDisplayName("RIC ISO Information for eHealth");
		ricbcvt.setOriginalText("RIC ISO characters");
		roleid.setValue(ricbcvt);

		final RoleIdCodeType roleid2 = ricb.buildObject();
		Assert.assertNotNull(roleid2);
		CodedValueType ricbcvt2 = new CodedValueType();
		ricbcvt2.setCsd_code("RIC1 ISO");
		ricbcvt2.setCodeSystemName("RIC1 ISO Normative");
		ricbcvt2.setDisplayName("RIC1 ISO Information for eHealth");
		ricbcvt2.setOriginalText("RIC1 ISO characters");
		roleid2.setValue(ricbcvt2);

		RoleIdCodeList ricl = new RoleIdCodeList();
		ricl.add(roleid);
		ricl.add(roleid2);

		att.setRoleIdCodeList(ricl);

		// A media identifier wraps a MediaTypeList; here the list holds a single MediaTypeType,
		// unlike the two-entry lists elsewhere.
		MediaIdentifierTypeBuilder mitb = (MediaIdentifierTypeBuilder) bf
				.getBuilder(MediaIdentifierType.DEFAULT_ELEMENT_NAME);

		Assert.assertNotNull(mitb);
		final MediaIdentifierType mit = mitb.buildObject();
		Assert.assertNotNull(mit);

		MediaTypeTypeBuilder mttb = (MediaTypeTypeBuilder) bf.getBuilder(MediaTypeType.DEFAULT_ELEMENT_NAME);
		final MediaTypeType mtt = mttb.buildObject();
		CodedValueType mttcvt = new CodedValueType();
		mttcvt.setCsd_code("MT 1");
		mttcvt.setCodeSystemName("MT 2");
		mttcvt.setDisplayName("MT 3");
		mttcvt.setOriginalText("MT 4");
		mtt.setValue(mttcvt);

		MediaTypeList mtList = new MediaTypeList();
		mtList.add(mtt);

		mit.setMediaTypes(mtList);
		att.setMediaIdentifier(mit);

		// ATT1
		final ActiveParticipantType att1 = aptb.buildObject();
		// The second participant reuses the builders fetched for the first one and repeats the
		// same structure with different values.
		Assert.assertNotNull(att1);

		att1.setUserId("Robin1");
		att1.setAlternativeUserId("Robin Alt1");
		att1.setUserName("Robin UserName1");
		att1.setUserIsRequestor(false);

		att1.setNetworkAccessPointId("127.0.0.11");
		att1.setNetworkAccessTypeCode(NetworkAccessPointTypeCodes.IP_ADDRESS);

		// RoleIdCode
		final RoleIdCodeType roleid_att1 = ricb.buildObject();
		Assert.assertNotNull(roleid_att1);
		CodedValueType ricbcvt1 = new CodedValueType();
		// ARIC ISO1 and ARIC1 ISO are the codes testUnmarshall expects at role index 0 and 1 of
		// participant 1.
		ricbcvt1.setCsd_code("ARIC ISO1");
		ricbcvt1.setCodeSystemName("ARIC ISO Normative1");
		ricbcvt1.setDisplayName("ARIC ISO Information for eHealth1");
		ricbcvt1.setOriginalText("ARIC ISO characters1");
		roleid_att1.setValue(ricbcvt1);

		final RoleIdCodeType roleid_att2 = ricb.buildObject();
		Assert.assertNotNull(roleid_att2);
		CodedValueType ricbcvt3 = new CodedValueType();
		ricbcvt3.setCsd_code("ARIC1 ISO");
		ricbcvt3.setCodeSystemName("ARIC1 ISO Normative");
		ricbcvt3.setDisplayName("ARIC1 ISO Information for eHealth");
		ricbcvt3.setOriginalText("ARIC1 ISO characters");
		roleid_att2.setValue(ricbcvt3);

		RoleIdCodeList ricl1 = new RoleIdCodeList();
		ricl1.add(roleid_att1);
		ricl1.add(roleid_att2);
		att1.setRoleIdCodeList(ricl1);

		final MediaIdentifierType mit1 = mitb.buildObject();
		Assert.assertNotNull(mit1);

		MediaTypeType mtt1 = mttb.buildObject();
		CodedValueType mttcvt1 = new CodedValueType();
		mttcvt1.setCsd_code("AMT 1");
		mttcvt1.setCodeSystemName("AMT 2");
		mttcvt1.setDisplayName("AMT 3");
		mttcvt1.setOriginalText("AMT 4");
		mtt1.setValue(mttcvt1);

		MediaTypeList mtList1 = new MediaTypeList();
		mtList1.add(mtt1);

		mit1.setMediaTypes(mtList1);
		att1.setMediaIdentifier(mit1);

		// Participant order matters: att must stay first and att1 second, or the index-based
		// assertions in testUnmarshall no longer match.
		final ActiveParticipantList apList = new ActiveParticipantList();
		apList.add(att);
		apList.add(att1);

		auditMessage.setActiveParticipants(apList);
		// ActiveParticipantType end

		// AuditSourceIdentification start
		AuditSourceIdentificationTypeBuilder asitb = (AuditSourceIdentificationTypeBuilder) bf
				.getBuilder(AuditSourceIdentificationType.DEFAULT_ELEMENT_NAME);

		Assert.assertNotNull(asitb);
		final AuditSourceIdentificationType auditIdentification = asitb.buildObject();
		Assert.assertNotNull(auditIdentification);

		auditIdentification.setAuditEnterpriseSiteId("AuditENTID");
		auditIdentification.setAuditSourceId("AuditSourceIDD");

		// The audit source uses OtherCodedValueType, whose code field is set with setCode rather
		// than setCsd_code as on CodedValueType.
		final OtherCodedValueType asitbcvt1 = new OtherCodedValueType();
		asitbcvt1.setCode("ASID1");
		asitbcvt1.setCodeSystemName("ASID2");
		asitbcvt1.setDisplayName("ASID3");
		asitbcvt1.setOriginalText("ASID4");
		auditIdentification.setValue(asitbcvt1);

		AuditSourceTypeCodeTypeBuilder astctb = (AuditSourceTypeCodeTypeBuilder) bf
				.getBuilder(AuditSourceTypeCodeType.DEFAULT_ELEMENT_NAME);

		AuditSourceTypeCodeType astct = astctb.buildObject();
		// Audit source type codes take a plain string value; the two entries give the size of 2
		// that testUnmarshall asserts.
		astct.setValue("ASIDVALUE1");

		AuditSourceTypeCodeType astct1 = astctb.buildObject();
		astct1.setValue("ASIDVALUE2");

		AuditSourceTypeCodeList aslist = new AuditSourceTypeCodeList();
		aslist.add(astct);
		aslist.add(astct1);

		auditIdentification.setAuditSourceTypeCodeList(aslist);

		auditMessage.setAuditSourceIdentification(auditIdentification);
		// AuditSourceIdentification end

		// ParticipantObjectIdentification start
		ParticipantObjectIdentificationTypeBuilder poitb = (ParticipantObjectIdentificationTypeBuilder) bf
				.getBuilder(ParticipantObjectIdentificationType.DEFAULT_ELEMENT_NAME);

		Assert.assertNotNull(poitb);
		final ParticipantObjectIdentificationType poit = poitb.buildObject();
		Assert.assertNotNull(poit);

		poit.setParticipantObjectID("myid");
		// Type code, role and data life cycle are set as plain int values; the control file must
		// hold the same numbers for the marshalled output to match it.
		poit.setParticipantObjectTypeCode(4);
		poit.setParticipantObjectTypeCodeRole(12);
		poit.setParticipantObjectDataLifeCycle(3);
		poit.setParticipantObjectSensitivity("VIP");

		ParticipantObjectIDTypeCodeTypeBuilder amtbaa = (ParticipantObjectIDTypeCodeTypeBuilder) bf
				.getBuilder(ParticipantObjectIDTypeCodeType.DEFAULT_ELEMENT_NAME);

		Assert.assertNotNull(amtbaa);
		final ParticipantObjectIDTypeCodeType poitct = amtbaa.buildObject();
		Assert.assertNotNull(poitct);
		CodedValueType poitct_cvt = new CodedValueType();
		poitct_cvt.setCsd_code("ISO");
		poitct_cvt.setCodeSystemName("ISO Normative");
		poitct_cvt.setDisplayName("ISO Information for eHealth");
		poitct_cvt.setOriginalText("ISO characters");
		poitct.setValue(poitct_cvt);

		poit.setParticipantObjectIDTypeCode(poitct);

		ParticipantObjectQueryTypeBuilder amtbbb = (ParticipantObjectQueryTypeBuilder) bf
				.getBuilder(ParticipantObjectQueryType.DEFAULT_ELEMENT_NAME);

		Assert.assertNotNull(amtbbb);
		final ParticipantObjectQueryType desc = amtbbb.buildObject();
		Assert.assertNotNull(desc);

		// The query value is set as an opaque string literal, as is each detail value below;
		// nothing here transforms it before marshalling.
		desc.setValue("Y29uYWQ=");
		poit.setParticipantObjectQuery(desc);

		ParticipantObjectDetailTypeBuilder amtbgg = (ParticipantObjectDetailTypeBuilder) bf
				.getBuilder(ParticipantObjectDetailType.DEFAULT_ELEMENT_NAME);

		Assert.assertNotNull(amtbgg);
		final ParticipantObjectDetailType podt = amtbgg.buildObject();
		Assert.assertNotNull(podt);

		// Each detail pairs a value with a type string; two details go into each participant
		// object's list.
		podt.setValue("ZXNhcGk=");
		podt.setType("ROBIN");

		final ParticipantObjectDetailType attgg = amtbgg.buildObject();
		Assert.assertNotNull(attgg);

		attgg.setValue("Y29uYWQ=");
		attgg.setType("ROBIN1");

		ParticipantObjectDetailList podList = new ParticipantObjectDetailList();
		podList.add(podt);
		podList.add(attgg);

		poit.setParticipantObjectDetailList(podList);

		ParticipantObjectDescriptionTypeBuilder amtbrr = (ParticipantObjectDescriptionTypeBuilder) bf
				.getBuilder(ParticipantObjectDescriptionType.DEFAULT_ELEMENT_NAME);

		Assert.assertNotNull(amtbrr);
		final ParticipantObjectDescriptionType descrr = amtbrr.buildObject();
		Assert.assertNotNull(descrr);

		// Both participant objects reuse the same two description texts, so only their other
		// fields differ.
		descrr.setDescription("This is very long description1");

		final ParticipantObjectDescriptionType descrr2 = amtbrr.buildObject();
		Assert.assertNotNull(descrr2);

		descrr2.setDescription("This is very long description2");

		ParticipantObjectDescriptionList li4 = new ParticipantObjectDescriptionList();
		li4.add(descrr);
		li4.add(descrr2);

		poit.setParticipantObjectDescriptionList(li4);

		// PartObjectIden 1
		final ParticipantObjectIdentificationType poit1 = poitb.buildObject();
		Assert.assertNotNull(poit1);

		// The second participant object keeps type code 4 but changes the id, role, life cycle and
		// sensitivity.
		poit1.setParticipantObjectID("myid1");
		poit1.setParticipantObjectTypeCode(4);
		poit1.setParticipantObjectTypeCodeRole(10);
		poit1.setParticipantObjectDataLifeCycle(2);
		poit1.setParticipantObjectSensitivity("VIP1");

		final ParticipantObjectIDTypeCodeType poitct1 = amtbaa.buildObject();
		Assert.assertNotNull(poitct1);
		CodedValueType poitct1_cvt = new CodedValueType();
		poitct1_cvt.setCsd_code("AAISO");
		poitct1_cvt.setCodeSystemName("AAISO Normative");
		poitct1_cvt.setDisplayName("AAISO Information for eHealth");
		poitct1_cvt.setOriginalText("AAISO characters");
		poitct1.setValue(poitct1_cvt);

		poit1.setParticipantObjectIDTypeCode(poitct1);

		final ParticipantObjectQueryType desc1 = amtbbb.buildObject();
		Assert.assertNotNull(desc1);

		desc1.setValue("dG9tYQ==");
		poit1.setParticipantObjectQuery(desc1);

		final ParticipantObjectDetailType podt1 = amtbgg.buildObject();
		Assert.assertNotNull(podt1);

		podt1.setValue("Z2lhbm5p");
		podt1.setType("AROBIN");

		final ParticipantObjectDetailType podt2 = amtbgg.buildObject();
		Assert.assertNotNull(podt2);

		podt2.setValue("Z2lhbmdpbm8=");
		podt2.setType("AROBIN1");

		final ParticipantObjectDetailList podList1 = new ParticipantObjectDetailList();
		podList1.add(podt1);
		podList1.add(podt2);

		poit1.setParticipantObjectDetailList(podList1);

		final ParticipantObjectDescriptionType descrr1 = amtbrr.buildObject();
		Assert.assertNotNull(descrr1);

		descrr1.setDescription("This is very long description1");

		final ParticipantObjectDescriptionType descrr3 = amtbrr.buildObject();
		Assert.assertNotNull(descrr3);

		descrr3.setDescription("This is very long description2");

		final ParticipantObjectDescriptionList li5 = new ParticipantObjectDescriptionList();
		li5.add(descrr1);
		li5.add(descrr3);

		poit1.setParticipantObjectDescriptionList(li5);

		// Two participant objects are added in this order; testUnmarshall checks only the list
		// size and the element types, not their field values.
		final ParticipantObjectIdentificationList poitList = new ParticipantObjectIdentificationList();
		poitList.add(poit);
		poitList.add(poit1);

		auditMessage.setParticipantObjectIdentifications(poitList);
		// PartObjectIden end

		MarshallerFactory marshallerFactory = Configuration.getMarshallerFactory();
		// The marshaller is looked up for the root object's element the same way builders are, so
		// it too depends on AuditLib.init having registered one; a null result would fail on the
		// next line.
		Marshaller marshaller = marshallerFactory.getMarshaller(auditMessage);
		// Marshalling the root walks all attached children and returns a DOM Element; OpenSAML
		// creates a new owner Document for it because the object was not yet attached to one.
		Element auditMessageElement = marshaller.marshall(auditMessage);

		Assert.assertNotNull(auditMessageElement);

		// Printing the owner document writes the whole marshalled tree to standard output for
		// inspection; it asserts nothing.
		TestHelper.printDocument(auditMessageElement.getOwnerDocument(), System.out);

		// The element is handed to TestHelper.checkControlXML along with the same control file
		// path that testUnmarshall parses.
		TestHelper.checkControlXML("test/testData/AuditMessageTypeTestXML.xml", auditMessageElement);
	}

	@Test
	public void testUnmarshall() throws SAXException, IOException, ParserConfigurationException,
			UnmarshallingException {

		// Reads the control file shared with testMarshall, so the values checked below mirror
		// those set when building the message there.
		Document document = TestHelper.readGenericFile("test/testData/AuditMessageTypeTestXML.xml");
		UnmarshallerFactory unmFactory = Configuration.getUnmarshallerFactory();
		// The unmarshaller is chosen from the document root element's name; the same element is
		// then passed to unmarshall to build the object tree.
		Unmarshaller unm = unmFactory.getUnmarshaller(document.getDocumentElement());
		final XMLObject obj = unm.unmarshall(document.getDocumentElement());
		Assert.assertNotNull(obj);

		// The instanceof check confirms the registration maps the root element to AuditMessageType
		// before the cast on the next line.
		Assert.assertTrue(obj instanceof AuditMessageType);
		AuditMessageType a = (AuditMessageType) obj;
		Assert.assertTrue(a.getEventIdentification() instanceof EventIdentificationType);
		// The outcome indicator comes back as a number, and 0 is what the control file is expected
		// to hold for the indicator set in testMarshall.
		Assert.assertEquals(0, a.getEventIdentification().getEventOutcomeIndicator());
		Assert.assertEquals(2, a.getActiveParticipantList().getSize());
		// Reading a code through participant index and role index checks two things together: the
		// participant order and the role code order both survived the round trip.
		Assert.assertEquals("RIC ISO", a.getActiveParticipantList().get(0).getRoleIdCodeList().get(0)
				.getValues().getCsd_code());
		Assert.assertEquals("RIC1 ISO", a.getActiveParticipantList().get(0).getRoleIdCodeList().get(1)
				.getValues().getCsd_code());

		Assert.assertEquals("ARIC ISO1", a.getActiveParticipantList().get(1).getRoleIdCodeList().get(0)
				.getValues().getCsd_code());
		Assert.assertEquals("ARIC1 ISO", a.getActiveParticipantList().get(1).getRoleIdCodeList().get(1)
				.getValues().getCsd_code());

		Assert.assertTrue(a.getAuditSourceIdentification() instanceof AuditSourceIdentificationType);
		// Both sizes of 2 match the two entries added to each list in testMarshall.
		Assert.assertEquals(2, a.getAuditSourceIdentification().getAuditSourceTypeCodeList().getSize());
		Assert.assertEquals(2, a.getParticipantObjectIdentificationList().getSize());

		// Only the element type of each participant object is checked here; their ids, codes and
		// details are not compared after unmarshalling.
		Assert.assertTrue(a.getParticipantObjectIdentificationList().get(0) instanceof ParticipantObjectIdentificationType);
		Assert.assertTrue(a.getParticipantObjectIdentificationList().get(1) instanceof ParticipantObjectIdentificationType);
	}

	/**
	 * An audit message can be kept in a hash set.
	 */
	@Test
	public void testHashSet() {
		// Builds an empty message with no children set; this test depends only on the builder
		// registration from the class setup.
		AuditMessageType audit = ((AuditMessageTypeBuilder) Configuration.getBuilderFactory()
				.getBuilder(AuditMessageType.DEFAULT_ELEMENT_NAME)).buildObject();
		Set<AuditMessageType> set = new HashSet<AuditMessageType>();
		set.add(audit);
		// contains succeeds only if the message's hashCode stays the same between add and lookup
		// and equals holds for the same instance; nothing changes the object in between.
		Assert.assertTrue(set.contains(audit));
	}
}

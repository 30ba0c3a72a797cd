/*
 * Builds an audit message for a registry stored query (IHE ITI-18, DCM event 110112) and marshals
 * it to a DOM Element. The two shorter build overloads pass null for the document array, and the
 * first also passes null for the purpose of use, before delegating to the full overload. The full
 * overload fills in the event identification, three active participants, the audit source and an
 * ordered list of participant objects, using builders and constants inherited from Audit. It ends
 * with toElement. Each call builds a fresh message, so nothing is shared between calls.
 */
package com.lanbelor.audit.dicomsupp95;

import com.lanbelor.audit.ActiveParticipant;
import com.lanbelor.audit.AuditConfiguration;
import com.lanbelor.audit.AuditException;
import com.lanbelor.audit.ParticipantObject;
import com.lanbelor.audit.transition.ActiveParticipantList;
import com.lanbelor.audit.transition.ActiveParticipantType;
import com.lanbelor.audit.transition.AuditMessageType;
import com.lanbelor.audit.transition.AuditSourceIdentificationType;
import com.lanbelor.audit.transition.CodedValueType;
import com.lanbelor.audit.transition.EventIDType;
import com.lanbelor.audit.transition.EventIdentificationType;
import com.lanbelor.audit.transition.EventTypeCodeList;
import com.lanbelor.audit.transition.EventTypeCodeType;
import com.lanbelor.audit.transition.NetworkAccessPointTypeCodes;
import com.lanbelor.audit.transition.ParticipantObjectDetailList;
import com.lanbelor.audit.transition.ParticipantObjectDetailType;
import com.lanbelor.audit.transition.ParticipantObjectIDTypeCodeType;
import com.lanbelor.audit.transition.ParticipantObjectIdentificationList;
import com.lanbelor.audit.transition.ParticipantObjectIdentificationType;
import com.lanbelor.audit.transition.ParticipantObjectNameType;
import com.lanbelor.audit.transition.ParticipantObjectQueryType;
import com.lanbelor.audit.transition.PurposeOfUseList;
import com.lanbelor.audit.transition.PurposeOfUseType;
import com.lanbelor.audit.transition.RoleIdCodeList;
import com.lanbelor.audit.transition.RoleIdCodeType;

import org.apache.xml.security.utils.Base64;
import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.opensaml.xml.io.MarshallingException;
import org.w3c.dom.Element;

public class StoredQueryAudit extends Audit {

	/**
	 * Shortcut for a query with no returned documents and no purpose of use. Both are passed to
	 * the full overload as null, so neither section appears in the message.
	 */
	public Element build(String eventOutcome, 
			String auditSourceID, String auditSourceEnterpriseID, CodedValueType auditSourceType, 
			ActiveParticipant source, ActiveParticipant destination, ActiveParticipant humanRequestor,
			ParticipantObject patient, ParticipantObject query, CodedValueType transaction, ParticipantObject transactionReport) throws AuditException 
	{
		return build(eventOutcome, auditSourceID, auditSourceEnterpriseID, auditSourceType, source, 
				destination, humanRequestor, patient, query, null, transaction, transactionReport, null);
	}
	
	/**
	 * Same as the shortcut above, but a non-null pou adds a single purpose-of-use entry to the
	 * event identification.
	 */
	public Element build(String eventOutcome, 
			String auditSourceID, String auditSourceEnterpriseID, CodedValueType auditSourceType, 
			ActiveParticipant source, ActiveParticipant destination, ActiveParticipant humanRequestor,
			ParticipantObject patient, ParticipantObject query, CodedValueType transaction, ParticipantObject transactionReport,
			CodedValueType pou) throws AuditException 
	{
		return build(eventOutcome, auditSourceID, auditSourceEnterpriseID, auditSourceType, source, 
				destination, humanRequestor, patient, query, null, transaction, transactionReport, pou) ;
	}
	
	
	/**
	 * source, destination and humanRequestor are dereferenced without checks, so they must be
	 * non-null. patient, query, document, transaction and purpose_of_use are optional and each
	 * adds its own section only when present. transactionReport must be non-null whenever
	 * transaction is.
	 */
	public Element build(String eventOutcome, 
			String auditSourceID, String auditSourceEnterpriseID, CodedValueType auditSourceType, 
			ActiveParticipant source, ActiveParticipant destination, ActiveParticipant humanRequestor,
			ParticipantObject patient, ParticipantObject query, ParticipantObject[] document, CodedValueType transaction, ParticipantObject transactionReport,
			CodedValueType purpose_of_use) throws AuditException 
	{
		
		AuditMessageType auditMessage = getAuditMessageTypeBuilder().buildObject();
		
		EventIdentificationType eventIdentification = getEventIdentificationTypeBuilder().buildObject();
		eventIdentification.setEventActionCode("E");
		// The timestamp is the current instant in the configured default zone. Joda's
		// DateTimeZone.forID throws IllegalArgumentException for an unrecognised zone ID.
		eventIdentification.setEventDateTime(new DateTime(), DateTimeZone.forID(AuditConfiguration.getDefaultTimeZone()));
		// eventOutcome must be a decimal string, so "0" becomes 0. A non-numeric value throws
		// NumberFormatException, which is unchecked and is not wrapped in AuditException.
		eventIdentification.setEventOutcomeIndicator(Integer.valueOf(eventOutcome));
		
		EventIDType eventId = getEventIdTypeBuilder().buildObject();
		
		CodedValueType cvt = new CodedValueType();
		cvt.setCsd_code("110112");
		cvt.setCodeSystemName("DCM");
		cvt.setOriginalText("Query");
		eventId.setValue(cvt);
		eventIdentification.setEventID(eventId);
		
		
		EventTypeCodeType etctdCodeType = getEventTypeCodeTypeBuilder().buildObject();
		
		CodedValueType cvt1 = new CodedValueType();
		cvt1.setCsd_code("ITI-18");
		cvt1.setCodeSystemName("IHE Transactions");
		cvt1.setOriginalText("Registry Stored Query");
		etctdCodeType.setValue(cvt1);
		EventTypeCodeList etcList =  new EventTypeCodeList();
		etcList.add(etctdCodeType);
		eventIdentification.setEventTypeCodeList(etcList);
		
		// The purpose-of-use list is attached only for a non-null argument, and it then holds
		// exactly one entry.
		if(purpose_of_use != null){
			PurposeOfUseType pouType2 = getPurposeOfUseBuilder().buildObject();
			pouType2.setValue(purpose_of_use);
			PurposeOfUseList pouList = new PurposeOfUseList();
			pouList .add(pouType2);
			eventIdentification.setPurposeOfUseList(pouList);
		}
		
		auditMessage.setEventIdentification(eventIdentification);
		
		// The source is always marked as requestor with network type IP_ADDRESS, whatever type the
		// source participant itself reports.
		ActiveParticipantType att = getActiveParticipantTypeBuilder().buildObject();
		att.setAlternativeUserId(source.getAlternativeId()); 
		att.setNetworkAccessPointId(source.getNetworkAccessPointId());
		att.setNetworkAccessTypeCode(NetworkAccessPointTypeCodes.IP_ADDRESS);
		att.setUserId(source.getId());
		att.setUserIsRequestor(true);
		att.setUserName(source.getName());
		
		RoleIdCodeType roleidSource = getRoleIdCodeTypeBuilder().buildObject();
		roleidSource.setValue(ROLE_ID_SOURCE);
		
		RoleIdCodeList ridlist = new RoleIdCodeList();
		ridlist.add(roleidSource);
		att.setRoleIdCodeList(ridlist);
		
		// The destination participant starts from createNetworkParticipant with just its access
		// point ID. Only the name and alternative ID are copied from destination afterwards, and
		// its user ID is not set here.
		ActiveParticipantType att2 = createNetworkParticipant(destination.getNetworkAccessPointId());
		att2.setUserIsRequestor(false);
		att2.setUserName(destination.getName());
		att2.setAlternativeUserId(destination.getAlternativeId());
		
		RoleIdCodeType roleidDest = getRoleIdCodeTypeBuilder().buildObject();
		roleidDest.setValue(ROLE_ID_DESTINATION);
		
		RoleIdCodeList ridlistDest = new RoleIdCodeList();
		ridlistDest.add(roleidDest);
		att2.setRoleIdCodeList(ridlistDest);
		
		// The human requestor carries only ID, name, requestor flag and the USER role, with no
		// network access point.
		ActiveParticipantType att3 = getActiveParticipantTypeBuilder().buildObject();
		att3.setUserId(humanRequestor.getId());
		att3.setUserIsRequestor(true);
		att3.setUserName(humanRequestor.getName());
		
		RoleIdCodeType roleIdHR = getRoleIdCodeTypeBuilder().buildObject();
		roleIdHR.setValue(USER);
		
		RoleIdCodeList ridlistHR = new RoleIdCodeList();
		ridlistHR.add(roleIdHR);
		att3.setRoleIdCodeList(ridlistHR);
			
		// Participants are added in a fixed order: source, destination, then human requestor.
		ActiveParticipantList apList = new ActiveParticipantList();
		apList.add(att);
		apList.add(att2);
		apList.add(att3);
		
		auditMessage.setActiveParticipants(apList);
		
		AuditSourceIdentificationType asit = getAuditSourceIdentificationBuilder().buildObject();
		
		asit.setAuditEnterpriseSiteId(auditSourceEnterpriseID);
		asit.setAuditSourceId(auditSourceID);
		asit.setCode("1");
		
		auditMessage.setAuditSourceIdentification(asit);
		
		
		// Entries are appended in the order patient, query, documents, transaction report. If all
		// four inputs are absent, the message gets an empty list.
		ParticipantObjectIdentificationList poil = new ParticipantObjectIdentificationList();
		
		if(patient != null){
			
			ParticipantObjectIdentificationType poit = getParticipantObjectIdentificationBuilder().buildObject();
			
			poit.setParticipantObjectDataLifeCycle(1);
			poit.setParticipantObjectTypeCode(1);
			poit.setParticipantObjectTypeCodeRole(1);
			
			ParticipantObjectIDTypeCodeType code = getParticipantObjectIDTypeCodeBuilder().buildObject();
			code.setValue(RFC3881_PATIENTNUMBER);
			
			poit.setParticipantObjectIDTypeCode(code);
			poit.setParticipantObjectID(patient.getId());
		
			ParticipantObjectNameType pont = getParticipantObjectNameBuilder().buildObject();
			pont.setValue(patient.getName());
			poit.setParticipantObjectName(pont);
			
			// A detail is added only when both the type and the value are non-null. Its type label
			// is the fixed "Patient Data", not the patient's own detail type.
			if(patient.getDetailType() != null && patient.getDetailValue() != null){
				ParticipantObjectDetailType podt	= getParticipantObjectDetailTypeBuilder().buildObject();
				podt.setValue(Base64.encode(patient.getDetailValue()));
				podt.setType("Patient Data");
				ParticipantObjectDetailList podl = new ParticipantObjectDetailList();
				podl.add(podt);
				poit.setParticipantObjectDetailList(podl);
			}
			
			poil.add(poit);
		}
		
		if(query != null){
			ParticipantObjectIdentificationType poit = getParticipantObjectIdentificationBuilder().buildObject();
			
			poit.setParticipantObjectDataLifeCycle(1);
			poit.setParticipantObjectTypeCode(2);
			poit.setParticipantObjectTypeCodeRole(24);
			
			ParticipantObjectIDTypeCodeType code = getParticipantObjectIDTypeCodeBuilder().buildObject();
			code.setValue(IHE_TRANSACTION_REGISTRY_STORED_QUERY);
			
			poit.setParticipantObjectIDTypeCode(code);
			poit.setParticipantObjectID(query.getId());
			
			ParticipantObjectQueryType poqt = getParticipantObjectQueryTypeBuilder().buildObject();
			// The query's detail value is Base64-encoded with no null check, so a query object
			// must carry one.
			poqt.setValue(Base64.encode(query.getDetailValue()));
			poit.setParticipantObjectQuery(poqt);
			
			poil.add(poit);
		}
		
		// The null test inside the loop condition lets document be null, and a zero-length array
		// adds nothing. Three documents, for example, add three entries after the query entry.
		for(int i = 0; document != null && i < document.length; i++){
			ParticipantObject doc = document[i];
			ParticipantObjectIdentificationType poit = getParticipantObjectIdentificationBuilder().buildObject();
			poit.setParticipantObjectTypeCode(2);
			poit.setParticipantObjectTypeCodeRole(3);
			poit.setParticipantObjectDataLifeCycle(9);
			ParticipantObjectIDTypeCodeType poitc = getParticipantObjectIDTypeCodeBuilder().buildObject();
			poitc.setValue(XDS_DOCUMENT_UNIQUEID);
			poit.setParticipantObjectIDTypeCode(poitc);
			poit.setParticipantObjectID(doc.getId());
			ParticipantObjectNameType pont = getParticipantObjectNameBuilder().buildObject();
			pont.setValue(doc.getName());
			poit.setParticipantObjectName(pont);
			
			// Unlike the patient entry, a document's detail type is copied from the document
			// itself.
			if(doc.getDetailType() != null && doc.getDetailValue() != null){
				ParticipantObjectDetailType podt	= getParticipantObjectDetailTypeBuilder().buildObject();
				podt.setValue(Base64.encode(doc.getDetailValue()));
				podt.setType(doc.getDetailType());
				ParticipantObjectDetailList podl = new ParticipantObjectDetailList();
				podl.add(podt);
				poit.setParticipantObjectDetailList(podl);
			}
			
			poil.add(poit);
		}
		
		// The ID type code here is the caller-supplied transaction coded value, while the ID, name
		// and details come from transactionReport.
		if(transaction != null){
		
			ParticipantObjectIdentificationType poit	= getParticipantObjectIdentificationBuilder().buildObject();
			
			poit.setParticipantObjectDataLifeCycle(9);
			poit.setParticipantObjectTypeCode(2);
			poit.setParticipantObjectTypeCodeRole(3);
			
			ParticipantObjectIDTypeCodeType poitct = getParticipantObjectIDTypeCodeBuilder().buildObject();
			poitct.setValue(transaction);
			poit.setParticipantObjectIDTypeCode(poitct);
			
			poit.setParticipantObjectID(transactionReport.getId());
			
			ParticipantObjectNameType pont = getParticipantObjectNameBuilder().buildObject();
			pont.setValue(transactionReport.getName());
			poit.setParticipantObjectName(pont);
			
			// This detail list is attached even when it ends up empty. It holds at most two
			// entries: the first detail pair, then the second. With both pairs set, there are two
			// entries in that order.
			ParticipantObjectDetailList podl = new ParticipantObjectDetailList();
			
			if(transactionReport.getDetailType() != null && transactionReport.getDetailValue() != null){
				ParticipantObjectDetailType podt	= getParticipantObjectDetailTypeBuilder().buildObject();
				podt.setValue(Base64.encode(transactionReport.getDetailValue()));
				podt.setType(transactionReport.getDetailType());
				
				podl.add(podt);
			}	
			
			if(transactionReport.getDetailType2() != null && transactionReport.getDetailValue2() != null){ 
				ParticipantObjectDetailType podt	= getParticipantObjectDetailTypeBuilder().buildObject();
				podt.setValue(Base64.encode(transactionReport.getDetailValue2()));
				podt.setType(transactionReport.getDetailType2());
				
				podl.add(podt);
			}
			
			poit.setParticipantObjectDetailList(podl);
			
			poil.add(poit);
		}
		
		auditMessage.setParticipantObjectIdentifications(poil);
		
		
		// Marshalling failures are rethrown as AuditException, which is the only checked failure
		// this method reports.
		try {
			return toElement(auditMessage);
		} catch (MarshallingException e) {
			
			throw new AuditException(e);
		}
		
	}
}

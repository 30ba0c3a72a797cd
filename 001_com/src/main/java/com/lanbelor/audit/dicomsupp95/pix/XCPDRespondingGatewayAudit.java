/*
 * Builds one audit message for a cross gateway patient discovery query on the responding side and
 * stores it through the base class's setAuditMessageBuilt. The nested Builder fixes the outcome,
 * destination and source in its constructor, takes the rest through chained setters and passes all
 * of it to the public constructor in build(). The constructor fills the event identification,
 * exactly two active participants (source, then destination) and the audit source identification.
 * It then adds one participant object per patient followed by one for the query, which carries the
 * Base64-encoded home community id and query detail.
 */
package com.lanbelor.audit.dicomsupp95.pix;

import com.lanbelor.audit.ActiveParticipant;
import com.lanbelor.audit.AuditException;
import com.lanbelor.audit.ParticipantObject;
import com.lanbelor.audit.dicomsupp95.Audit;
import com.lanbelor.audit.transition.ActiveParticipantList;
import com.lanbelor.audit.transition.ActiveParticipantType;
import com.lanbelor.audit.transition.AuditMessageType;
import com.lanbelor.audit.transition.AuditSourceIdentificationType;
import com.lanbelor.audit.transition.CodedValueType;
import com.lanbelor.audit.transition.EventIdentificationType;
import com.lanbelor.audit.transition.NetworkAccessPointTypeCodes;
import com.lanbelor.audit.transition.ParticipantObjectIdentificationList;
import com.lanbelor.audit.transition.ParticipantObjectIdentificationType;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;

import org.apache.xml.security.utils.Base64;

public class XCPDRespondingGatewayAudit extends Audit {
	public static class Builder {
		private Integer outcome;
		private String auditSourceID;
		private String sourceIdCode;
		private String auditSourceTypeCode;
		private ActiveParticipant source;
		private ActiveParticipant destination;
		private ParticipantObject query;
		private String homeCommunityID;
		private LinkedList<String> patients;

		/**
		 * Passes source before destination, the reverse of the Builder constructor. Patients,
		 * query and homeCommunityID are all dereferenced in the constructor, so they must be set
		 * before build().
		 */
		public XCPDRespondingGatewayAudit build() throws AuditException {
			return new XCPDRespondingGatewayAudit(outcome, auditSourceID,
					sourceIdCode, auditSourceTypeCode, source, destination,
					query, homeCommunityID, patients);
		}

		/**
		 * @param auditSourceID
		 *            the auditSourceID to set
		 */
		public synchronized Builder setAuditSourceID(String auditSourceID) {
			this.auditSourceID = auditSourceID;
			return this;
		}

		/**
		 * @param sourceIdCode
		 *            the sourceIdCode to set
		 */
		public synchronized Builder setSourceIdCode(String sourceIdCode) {
			this.sourceIdCode = sourceIdCode;
			return this;
		}

		/**
		 * @param auditSourceTypeCode
		 *            the auditSourceTypeCode to set
		 */
		public synchronized Builder setAuditSourceTypeCode(
				String auditSourceTypeCode) {
			this.auditSourceTypeCode = auditSourceTypeCode;
			return this;
		}

		/**
		 * @param query
		 *            the query to set
		 */
		public synchronized Builder setQuery(ParticipantObject query) {
			this.query = query;
			return this;
		}

		/**
		 * @param homeCommunityID
		 *            the homeCommunityID to set
		 */
		public synchronized Builder setHomeCommunityID(String homeCommunityID) {
			this.homeCommunityID = homeCommunityID;
			return this;
		}

		/**
		 * @param patients
		 *            the patients to set
		 */
		public synchronized Builder setPatients(LinkedList<String> patients) {
			// The list reference itself is stored, so changes made to that list before build()
			// appear in the audit.
			this.patients = patients;
			return this;
		}

		public Builder(int outcome, ActiveParticipant destination, ActiveParticipant source) {
			this.outcome = outcome;
			this.destination = destination;
			this.source = source;
		}
	}

	public XCPDRespondingGatewayAudit(Integer outcome, String auditSourceID,
			String sourceIdCode, String auditSourceTypeCode,
			ActiveParticipant source, ActiveParticipant destination,
			ParticipantObject query, String homeCommunityID,
			LinkedList<String> patients) {

		AuditMessageType audit = createAudit();
		EventIdentificationType event = createEvent(outcome, "110112",
				"Query", "ITI-55", "Cross Gateway Patient Discovery");
		audit.setEventIdentification(event);

		// ActiveParticipant(s): the source application wishing to perform
		// the update(s)
		ActiveParticipantList apl = new ActiveParticipantList();

		CodedValueType cvt = new CodedValueType();
		cvt.setCsd_code("110153");
		cvt.setCodeSystemName("DCM");
		cvt.setOriginalText("Source Role ID");
		LinkedList<CodedValueType> listRoleIdCodes = new LinkedList<>();
		listRoleIdCodes.add(cvt);

		boolean isIp = false;
		// The type is converted with Integer.valueOf and compared with IP_ADDRESS; any other value
		// leaves isIp false.
		if (Integer.valueOf(source.getNetworkAccessPointType()).intValue() == NetworkAccessPointTypeCodes.IP_ADDRESS)
			isIp = true;

		ActiveParticipantType sourceAP = createActiveParticipant(
				listRoleIdCodes, isIp, source.getNetworkAccessPointId(),
				source.getAlternativeId(), true, source.getId(),
				source.getName());
		apl.add(sourceAP);
		
		// destination
		CodedValueType destcvt = new CodedValueType();
		destcvt.setCsd_code("110152");
		destcvt.setCodeSystemName("DCM");
		destcvt.setOriginalText("Destination Role ID");
		LinkedList<CodedValueType> destlistRoleIdCodes = new LinkedList<>();
		destlistRoleIdCodes.add(destcvt);

		// Reset before the destination test so the source's result does not carry over.
		isIp = false;
		if (Integer.valueOf(destination.getNetworkAccessPointType()).intValue() == NetworkAccessPointTypeCodes.IP_ADDRESS)
			isIp = true;

		// No human requestor exists in this audit, so after this add the list holds exactly the
		// source and destination entries.
		ActiveParticipantType destAP = createActiveParticipant(
				destlistRoleIdCodes, isIp,
				destination.getNetworkAccessPointId(),
				destination.getAlternativeId(), false, destination.getId());
		apl.add(destAP);
		audit.setActiveParticipants(apl);
		
		AuditSourceIdentificationType auditSourceIdentification = createAuditSourceIdentification(
				auditSourceID, sourceIdCode, auditSourceTypeCode);
		audit.setAuditSourceIdentification(auditSourceIdentification);

		ParticipantObjectIdentificationList poil = new ParticipantObjectIdentificationList();

		// make a "participant object" for each patient 
		Iterator<String> it = patients.iterator();
		// Patients are added in list order; an empty list adds none, leaving the query object as
		// the only participant object.
		while (it.hasNext()) {
			String patient = it.next();
			CodedValueType poiCvt = new CodedValueType();
			poiCvt.setCsd_code("2");
			poiCvt.setCodeSystemName("RFC-3881");
			poiCvt.setOriginalText("Patient Number");

			// Each patient object gets its own type code instance, and null is passed for both
			// detail arguments, so no Base64 data is attached.
			ParticipantObjectIdentificationType poi = createParticipantObjectIdentification(
					patient, 1,
					1, 4, null,
					poiCvt, null, null);
			poil.add(poi);
		}

		// Built after the loop, so the query object is always the last entry in poil.
		CodedValueType poiCvt = new CodedValueType();
		poiCvt.setCsd_code("ITI-55");
		poiCvt.setCodeSystemName("IHE Transactions");
		poiCvt.setOriginalText("Cross Gateway Patient Discovery");

		HashMap<String, String> m = new HashMap<>();
		// getBytes uses the platform default charset; a null homeCommunityID throws
		// NullPointerException here.
		m.put("homeCommunityID", org.apache.xml.security.utils.Base64.encode(homeCommunityID.getBytes()));
		// The query id becomes the object identifier, and getDetailValue2() is Base64-encoded into
		// the argument before the detail map.
		ParticipantObjectIdentificationType poi = createParticipantObjectIdentification(
				query.getId(), 2,
				24, 4, null, poiCvt,
				org.apache.xml.security.utils.Base64.encode(query
						.getDetailValue2()),
				m);
		poil.add(poi);
		audit.setParticipantObjectIdentifications(poil);
		 // Called last, after the participant object list, the final section, is attached.
		 setAuditMessageBuilt(audit);
	}

}

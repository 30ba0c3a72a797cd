/*
 * Builds a DICOM "Begin Transferring DICOM Instances" audit message from a source, a destination,
 * optional further participants, studies and patient ids, using creation helpers inherited from
 * Audit. The Builder collects values through synchronized setters, and build passes them to the
 * constructor. The constructor assembles the event, the participant list, the audit source and the
 * participant objects in that order, then stores the result with setAuditMessageBuilt. Destination
 * and source are dereferenced and so must be non-null; the list inputs may be null or empty and
 * are then skipped.
 */
package com.lanbelor.audit.dicomsupp95;

import com.lanbelor.audit.ActiveParticipant;
import com.lanbelor.audit.AuditException;
import com.lanbelor.audit.ParticipantObject;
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
import java.util.List;

import org.apache.xml.security.utils.Base64;
import org.joda.time.DateTime;

public class BeginTransferringDICOMInstancesAudit extends Audit {

	/**
	 * Outcome, source and destination are fixed by the constructor; every other field stays null
	 * until set. Setters store list references as given, without copying.
	 */
	public static class Builder {
		private int eventOutcome;
		private String auditSourceID;
		private String sourceIdCode;
		private String auditSourceType;
		private ActiveParticipant source;
		private ActiveParticipant destination;
		private List<ParticipantObject> studyInstancesUID;
		private LinkedList<String> patients;
		private LinkedList<ActiveParticipant> otherKnownParticipants;
		
		public synchronized Builder setOtherKnownParticipants(LinkedList<ActiveParticipant> list) {
			this.otherKnownParticipants = list;
			return this;
		}

		public synchronized Builder setStudyInstanceUID(List<ParticipantObject> studyInstanceUID) {
			this.studyInstancesUID = studyInstanceUID;
			return this;
		}

		public synchronized Builder setPatients(LinkedList<String> patients) {
			this.patients = patients;
			return this;
		}

		public synchronized Builder setAuditSourceID(String auditSourceID) {
			this.auditSourceID = auditSourceID;
			return this;
		}
		public synchronized Builder setSourceIdCode(String sourceIdCode) {
			this.sourceIdCode = sourceIdCode;
			return this;
		}
		public synchronized Builder setAuditSourceType(
				String auditSourceType) {
			this.auditSourceType = auditSourceType;
			return this;
		}

		public Builder(int outcome, ActiveParticipant destination, ActiveParticipant source){
			this.eventOutcome = outcome;
			this.destination = destination;
			this.source = source;
		}
		
		/**
		 * The constructor takes patients before otherKnownParticipants and studies last, which
		 * differs from the builder's field order.
		 */
		public BeginTransferringDICOMInstancesAudit build() throws AuditException{
			return new BeginTransferringDICOMInstancesAudit(
					this.eventOutcome,
					this.auditSourceID,
					this.sourceIdCode,
					this.auditSourceType,
					this.source, 
					this.destination,
					this.patients, 
					this.otherKnownParticipants,
					this.studyInstancesUID);
		}
	}
	
	public BeginTransferringDICOMInstancesAudit(int eventOutcome, String auditSourceID, String sourceIdCode, String auditSourceType,
			ActiveParticipant source, ActiveParticipant destination,
			LinkedList<String> patients,
			LinkedList<ActiveParticipant> otherKnownParticipants,
			List<ParticipantObject> studies
		){
		
		AuditMessageType audit = createAudit();
		
		EventIdentificationType event = null;
		// Event code 110102 in DCM with action "E", timed at the current instant; the remaining
		// nulls leave the other optional event fields unset.
		event = createEvent(eventOutcome, "110102", "DCM", "E", "Begin Transferring DICOM Instances", null, null, null, new DateTime(), null, null, null);
		audit.setEventIdentification(event);
		ActiveParticipantList apl = new ActiveParticipantList();
		CodedValueType destcvt = new CodedValueType();
		destcvt.setCsd_code("110152");
		destcvt.setCodeSystemName("DCM"); 
		destcvt.setOriginalText("Destination Role ID");
		LinkedList<CodedValueType>  destlistRoleIdCodes = new LinkedList<CodedValueType>();
		destlistRoleIdCodes.add(destcvt);
		// The IP flag is true only when the access point type, parsed as an integer, equals
		// IP_ADDRESS; a non-numeric type throws NumberFormatException.
		boolean isIp = false;
		if (Integer.valueOf(destination.getNetworkAccessPointType()) == NetworkAccessPointTypeCodes.IP_ADDRESS) {
			isIp = true;
		}
		// The destination is added first and is not the requestor; the source follows as
		// requestor, then any other participants, so the list order is destination, source,
		// others.
		ActiveParticipantType destAP = createActiveParticipant(destlistRoleIdCodes, isIp, destination.getNetworkAccessPointId(), destination.getAlternativeId(), false, destination.getId());
		apl.add(destAP);
		
		CodedValueType cvt = new CodedValueType();
		cvt.setCsd_code("110153");
		cvt.setCodeSystemName("DCM"); 
		cvt.setOriginalText("Source Role ID");
		LinkedList<CodedValueType>  listRoleIdCodes = new LinkedList<CodedValueType>();
		listRoleIdCodes.add(cvt);
		isIp = false;
		if (Integer.valueOf(source.getNetworkAccessPointType()) == NetworkAccessPointTypeCodes.IP_ADDRESS) {
			isIp = true;
		}
		ActiveParticipantType sourceAP = createActiveParticipant(listRoleIdCodes, isIp, source.getNetworkAccessPointId(), source.getAlternativeId(), true, source.getId());
		apl.add(sourceAP);
		
		if(otherKnownParticipants != null && ! otherKnownParticipants.isEmpty())
		{
			// One role-code list is shared by all other known participants. Each one's IP flag
			// comes from its own access point type.
			CodedValueType okpcvt = new CodedValueType();
			okpcvt.setCsd_code("110652");
			okpcvt.setCodeSystemName("TIANI"); 
			okpcvt.setOriginalText("Other Known Participant");
			LinkedList<CodedValueType>  okpcvtRoleIdCodes = new LinkedList<CodedValueType>();
			okpcvtRoleIdCodes.add(okpcvt);
			
			for(Iterator<ActiveParticipant> otherAPIterator = otherKnownParticipants.iterator(); otherAPIterator.hasNext(); )
			{
				ActiveParticipant otherKnownParticipant = otherAPIterator.next();
				// Here the IP flag comes from comparing the type string with "2" rather than
				// parsing it, so a non-numeric or null type gives false instead of throwing.
				ActiveParticipantType okpAP = createActiveParticipant(okpcvtRoleIdCodes, "2".equals(otherKnownParticipant.getNetworkAccessPointType()), otherKnownParticipant.getNetworkAccessPointId(), otherKnownParticipant.getAlternativeId(), false, otherKnownParticipant.getId());
				apl.add(okpAP);
			}
		}
		
		audit.setActiveParticipants(apl);
		
		AuditSourceIdentificationType auditSourceIdentification = createAuditSourceIdentification(auditSourceID, sourceIdCode, auditSourceType);
		audit.setAuditSourceIdentification(auditSourceIdentification);
		
		ParticipantObjectIdentificationList poil = new ParticipantObjectIdentificationList();
		// Each study becomes one participant object with a Study Instance UID id type, carrying
		// its detail as a single type/value pair.
		if(studies != null && ! studies.isEmpty())
		{
			for(Iterator<ParticipantObject> it = studies.iterator(); it.hasNext();)
			{
				ParticipantObject po = it.next();
				//build "base64" TypeValuePair
				HashMap<String, String> m = new HashMap<String, String>();
				// The map holds one entry, keyed by the study's detail type, whose value is the
				// Base64 encoding of its detail value.
				m.put(po.getDetailType(), Base64.encode(po.getDetailValue()));
				
				CodedValueType poiCvt = new CodedValueType();
				poiCvt.setCsd_code("110180");
				poiCvt.setCodeSystemName("DCM"); 
				poiCvt.setOriginalText("Study Instance UID");
				ParticipantObjectIdentificationType poi = createParticipantObjectIdentification(po.getId(), 2, 3, 4, null, poiCvt, null, m);
				poil.add(poi);
			}
		}
		// Each patient id becomes a participant object with an RFC-3881 coded id type and no
		// detail pairs; studies come before patients in the list.
		if(patients != null && !patients.isEmpty())
		{
			for(Iterator<String> it = patients.iterator(); it.hasNext();)
			{
				String patient = it.next();
				//patient identification 
				CodedValueType poiCvt = new CodedValueType();
				poiCvt.setCsd_code("2");
				poiCvt.setCodeSystemName("RFC-3881"); 
				poiCvt.setOriginalText("Patient Number");
				ParticipantObjectIdentificationType poi = createParticipantObjectIdentification(patient, 1, 1, 1, null, poiCvt, null, null);
				poil.add(poi);
			}
		}
		// The list is attached even when neither studies nor patients supplied any entries.
		audit.setParticipantObjectIdentifications(poil);
		setAuditMessageBuilt(audit);
	}
}

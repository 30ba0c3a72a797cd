/*
 * Supplies a fixed list of audit event codes as label/value pairs through the MultiValueClass
 * contract. Each call to getLabeledMultiValues rebuilds the shared attributes list from scratch
 * and copies it into a new two-dimensional array. The overload that takes a parameter ignores it
 * and delegates, so both methods return the same twenty rows.
 */
package com.lanbelor.audit;

import com.lanbelor.configuration.abstrac.MultiValueClass;

import java.util.ArrayList;
import java.util.List;

/*
 * Defines Event and Dicom Resource codes
 * 
 */
public class EventCodes extends MultiValueClass {
	
	/**
	 * Kept on the instance and refilled by every call, so its contents are only meaningful right
	 * after getLabeledMultiValues runs.
	 */
	protected List<String[]> attributes = new ArrayList<String[]>();
	
	@Override
	public String[][] getLabeledMultiValues() {
		
		// Clearing first means repeated calls return twenty rows each time instead of piling up
		// duplicates.
		attributes.clear();
		// Each row is {label, value}: the label is the code, a dash and its name, and the value is
		// the bare code, e.g. "110100 - Application Activity" maps to "110100".
		attributes.add(new String[]{"110100 - Application Activity", "110100"});
		attributes.add(new String[]{"110101 - Audit Log Used", "110101"});
		attributes.add(new String[]{"110102 - Begin Transferring DICOM Instances", "110102"});
		attributes.add(new String[]{"110103 - DICOM Instances Accessed", "110103"});
		attributes.add(new String[]{"110104 - DICOM Instances Transferred", "110104"});
		attributes.add(new String[]{"110105 - DICOM Study Deleted", "110105"});
		attributes.add(new String[]{"110106 - Export", "110106"});
		attributes.add(new String[]{"110107 - Import", "110107"});
		attributes.add(new String[]{"110108 - Network Entry", "110108"});
		attributes.add(new String[]{"110109 - Order Record", "110109"});
		attributes.add(new String[]{"110110 - Patient Record", "110110"});
		attributes.add(new String[]{"110111 - Procedure Record", "110111"});
		attributes.add(new String[]{"110112 - Query", "110112"});
		attributes.add(new String[]{"110113 - Security Alert", "110113"});
		attributes.add(new String[]{"110114 - User Authenticated", "110114"});		
		
		attributes.add(new String[]{"IHE0001 - Health Services Provision Event", "IHE0001"});						
		attributes.add(new String[]{"IHE0002 - Medication Event", "IHE0002"});						
		attributes.add(new String[]{"IHE0003 - Patient Care Resource Assignment", "IHE0003"});						
		attributes.add(new String[]{"IHE0004 - Patient Care Episode", "IHE0004"});						
		attributes.add(new String[]{"IHE0005 - Patient Care Protocol", "IHE0005"});						

		// The one-element seed array only fixes the element type; with twenty rows, toArray
		// allocates and returns a new array of length 20.
		return attributes.toArray(new String[][]{new String[0]});
	}

	@Override
	public String[][] getLabeledMultiValues(String parameter) {
		
		// The parameter has no effect, so any argument, including null, yields the same rows.
		return getLabeledMultiValues();
	}

}

package com.lanbelor.audit;

/**
 * A class representing the values inserted in a Participant Object message
 * used in the factory class {@link AuditFactory}.
 * Many fields can only be set according to specific rules.
 * See "DICOM PS 3.15 - Appendix A" and "IHE ITI TF FAQ - volume 2x" for more information.
 *
 */
public class ParticipantObject {
	/**
	 * detailType1 and detailValue1 form the first type-value pair, and detailType2 and
	 * detailValue2 the second. A value belongs to the type with the same number.
	 */
	private String id;
	private String name;
	private String query;
	private String detailType1;
	/**
	 * Byte arrays are stored and returned by reference, so later changes by the caller show
	 * through.
	 */
	private byte[] detailValue1;
	private String detailType2;
	private byte[] detailValue2;	
	

	/**
	 * @param id
	 * @param name
	 * @param query
	 * @param detailType
	 * @param detailValue
	 */
	public ParticipantObject(String id, String name, String query, String detailType, byte[] detailValue) {
		// Leaves the second detail pair null.
		super();
		this.id = id;
		this.name = name;
		this.query = query;
		this.detailType1 = detailType;
		this.detailValue1 = detailValue;
	}
	
	/**
	 * Build ParticipantObject with additional details.
	 * @param id
	 * @param name
	 * @param query
	 * @param detailType1
	 * @param detailValue1
	 * @param detailType2
	 * @param detailValue2
	 */
	public ParticipantObject(String id, String name, String query, String detailType1, byte[] detailValue1, String detailType2, byte[] detailValue2) {
		// Any argument may be null; none is checked.
		super();
		this.id = id;
		this.name = name;
		this.query = query;
		this.detailType1 = detailType1;
		this.detailValue1 = detailValue1;
		this.detailType2 = detailType2;
		this.detailValue2 = detailValue2;		
	}
	
	/**Gets the ID of the currently processed data.
	 * 
	 * @return the ID
	 */
	public String getId() {
		return id;
	}

	/**Sets the ID of the currently processed data.
	 * 
	 * @param id the ID to set
	 */
	public void setId(String id) {
		this.id = id;
	}

	/**Gets the name for the currently processed data.
	 * 
	 * @return the name
	 */
	public String getName() {
		return name;
	}

	/**Sets the name for the currently processed data.
	 * 
	 * @param name the name to set
	 */
	public void setName(String name) {
		this.name = name;
	}

	/**Gets the base 64 encoded string of the full query URI.
	 * 
	 * @return the query
	 */
	public String getQuery() {
		// Returned as stored; no encoding is applied in this class.
		return query;
	}

	/**Sets the base 64 encoded string of the full query URI.
	 * 
	 * @param query the query to set
	 */
	public void setQuery(String query) {
		this.query = query;
	}

	/**Gets the fixed detail type (e.g. MPPS UID).
	 * 
	 * @return the detailType
	 */
	public String getDetailType() {
		// The unnumbered accessors all read or write the first pair, detailType1 and detailValue1.
		return detailType1;
	}

	/**Sets the fixed detail type (e.g. MPPS UID).
	 * 
	 * @param detailType the detailType to set
	 */
	public void setDetailType(String detailType) {
		this.detailType1 = detailType;
	}

	/**Gets the detail value. For instance the MPPS UID XML escaped.
	 * 
	 * @return the detailValue
	 */
	public byte[] getDetailValue() {
		return detailValue1;
	}

	/**Sets the detail value. For instance the MPPS UID XML escaped.
	 * 
	 * @param detailValue the detailValue to set
	 */
	public void setDetailValue(byte[] detailValue) {
		// Replaces only the first value; the first type keeps its setting.
		this.detailValue1 = detailValue;
	}

	/**Gets the second detail type (e.g. MPPS UID).
	 * 
	 * @return the detailType2
	 */
	public String getDetailType2() {
		return detailType2;
	}

	/**Sets the second detail type (e.g. MPPS UID).
	 * 
	 * @param detailType2 the detailType2 to set
	 */
	public void setDetailType2(String detailType2) {
		this.detailType2 = detailType2;
	}

	/**Gets the second detail value. For instance the MPPS UID XML escaped.
	 * @return the detailValue2
	 */
	public byte[] getDetailValue2() {
		return detailValue2;
	}

	/**Sets the second detail value. For instance the MPPS UID XML escaped.
	 * @param detailValue2 the detailValue2 to set
	 */
	public void setDetailValue2(byte[] detailValue2) {
		this.detailValue2 = detailValue2;
	}
}

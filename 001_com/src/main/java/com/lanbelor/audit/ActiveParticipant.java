package com.lanbelor.audit;

/**
 * A class representing the values of an Active Participant of an audit message
 * (a user, a process or a network node).
 * See "DICOM PS 3.15 - Appendix A" for more information.
 *
 */
public class ActiveParticipant {
	private String id;
	private String name;
	private String alternativeId;
	private String networkAccessPointId;
	/**
	 * "1" for a machine name, "2" for an IP address.
	 */
	private String networkAccessPointType;

	/**
	 * Build an ActiveParticipant without alternative ID and network access point.
	 * @param id
	 * @param name
	 */
	public ActiveParticipant(String id, String name) {
		this(id, name, null, null, null);
	}

	/**
	 * @param id
	 * @param name
	 * @param alternativeId
	 * @param networkAccessPointId
	 * @param networkAccessPointType
	 */
	public ActiveParticipant(String id, String name, String alternativeId, String networkAccessPointId, String networkAccessPointType) {
		this.id = id;
		this.name = name;
		this.alternativeId = alternativeId;
		this.networkAccessPointId = networkAccessPointId;
		this.networkAccessPointType = networkAccessPointType;
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getAlternativeId() {
		return alternativeId;
	}

	public String getNetworkAccessPointId() {
		return networkAccessPointId;
	}

	public String getNetworkAccessPointType() {
		return networkAccessPointType;
	}
}

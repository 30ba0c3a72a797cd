/*
 * Assembles the top-level audit message on OpenSAML's AbstractSAMLObject from four parts: an event
 * identification, active participants, an audit source identification and participant object
 * identifications. Each setter stores its value in a field and appends it, or each entry of a
 * list, to one children list. getOrderedChildren returns a read-only copy of that list, so output
 * order follows the order of setter calls. The add methods change only the stored lists; their
 * entries join the children only when the list holding them is later passed to the matching
 * setter.
 */
package com.lanbelor.audit.transition.impl;

import com.lanbelor.audit.transition.ActiveParticipantList;
import com.lanbelor.audit.transition.ActiveParticipantType;
import com.lanbelor.audit.transition.AuditMessageType;
import com.lanbelor.audit.transition.AuditSourceIdentificationType;
import com.lanbelor.audit.transition.EventIdentificationType;
import com.lanbelor.audit.transition.ParticipantObjectIdentificationList;
import com.lanbelor.audit.transition.ParticipantObjectIdentificationType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.opensaml.common.impl.AbstractSAMLObject;
import org.opensaml.xml.XMLObject;
import org.opensaml.xml.util.AttributeMap;
import org.opensaml.xml.util.IndexedXMLObjectChildrenList;

public class AuditMessageTypeImpl extends AbstractSAMLObject implements AuditMessageType {
	/**
	 * Children in the order the setters ran; this object is its owner from the constructor on.
	 */
	private IndexedXMLObjectChildrenList<XMLObject> unknownChildren;
	/**
	 * No method here writes to it; callers can fill it through getUnknownAttributes.
	 */
	private AttributeMap unknownAttributes;

	private EventIdentificationType eventIdentification;
	private ActiveParticipantList activeParticipantList = new ActiveParticipantList();
	private AuditSourceIdentificationType auditSourceIdentification;
	private ParticipantObjectIdentificationList participantObjectIdentificationList = new ParticipantObjectIdentificationList();

	public AuditMessageTypeImpl(String namespaceURI, String elementLocalName, String namespacePrefix) {
		super(namespaceURI, elementLocalName, namespacePrefix);
		this.unknownChildren = new IndexedXMLObjectChildrenList<XMLObject>(this);
		this.unknownAttributes = new AttributeMap(this);
	}

	@Override
	public int hashCode() {
		return super.hashCode();
	}

	@Override
	public List<XMLObject> getOrderedChildren() {
		ArrayList<XMLObject> children = new ArrayList<XMLObject>();
		children.addAll(unknownChildren);
		return Collections.unmodifiableList(children);
	}

	public AttributeMap getUnknownAttributes() {
		return unknownAttributes;
	}

	@Override
	public void setEventIdentification(EventIdentificationType eventIdentification) {
		this.eventIdentification = prepareForAssignment(this.eventIdentification, eventIdentification);
		// Appended after any children added before, so calling this setter first puts the event
		// identification first in getOrderedChildren.
		this.unknownChildren.add(eventIdentification);
	}

	@Override
	public void setActiveParticipants(ActiveParticipantList activeParticipantList) {
		this.activeParticipantList = prepareForAssignment(this.activeParticipantList, activeParticipantList);

		// Reads the argument; a null list fails here at getSize after the field has already been
		// replaced.
		final int size = activeParticipantList.getSize();
		// Entries are appended in list order after the children already present. Example: a list
		// of two participants set after an event identification gives the children event,
		// participant, participant.
		for (int i = 0; i < size; i++)
			this.unknownChildren.add(activeParticipantList.get(i));
	}

	@Override
	public void setAuditSourceIdentification(AuditSourceIdentificationType asit) {
		this.auditSourceIdentification = prepareForAssignment(this.auditSourceIdentification, asit);
		this.unknownChildren.add(asit);
	}

	@Override
	public void setParticipantObjectIdentifications(ParticipantObjectIdentificationList participantObjectIdentificationList) {
		this.participantObjectIdentificationList = prepareForAssignment(this.participantObjectIdentificationList,
				participantObjectIdentificationList);

		final int size = participantObjectIdentificationList.getSize();
		for (int i = 0; i < size; i++)
			this.unknownChildren.add(participantObjectIdentificationList.get(i));
	}

	@Override
	public void addActiveParticipant(ActiveParticipantType at) {
		// Only the stored list changes; getOrderedChildren shows this participant only if the list
		// is later passed to setActiveParticipants.
		this.activeParticipantList.add(at);
	}

	@Override
	public void addParticipantObjectIdentification(ParticipantObjectIdentificationType poit) {
		// Same rule as addActiveParticipant: only the list changes, and the entry reaches the
		// children through setParticipantObjectIdentifications.
		this.participantObjectIdentificationList.add(poit);
	}

	@Override
	public EventIdentificationType getEventIdentification() {
		return this.eventIdentification;
	}

	@Override
	public ActiveParticipantList getActiveParticipantList() {
		return this.activeParticipantList;
	}

	@Override
	public AuditSourceIdentificationType getAuditSourceIdentification() {
		return this.auditSourceIdentification;
	}

	@Override
	public ParticipantObjectIdentificationList getParticipantObjectIdentificationList() {
		return this.participantObjectIdentificationList;
	}
}

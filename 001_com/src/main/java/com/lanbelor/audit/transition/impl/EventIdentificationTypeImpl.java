/*
 * Builds the event identification element on OpenSAML's AbstractSAMLObject. Scalar setters keep
 * typed fields and write attribute text. The event ID, the outcome description and each entry of
 * the event type and purpose of use lists are appended to one children list. getOrderedChildren
 * returns a read-only copy of that list in append order. The add methods change only the stored
 * lists, so their entries reach the children only through a later call to the matching list
 * setter.
 */
package com.lanbelor.audit.transition.impl;

import com.lanbelor.audit.transition.EventIDType;
import com.lanbelor.audit.transition.EventIdentificationType;
import com.lanbelor.audit.transition.EventOutcomeDescriptionType;
import com.lanbelor.audit.transition.EventTypeCodeList;
import com.lanbelor.audit.transition.EventTypeCodeType;
import com.lanbelor.audit.transition.PurposeOfUseList;
import com.lanbelor.audit.transition.PurposeOfUseType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.xml.namespace.QName;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.opensaml.common.impl.AbstractSAMLObject;
import org.opensaml.xml.XMLObject;
import org.opensaml.xml.util.AttributeMap;
import org.opensaml.xml.util.IndexedXMLObjectChildrenList;

public class EventIdentificationTypeImpl extends AbstractSAMLObject implements
		EventIdentificationType {
	/**
	 * The order of calls to setEventID, setEventTypeCodeList, setEventOutcomeDescription and
	 * setPurposeOfUseList sets the order of child elements.
	 */
	private IndexedXMLObjectChildrenList<XMLObject> unknownChildren;
	private AttributeMap unknownAttributes;

	public EventIdentificationTypeImpl(String namespaceURI,
			String elementLocalName, String namespacePrefix) {
		super(namespaceURI, elementLocalName, namespacePrefix);

		this.unknownChildren = new IndexedXMLObjectChildrenList<XMLObject>(this);
		this.unknownAttributes = new AttributeMap(this);
	}

	private String code;
	private DateTime eventDateTime;
	/**
	 * Boxed so it can stay unset until setEventOutcomeIndicator runs.
	 */
	private Integer eventOutcomeIndicatorCode;
	private EventIDType EventID;
	private EventTypeCodeList eventTypeCodeList = new EventTypeCodeList();
	private EventOutcomeDescriptionType eventOutcomeDescription;
	private PurposeOfUseList purposeOfUseList = new PurposeOfUseList();

	@Override
	public AttributeMap getUnknownAttributes() {
		return this.unknownAttributes;
	}

	@Override
	public List<XMLObject> getOrderedChildren() {
		ArrayList<XMLObject> children = new ArrayList<XMLObject>();
		children.addAll(unknownChildren);
		return Collections.unmodifiableList(children);
	}

	public List<XMLObject> getUnknownXMLObjects() {
		return null;
	}

	public List<XMLObject> getUnknownXMLObjects(QName typeOrName) {
		return null;
	}

	@Override
	public void setEventActionCode(String code) {
		this.code = prepareForAssignment(this.code, code);
		this.unknownAttributes.put(new QName("EventActionCode"), this.code);
	}

	@Override
	public void setEventDateTime(DateTime eventDateTime, DateTimeZone timezone) {
		// The stored DateTime keeps its own zone; only the attribute text is converted.
		this.eventDateTime = prepareForAssignment(this.eventDateTime,
				eventDateTime);

		// toDateTime(timezone) moves the same instant into the given zone, a null zone meaning
		// Joda's default zone, and toString gives ISO 8601 text. Example: an instant at 10:00 UTC
		// with a +02:00 zone is written as 12:00 with offset +02:00.
		this.unknownAttributes.put(new QName("EventDateTime"), eventDateTime
				.toDateTime(timezone).toString());
	}

	@Override
	public void setEventOutcomeIndicator(Integer code) {
		this.eventOutcomeIndicatorCode = prepareForAssignment(
				this.eventOutcomeIndicatorCode, code);

		// A null code becomes the text "null" through String.valueOf.
		this.unknownAttributes.put(new QName("EventOutcomeIndicator"),
				String.valueOf(this.eventOutcomeIndicatorCode));
	}

	@Override
	public void setEventID(EventIDType eventId) {
		this.EventID = prepareForAssignment(this.EventID, eventId);
		this.unknownChildren.add(this.EventID);
	}

	@Override
	public void setEventTypeCodeList(EventTypeCodeList eventTypeCodeList) {
		this.eventTypeCodeList = prepareForAssignment(this.eventTypeCodeList,
				eventTypeCodeList);

		// Reads the argument, so a null list fails here after the field has been replaced; entries
		// are appended in list order after earlier children.
		final int size = eventTypeCodeList.getSize();
		for (int i = 0; i < size; i++)
			this.unknownChildren.add(eventTypeCodeList.get(i));
	}

	@Override
	public void setEventOutcomeDescription(
			EventOutcomeDescriptionType eventOutcomeDescription) {
		this.eventOutcomeDescription = prepareForAssignment(
				this.eventOutcomeDescription, eventOutcomeDescription);

		// Appended after children added earlier, so calling setEventID first and this setter
		// second puts the event ID child first.
		this.unknownChildren.add(this.eventOutcomeDescription);
	}

	@Override
	public void setPurposeOfUseList(PurposeOfUseList purposeOfUseList) {
		this.purposeOfUseList = prepareForAssignment(this.purposeOfUseList,
				purposeOfUseList);

		final int size = purposeOfUseList.getSize();
		for (int i = 0; i < size; i++)
			this.unknownChildren.add(purposeOfUseList.get(i));
	}

	@Override
	public String getEventActionCodes() {
		return this.code;
	}

	@Override
	public DateTime getEventDateTime() {
		return this.eventDateTime;
	}

	@Override
	public int getEventOutcomeIndicator() {
		return this.eventOutcomeIndicatorCode;
	}

	@Override
	public EventIDType getEventId() {
		return this.EventID;
	}

	@Override
	public EventTypeCodeList getEventTypeCodeList() {
		return this.eventTypeCodeList;
	}

	@Override
	public EventOutcomeDescriptionType getEventOutcomeDescription() {
		return this.eventOutcomeDescription;
	}

	@Override
	public PurposeOfUseList getPurposeOfUseList() {
		return this.purposeOfUseList;
	}

	@Override
	public void addEventType(EventTypeCodeType et) {
		// Only the stored list changes; the entry becomes a child once the list holding it is
		// passed to setEventTypeCodeList.
		this.eventTypeCodeList.add(et);
	}

	@Override
	public void addPurposeOfUse(PurposeOfUseType pou) {
		// Same rule as addEventType, through setPurposeOfUseList.
		this.purposeOfUseList.add(pou);
	}
}

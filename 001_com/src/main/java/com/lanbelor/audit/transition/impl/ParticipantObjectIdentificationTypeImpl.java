/*
 * Builds a participant object identification element. Scalar setters store a field and also write
 * it as a string attribute, while object setters and list methods store the object and append it
 * to unknownChildren, which getOrderedChildren copies for marshalling. Child order is therefore
 * the order of the calls. ParticipantObjectName and ParticipantObjectQuery are kept mutually
 * exclusive. The three Integer codes read back as int, with 0 standing for unset.
 */
package com.lanbelor.audit.transition.impl;

import com.lanbelor.audit.transition.ParticipantObjectDescriptionList;
import com.lanbelor.audit.transition.ParticipantObjectDescriptionType;
import com.lanbelor.audit.transition.ParticipantObjectDetailList;
import com.lanbelor.audit.transition.ParticipantObjectDetailType;
import com.lanbelor.audit.transition.ParticipantObjectIDTypeCodeType;
import com.lanbelor.audit.transition.ParticipantObjectIdentificationType;
import com.lanbelor.audit.transition.ParticipantObjectNameType;
import com.lanbelor.audit.transition.ParticipantObjectQueryType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.xml.namespace.QName;

import org.opensaml.common.impl.AbstractSAMLObject;
import org.opensaml.xml.XMLObject;
import org.opensaml.xml.util.AttributeMap;
import org.opensaml.xml.util.IndexedXMLObjectChildrenList;

public class ParticipantObjectIdentificationTypeImpl extends AbstractSAMLObject implements
		ParticipantObjectIdentificationType {
	private IndexedXMLObjectChildrenList<XMLObject> unknownChildren;
	;
	private AttributeMap unknownAttributes;

	public ParticipantObjectIdentificationTypeImpl(String namespaceURI, String elementLocalName, String namespacePrefix) {
		super(namespaceURI, elementLocalName, namespacePrefix);
		unknownChildren = new IndexedXMLObjectChildrenList<XMLObject>(this);
		unknownAttributes = new AttributeMap(this);
	}

	public AttributeMap getUnknownAttributes() {
		return unknownAttributes;
	}

	/**
	 * Builds a fresh copy of unknownChildren on each call, so children come out in the order the
	 * setters and add methods ran; the copy is wrapped so it cannot be modified.
	 */
	public List<XMLObject> getOrderedChildren() {
		ArrayList<XMLObject> children = new ArrayList<XMLObject>();
		children.addAll(unknownChildren);
		return Collections.unmodifiableList(children);
	}

	/**
	 * Both overloads return null rather than a list, so these objects are reachable only through
	 * getOrderedChildren.
	 */
	public List<XMLObject> getUnknownXMLObjects() {
		return null;
	}

	public List<XMLObject> getUnknownXMLObjects(QName typeOrName) {
		return null;
	}

	private String participantObjectId;
	private Integer participantObjectTypeCode;
	private Integer participantObjectTypeCodeRole;
	private Integer participantObjectDataLifeCycle;
	private String participantObjectSensistity;

	private ParticipantObjectIDTypeCodeType participantObjectIDTypeCodeType;
	private ParticipantObjectNameType participantObjectNameType;
	private ParticipantObjectQueryType participantObjectQueryType;
	/**
	 * Both lists start empty so the add methods work before any list is set; setting a list
	 * replaces the object that those add methods append to.
	 */
	private ParticipantObjectDetailList participantObjectDetailsList = new ParticipantObjectDetailList();
	private ParticipantObjectDescriptionList participantObjectDescriptionList = new ParticipantObjectDescriptionList();

	@Override
	public void setParticipantObjectID(String id) {
		participantObjectId = prepareForAssignment(participantObjectId, id);
		// String.valueOf writes "null" for a null id while the field keeps null; the numeric
		// setters below work the same way, so code 3 becomes the attribute text "3".
		unknownAttributes.put(new QName("ParticipantObjectID"), String.valueOf(id));

	}

	@Override
	public void setParticipantObjectTypeCode(Integer code) {
		participantObjectTypeCode = prepareForAssignment(participantObjectTypeCode, code);
		unknownAttributes.put(new QName("ParticipantObjectTypeCode"), String.valueOf(code));

	}

	@Override
	public void setParticipantObjectTypeCodeRole(Integer code) {
		participantObjectTypeCodeRole = prepareForAssignment(participantObjectTypeCodeRole, code);
		unknownAttributes.put(new QName("ParticipantObjectTypeCodeRole"), String.valueOf(code));

	}

	@Override
	public void setParticipantObjectDataLifeCycle(Integer code) {
		participantObjectDataLifeCycle = prepareForAssignment(participantObjectDataLifeCycle, code);
		unknownAttributes.put(new QName("ParticipantObjectDataLifeCycle"), String.valueOf(code));

	}

	@Override
	public void setParticipantObjectSensitivity(String value) {
		participantObjectSensistity = prepareForAssignment(participantObjectSensistity, value);
		unknownAttributes.put(new QName("ParticipantObjectSensitivity"), String.valueOf(value));

	}

	@Override
	public void setParticipantObjectIDTypeCode(ParticipantObjectIDTypeCodeType code) {
		participantObjectIDTypeCodeType = prepareForAssignment(participantObjectIDTypeCodeType, code);
		// Each call appends, and an object set by an earlier call is not taken out of
		// unknownChildren, so two calls leave both objects among the ordered children.
		unknownChildren.add(participantObjectIDTypeCodeType);
	}

	@Override
	public void setParticipantObjectName(ParticipantObjectNameType name) {
		// The test reads only the query field and runs before anything changes, so a throw leaves
		// this object as it was; after setParticipantObjectQuery(null) a name can be set again.
		if (participantObjectQueryType != null)
			throw new IllegalStateException("ParticipantObjectQuery and ParticipantObjectName can't be set at the same time");
		participantObjectNameType = prepareForAssignment(participantObjectNameType, name);
		unknownChildren.add(participantObjectNameType);
	}

	@Override
	public void setParticipantObjectQuery(ParticipantObjectQueryType type) {
		// Mirrors setParticipantObjectName: a name that is already set blocks the query unless the
		// name is first set to null.
		if (participantObjectNameType != null)
			throw new IllegalStateException("ParticipantObjectQuery and ParticipantObjectName can't be set at the same time");
		participantObjectQueryType = prepareForAssignment(participantObjectQueryType, type);
		unknownChildren.add(participantObjectQueryType);
	}

	@Override
	public void setParticipantObjectDetailList(ParticipantObjectDetailList list) {
		// The new list is stored before getSize is read, so a null list is kept and then throws
		// NullPointerException. Entries of a list set earlier stay among the children; the new
		// entries are appended in index order, from 0 to size minus 1.
		participantObjectDetailsList = prepareForAssignment(participantObjectDetailsList, list);
		int size=list.getSize();
		for(int i=0;i<size;i++)
		{
		unknownChildren.add(list.get(i));
		}
	}

	@Override
	public void addParticipantObjectDetail(ParticipantObjectDetailType type) {
		// Appends to the list and to the ordered children.
		participantObjectDetailsList.add(type);
		unknownChildren.add(type);
	}

	@Override
	public void setParticipantObjectDescriptionList(ParticipantObjectDescriptionList list) {
		// Works like setParticipantObjectDetailList, so the descriptions land after whatever
		// children were added before this call.
		participantObjectDescriptionList = prepareForAssignment(participantObjectDescriptionList, list);
		int size=list.getSize();
		for(int i=0;i<size;i++)
		{
		unknownChildren.add(list.get(i));
		}
	}

	@Override
	public void addParticipantObjectDescription(ParticipantObjectDescriptionType type) {
		// Same as addParticipantObjectDetail: the list and the children grow.
		participantObjectDescriptionList.add(type);
		unknownChildren.add(type);
	}

	public String getParticipantObjectID() {
		return participantObjectId;
	}

	public int getParticipantObjectTypeCode() {
		// This and the next two getters read an unset code, or one set to null, as 0.
		return participantObjectTypeCode != null ? participantObjectTypeCode : 0;
	}

	public int getParticipantObjectTypeCodeRole() {
		return participantObjectTypeCodeRole != null ? participantObjectTypeCodeRole : 0;
	}

	public int getParticipantObjectDataLifeCycle() {
		return participantObjectDataLifeCycle != null ? participantObjectDataLifeCycle : 0;
	}

	public String getParticipantObjectSensistity() {
		return participantObjectSensistity;
	}

	public ParticipantObjectIDTypeCodeType getParticipantObjectIDTypeCode() {
		return participantObjectIDTypeCodeType;
	}

	public ParticipantObjectNameType getParticipantObjectName() {
		return participantObjectNameType;
	}

	public ParticipantObjectQueryType getParticipantObjectQuery() {
		return participantObjectQueryType;
	}

	public ParticipantObjectDetailList getParticipantObjectDetailList() {
		return participantObjectDetailsList;
	}

	public ParticipantObjectDescriptionList getParticipantObjectDescriptionList() {
		return participantObjectDescriptionList;
	}

}

/*
 * Builds an audit participant XML object on OpenSAML's AbstractSAMLObject. Each scalar setter
 * stores a typed field and writes the same value as text into an attribute map. Role codes and the
 * media identifier are kept in their own fields and also as entries of one children list.
 * getOrderedChildren returns a read-only copy of that list, so child order is the order in which
 * roles and the media identifier were added. setRoleIdCodeList and addRoleId both keep the role
 * list field and the children list in step.
 */
package com.lanbelor.audit.transition.impl;

import com.lanbelor.audit.transition.ActiveParticipantType;
import com.lanbelor.audit.transition.MediaIdentifierType;
import com.lanbelor.audit.transition.RoleIdCodeList;
import com.lanbelor.audit.transition.RoleIdCodeType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.xml.namespace.QName;

import org.opensaml.common.impl.AbstractSAMLObject;
import org.opensaml.xml.XMLObject;
import org.opensaml.xml.util.AttributeMap;
import org.opensaml.xml.util.IndexedXMLObjectChildrenList;

public class ActiveParticipantTypeImpl extends AbstractSAMLObject implements
		ActiveParticipantType {
	/**
	 * Holds role codes and the media identifier in the order they were added; the constructor
	 * builds it with this object as its owner.
	 */
	private IndexedXMLObjectChildrenList<XMLObject> unknownChildren;
	/**
	 * Attribute text keyed by unqualified QName; each scalar setter writes one entry here,
	 * replacing the earlier text under the same name.
	 */
	private AttributeMap unknownAttributes;

	private String userId;
	private String alternativeUserId;
	private String username;
	private Boolean userIsRequestor;
	private String networkAccessPointId;
	private RoleIdCodeList roleIdCodeList = new RoleIdCodeList();
	private Integer networkAccessTypeCode;
	private MediaIdentifierType mediaIdentifier;

	public ActiveParticipantTypeImpl(String namespaceURI,
			String elementLocalName, String namespacePrefix) {
		super(namespaceURI, elementLocalName, namespacePrefix);

		this.unknownChildren = new IndexedXMLObjectChildrenList<XMLObject>(this);
		this.unknownAttributes = new AttributeMap(this);
	}

	public AttributeMap getUnknownAttributes() {
		return unknownAttributes;
	}

	@Override
	public List<XMLObject> getOrderedChildren() {
		// A fresh copy is wrapped, so callers cannot change the children through the returned
		// list, and later setter calls do not show in a list returned before them.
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
	public void setUserId(String value) {
		this.userId = prepareForAssignment(this.userId, value);
		// String.valueOf turns a null argument into the text "null", here and in the setters
		// below, so the attribute is written even when the field is cleared.
		this.unknownAttributes.put(new QName("UserID"), String.valueOf(value));
	}

	@Override
	public void setAlternativeUserId(String alternativeUserId) {
		this.alternativeUserId = prepareForAssignment(this.alternativeUserId,
				alternativeUserId);
		this.unknownAttributes.put(new QName("AlternativeUserID"),
				String.valueOf(alternativeUserId));
	}

	@Override
	public void setUserName(String userName) {
		this.username = prepareForAssignment(this.username, userName);
		this.unknownAttributes.put(new QName("UserName"),
				String.valueOf(userName));
	}

	@Override
	public void setUserIsRequestor(Boolean value) {
		this.userIsRequestor = prepareForAssignment(this.userIsRequestor, value);
		this.unknownAttributes.put(new QName("UserIsRequestor"),
				String.valueOf(value));
	}

	@Override
	public void setNetworkAccessPointId(String id) {
		this.networkAccessPointId = prepareForAssignment(
				this.networkAccessPointId, id);
		this.unknownAttributes.put(new QName("NetworkAccessPointID"),
				String.valueOf(id));
	}

	@Override
	public void setNetworkAccessTypeCode(Integer code) {
		this.networkAccessTypeCode = prepareForAssignment(
				this.networkAccessTypeCode, code);

		this.unknownAttributes.put(new QName("NetworkAccessPointTypeCode"),
				String.valueOf(code));
	}

	@Override
	public void setRoleIdCodeList(RoleIdCodeList roleIdCodes) {
		// The roles of the list replaced leave the children.
		for (int i = 0; i < this.roleIdCodeList.getSize(); i++)
			this.unknownChildren.remove(this.roleIdCodeList.get(i));
		// Runs after the removal loop, because once the field points at the new list the old roles
		// can no longer be found to remove. Example: replacing a list of two roles with a list of
		// three leaves three role children.
		this.roleIdCodeList = prepareForAssignment(this.roleIdCodeList,
				roleIdCodes);

		// The roles in the list at this moment become children; roles added later through addRoleId
		// join them there.
		final int size = this.roleIdCodeList.getSize();
		for (int i = 0; i < size; i++)
			this.unknownChildren.add(roleIdCodeList.get(i));
	}

	@Override
	public void setMediaIdentifier(MediaIdentifierType mediaIdentifiers) {
		// prepareForAssignment has to run before the add. The add makes this object the parent,
		// and prepareForAssignment rejects a value that already has a parent. A media identifier
		// set before leaves the children first.
		this.unknownChildren.remove(this.mediaIdentifier);
		this.mediaIdentifier = prepareForAssignment(this.mediaIdentifier,
				mediaIdentifiers);

		// Appended at the end of the children, so getOrderedChildren gives the media identifier
		// after any roles added before it.
		this.unknownChildren.add(this.mediaIdentifier);
	}

	@Override
	public String getUserID() {
		return this.userId;
	}

	@Override
	public String getAlternativeUserId() {
		return this.alternativeUserId;
	}

	@Override
	public String getUserName() {
		return this.username;
	}

	@Override
	public boolean userIsRequestor() {
		return this.userIsRequestor;
	}

	@Override
	public String getNetworkAccessPointId() {
		return this.networkAccessPointId;
	}

	@Override
	public int getNetworkAccessTypeCode() {
		// An unset code reads as 0 instead of being unboxed.
		if (this.networkAccessTypeCode != null)
			return this.networkAccessTypeCode;

		return 0;
	}

	@Override
	public RoleIdCodeList getRoleIdCodeList() {
		return this.roleIdCodeList;
	}

	public MediaIdentifierType getMediaIdentifier() {
		return this.mediaIdentifier;
	}

	@Override
	public void addRoleId(RoleIdCodeType r) {
		this.roleIdCodeList.add(r);
		this.unknownChildren.add(r);
	}
}

/*
 * Builds ParticipantObjectDescriptionTypeImpl objects for OpenSAML. The default overload supplies
 * the element name and forwards to the three-argument overload, which passes its arguments
 * straight to the constructor.
 */
package com.lanbelor.audit.transition.builders;

import com.lanbelor.audit.transition.ParticipantObjectDescriptionType;
import com.lanbelor.audit.transition.impl.ParticipantObjectDescriptionTypeImpl;

import org.opensaml.common.impl.AbstractSAMLObjectBuilder;

public class ParticipantObjectDescriptionTypeBuilder extends AbstractSAMLObjectBuilder<ParticipantObjectDescriptionType> {

	@Override
	public ParticipantObjectDescriptionType buildObject() {
		
	    // The default element is the unqualified ParticipantObjectDescription, because both
	    // namespace arguments are null.
	    return buildObject(null, "ParticipantObjectDescription", 
	    		null);
	}

	@Override
	public ParticipantObjectDescriptionType buildObject(String namespaceURI, String localName,
			String namespacePrefix) {

		return new ParticipantObjectDescriptionTypeImpl(namespaceURI, localName, 
				namespacePrefix);
	}
}

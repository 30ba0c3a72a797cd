package com.lanbelor.audit.transition.builders;

import com.lanbelor.audit.transition.ParticipantObjectIdentificationType;
import com.lanbelor.audit.transition.impl.ParticipantObjectIdentificationTypeImpl;

import org.opensaml.common.impl.AbstractSAMLObjectBuilder;

/**
 * Concrete builder for {@link ParticipantObjectIdentificationType} objects.
 */
public class ParticipantObjectIdentificationTypeBuilder
		extends AbstractSAMLObjectBuilder<ParticipantObjectIdentificationType> {

	/** 
	 * Builds a Participant Object Identification Type object.
	 */
	@Override
	public ParticipantObjectIdentificationType buildObject() {
		
	    // The namespace URI and prefix are null here, giving an unqualified
	    // ParticipantObjectIdentification element. Pass them explicitly through the three-argument
	    // overload when a namespace is needed.
	    return buildObject(null, 
	    		"ParticipantObjectIdentification", 
	    		null);
	}

	/** 
	 * Builds a Participant Object Identification Type object with the 
	 * specified namespace URI, element local name, and namespace prefix.
	 */
	@Override
	public ParticipantObjectIdentificationType buildObject(String namespaceURI, 
			String localName, String namespacePrefix) {

		// Creates a new instance each time and forwards all three arguments unchanged, nulls
		// included.
		return new ParticipantObjectIdentificationTypeImpl(namespaceURI, 
				localName, namespacePrefix);
	}
}

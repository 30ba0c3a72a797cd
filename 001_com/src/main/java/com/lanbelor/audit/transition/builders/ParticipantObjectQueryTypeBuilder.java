/*
 * Produces ParticipantObjectQueryTypeImpl objects. The default build fixes the name
 * ParticipantObjectQuery and delegates to the overload that receives the namespace parts from the
 * caller.
 */
package com.lanbelor.audit.transition.builders;

import com.lanbelor.audit.transition.ParticipantObjectQueryType;
import com.lanbelor.audit.transition.impl.ParticipantObjectQueryTypeImpl;

import org.opensaml.common.impl.AbstractSAMLObjectBuilder;

public class ParticipantObjectQueryTypeBuilder 
	extends AbstractSAMLObjectBuilder<ParticipantObjectQueryType> {

	@Override
	public ParticipantObjectQueryType buildObject() {
		
	    // The null URI and prefix leave the default element in no namespace.
	    return buildObject(null, "ParticipantObjectQuery", 
	    		null);
	}

	@Override
	public ParticipantObjectQueryType buildObject(String namespaceURI, String localName,
			String namespacePrefix) {

		return new ParticipantObjectQueryTypeImpl(namespaceURI, localName, 
				namespacePrefix);
	}
}

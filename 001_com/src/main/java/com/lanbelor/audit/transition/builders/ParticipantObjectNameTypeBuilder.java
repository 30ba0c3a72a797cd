/*
 * Constructs ParticipantObjectNameTypeImpl objects. The default call supplies the element name and
 * hands off to the three-argument build, where the only constructor call sits.
 */
package com.lanbelor.audit.transition.builders;

import com.lanbelor.audit.transition.ParticipantObjectNameType;
import com.lanbelor.audit.transition.impl.ParticipantObjectNameTypeImpl;

import org.opensaml.common.impl.AbstractSAMLObjectBuilder;

public class ParticipantObjectNameTypeBuilder 
	extends AbstractSAMLObjectBuilder<ParticipantObjectNameType> {

	@Override
	public ParticipantObjectNameType buildObject() {
		
	    // Without a namespace URI or prefix, the element name is unqualified.
	    return buildObject(null, "ParticipantObjectName", 
	    		null);
	}

	@Override
	public ParticipantObjectNameType buildObject(String namespaceURI, String localName,
			String namespacePrefix) {

		return new ParticipantObjectNameTypeImpl(namespaceURI, localName, 
				namespacePrefix);
	}
}

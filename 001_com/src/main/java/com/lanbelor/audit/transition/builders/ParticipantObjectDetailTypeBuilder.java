/*
 * Creates ParticipantObjectDetailTypeImpl objects. The no-argument build names the element and
 * leaves construction to the overload that takes the namespace URI, local name and prefix.
 */
package com.lanbelor.audit.transition.builders;

import com.lanbelor.audit.transition.ParticipantObjectDetailType;
import com.lanbelor.audit.transition.impl.ParticipantObjectDetailTypeImpl;

import org.opensaml.common.impl.AbstractSAMLObjectBuilder;

public class ParticipantObjectDetailTypeBuilder 
	extends AbstractSAMLObjectBuilder<ParticipantObjectDetailType> {

	@Override
	public ParticipantObjectDetailType buildObject() {
		
	    // Null namespace parts make the default element the bare ParticipantObjectDetail.
	    return buildObject(null, "ParticipantObjectDetail", 
	    		null);
	}

	@Override
	public ParticipantObjectDetailType buildObject(String namespaceURI, String localName,
			String namespacePrefix) {

		return new ParticipantObjectDetailTypeImpl(namespaceURI, localName, 
				namespacePrefix);
	}
}

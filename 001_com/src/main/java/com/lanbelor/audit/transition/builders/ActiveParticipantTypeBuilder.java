/*
 * Creates ActiveParticipantTypeImpl objects for OpenSAML. The no-argument build supplies a default
 * element name and hands off to the three-argument build, the only place that calls the
 * constructor.
 */
package com.lanbelor.audit.transition.builders;

import com.lanbelor.audit.transition.ActiveParticipantType;
import com.lanbelor.audit.transition.impl.ActiveParticipantTypeImpl;

import org.opensaml.common.impl.AbstractSAMLObjectBuilder;

public class ActiveParticipantTypeBuilder extends AbstractSAMLObjectBuilder<ActiveParticipantType> {

	@Override
	public ActiveParticipantType buildObject() {
		
	    // A null namespace URI and prefix give an unqualified element named ActiveParticipant.
	    return buildObject(null, "ActiveParticipant", 
	    		null);
	}

	@Override
	public ActiveParticipantType buildObject(String namespaceURI, String localName,
			String namespacePrefix) {

		return new ActiveParticipantTypeImpl(namespaceURI, localName, 
				namespacePrefix);
	}
}

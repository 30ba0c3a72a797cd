/*
 * Builds EventOutcomeDescriptionTypeImpl objects. The default build chooses the element name and
 * defers to the three-argument overload to create the instance.
 */
package com.lanbelor.audit.transition.builders;

import com.lanbelor.audit.transition.EventOutcomeDescriptionType;
import com.lanbelor.audit.transition.impl.EventOutcomeDescriptionTypeImpl;

import org.opensaml.common.impl.AbstractSAMLObjectBuilder;

public class EventOutcomeDescriptionTypeBuilder extends AbstractSAMLObjectBuilder<EventOutcomeDescriptionType> {

	@Override
	public EventOutcomeDescriptionType buildObject() {
		
	    // Callers that need a namespaced element must use the three-argument overload instead,
	    // because this one passes null.
	    return buildObject(null, "EventOutcomeDescription", 
	    		null);
	}

	@Override
	public EventOutcomeDescriptionType buildObject(String namespaceURI, String localName,
			String namespacePrefix) {

		return new EventOutcomeDescriptionTypeImpl(namespaceURI, localName, 
				namespacePrefix);
	}
}

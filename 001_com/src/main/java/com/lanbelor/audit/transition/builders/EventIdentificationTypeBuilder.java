/*
 * Produces EventIdentificationTypeImpl objects. The no-argument build supplies the element name
 * and forwards to the three-argument build, which passes its arguments unchanged to the
 * constructor.
 */
package com.lanbelor.audit.transition.builders;

import com.lanbelor.audit.transition.EventIdentificationType;
import com.lanbelor.audit.transition.impl.EventIdentificationTypeImpl;

import org.opensaml.common.impl.AbstractSAMLObjectBuilder;

/**
 * Concrete builder for {@link EventIdentificationType} objects.
 */
public class EventIdentificationTypeBuilder extends AbstractSAMLObjectBuilder<EventIdentificationType> {

	@Override
	public EventIdentificationType buildObject() {
		
	    // Both namespace parts are null here, so the element is the unqualified
	    // EventIdentification.
	    return buildObject(null, "EventIdentification", 
	    		null);
	}

	@Override
	public EventIdentificationType buildObject(String namespaceURI, String localName,
			String namespacePrefix) {

		return new EventIdentificationTypeImpl(namespaceURI, localName, 
				namespacePrefix);
	}
}

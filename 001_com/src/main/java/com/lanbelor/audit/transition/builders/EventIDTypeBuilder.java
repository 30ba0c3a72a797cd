/*
 * Creates EventIDTypeImpl objects. The default overload fixes the name EventID and forwards to the
 * overload that receives the namespace, local name and prefix from the caller.
 */
package com.lanbelor.audit.transition.builders;

import com.lanbelor.audit.transition.EventIDType;
import com.lanbelor.audit.transition.impl.EventIDTypeImpl;

import org.opensaml.common.impl.AbstractSAMLObjectBuilder;

/**
 * Concrete builder for {@link EventIDType} objects.
 */
public class EventIDTypeBuilder extends AbstractSAMLObjectBuilder<EventIDType> {

	@Override
	public EventIDType buildObject() {
		
	    // A null URI and prefix mean the default element carries no namespace.
	    return buildObject(null, "EventID", 
	    		null);
	}

	@Override
	public EventIDType buildObject(String namespaceURI, String localName,
			String namespacePrefix) {

		return new EventIDTypeImpl(namespaceURI, localName, 
				namespacePrefix);
	}
}

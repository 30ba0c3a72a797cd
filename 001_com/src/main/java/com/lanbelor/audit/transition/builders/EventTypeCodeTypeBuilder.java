/*
 * Creates EventTypeCodeTypeImpl objects. The default build names the element EventTypeCode and
 * delegates construction to the overload that takes the namespace and the prefix.
 */
package com.lanbelor.audit.transition.builders;

import com.lanbelor.audit.transition.EventTypeCodeType;
import com.lanbelor.audit.transition.impl.EventTypeCodeTypeImpl;

import org.opensaml.common.impl.AbstractSAMLObjectBuilder;

public class EventTypeCodeTypeBuilder extends
		AbstractSAMLObjectBuilder<EventTypeCodeType> {

	@Override
	public EventTypeCodeType buildObject() {
		
	    // The null namespace URI and prefix leave the default element unqualified.
	    return buildObject(null, "EventTypeCode", 
	    		null);
	}

	@Override
	public EventTypeCodeType buildObject(String namespaceURI, String localName,
			String namespacePrefix) {

		return new EventTypeCodeTypeImpl(namespaceURI, localName, 
				namespacePrefix);
	}
}

/*
 * Builds AuditSourceIdentificationTypeImpl objects. The parameterless call fixes the element name
 * and routes through the overload that takes namespace, local name and prefix.
 */
package com.lanbelor.audit.transition.builders;

import com.lanbelor.audit.transition.AuditSourceIdentificationType;
import com.lanbelor.audit.transition.impl.AuditSourceIdentificationTypeImpl;

import org.opensaml.common.impl.AbstractSAMLObjectBuilder;

public class AuditSourceIdentificationTypeBuilder extends
		AbstractSAMLObjectBuilder<AuditSourceIdentificationType> {
	
	@Override
	public AuditSourceIdentificationType buildObject() {
		
	    // The literal local name is the only place this builder names the element, and both
	    // namespace parts are null.
	    return buildObject(null, 
	    		"AuditSourceIdentification", null);
	}

	@Override
	public AuditSourceIdentificationType buildObject(String namespaceURI, 
			String localName, String namespacePrefix) {

		return new AuditSourceIdentificationTypeImpl(namespaceURI, localName, 
				namespacePrefix);
	}
}

/*
 * Constructs AuditSourceTypeCodeTypeImpl objects for OpenSAML. The default build names the element
 * and passes null namespace parts on to the full overload.
 */
package com.lanbelor.audit.transition.builders;

import com.lanbelor.audit.transition.AuditSourceTypeCodeType;
import com.lanbelor.audit.transition.impl.AuditSourceTypeCodeTypeImpl;

import org.opensaml.common.impl.AbstractSAMLObjectBuilder;

public class AuditSourceTypeCodeTypeBuilder extends 
		AbstractSAMLObjectBuilder<AuditSourceTypeCodeType> {

	@Override
	public AuditSourceTypeCodeType buildObject() {

	    // Passing null for the URI and the prefix yields an unqualified AuditSourceTypeCode
	    // element.
	    return buildObject(null, 
	    		"AuditSourceTypeCode", null);
	}

	@Override
	public AuditSourceTypeCodeType buildObject(String namespaceURI, 
			String localName, String namespacePrefix) {
		
		return new AuditSourceTypeCodeTypeImpl(namespaceURI, localName, 
				namespacePrefix);
	}
}

/*
 * Creates RoleIdCodeTypeImpl objects. The parameterless build reads the element name from the
 * interface constant and forwards to the three-argument build, which calls the constructor.
 */
package com.lanbelor.audit.transition.builders;

import com.lanbelor.audit.transition.RoleIdCodeType;
import com.lanbelor.audit.transition.impl.RoleIdCodeTypeImpl;

import org.opensaml.common.impl.AbstractSAMLObjectBuilder;

public class RoleIdCodeTypeBuilder extends AbstractSAMLObjectBuilder<RoleIdCodeType> {

	@Override
	public RoleIdCodeType buildObject() {
		
	    // This yields an unqualified RoleIDCode element, because both the URI and the prefix are
	    // null.
	    return buildObject(null, RoleIdCodeType.DEFAULT_ELEMENT_LOCAL_NAME, 
	    		null);
	}

	@Override
	public RoleIdCodeType buildObject(String namespaceURI, String localName,
			String namespacePrefix) {

		return new RoleIdCodeTypeImpl(namespaceURI, localName, 
				namespacePrefix);
	}
}

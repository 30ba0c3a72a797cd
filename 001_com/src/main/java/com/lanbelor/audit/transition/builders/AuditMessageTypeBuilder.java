/*
 * Produces AuditMessageTypeImpl instances. The default build delegates to the three-argument
 * build, so a change to how the object is constructed needs making in one place only.
 */
package com.lanbelor.audit.transition.builders;

import com.lanbelor.audit.transition.AuditMessageType;
import com.lanbelor.audit.transition.impl.AuditMessageTypeImpl;

import org.opensaml.common.impl.AbstractSAMLObjectBuilder;

/**
 * Concrete builder for {@link AuditMessageType} objects.
 */
public class AuditMessageTypeBuilder extends AbstractSAMLObjectBuilder<AuditMessageType> {

	@Override
	public AuditMessageType buildObject() {
		
	    // With no namespace URI or prefix, the default object is the bare element AuditMessage.
	    return buildObject(null, "AuditMessage", 
	    		null);
	}

	@Override
	public AuditMessageType buildObject(String namespaceURI, String localName,
			String namespacePrefix) {

		return new AuditMessageTypeImpl(namespaceURI, localName, 
				namespacePrefix);
	}
}

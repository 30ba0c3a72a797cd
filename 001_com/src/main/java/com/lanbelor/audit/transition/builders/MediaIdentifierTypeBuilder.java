/*
 * Constructs MediaIdentifierTypeImpl objects. The default call fixes the element name and funnels
 * into the three-argument build, the one place an instance is created.
 */
package com.lanbelor.audit.transition.builders;

import com.lanbelor.audit.transition.MediaIdentifierType;
import com.lanbelor.audit.transition.impl.MediaIdentifierTypeImpl;

import org.opensaml.common.impl.AbstractSAMLObjectBuilder;

public class MediaIdentifierTypeBuilder extends AbstractSAMLObjectBuilder<MediaIdentifierType> {

	@Override
	public MediaIdentifierType buildObject() {
		
	    // No namespace or prefix is set, giving a bare MediaIdentifier element.
	    return buildObject(null, "MediaIdentifier", 
	    		null);
	}

	@Override
	public MediaIdentifierType buildObject(String namespaceURI, String localName,
			String namespacePrefix) {

		return new MediaIdentifierTypeImpl(namespaceURI, localName, 
				namespacePrefix);
	}
}

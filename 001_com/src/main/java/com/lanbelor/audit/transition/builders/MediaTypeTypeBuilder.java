/*
 * Produces MediaTypeTypeImpl objects. The parameterless build supplies the name MediaType and
 * relies on the full overload to construct the instance.
 */
package com.lanbelor.audit.transition.builders;

import com.lanbelor.audit.transition.MediaTypeType;
import com.lanbelor.audit.transition.impl.MediaTypeTypeImpl;

import org.opensaml.common.impl.AbstractSAMLObjectBuilder;

public class MediaTypeTypeBuilder extends AbstractSAMLObjectBuilder<MediaTypeType> {

	@Override
	public MediaTypeType buildObject() {
		
	    // A null URI and prefix produce an element without any namespace.
	    return buildObject(null, "MediaType", null);
	}

	@Override
	public MediaTypeType buildObject(String namespaceURI, String localName,
			String namespacePrefix) {

		return new MediaTypeTypeImpl(namespaceURI, localName, namespacePrefix);
	}
}

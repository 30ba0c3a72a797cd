package com.lanbelor.audit.transition.builders;

import com.lanbelor.audit.transition.ParticipantObjectIDTypeCodeType;
import com.lanbelor.audit.transition.impl.ParticipantObjectIDTypeCodeTypeImpl;

import org.opensaml.common.impl.AbstractSAMLObjectBuilder;

/**
 * Concrete builder for {@link ParticipantObjectIDTypeCodeType} objects.
 */
public class ParticipantObjectIDTypeCodeTypeBuilder extends 
		AbstractSAMLObjectBuilder<ParticipantObjectIDTypeCodeType> {

	/**
	 * Builds a Participant Object ID Type Code object.
	 */
	@Override
	public ParticipantObjectIDTypeCodeType buildObject() {
		
	    // The default carries no namespace URI or prefix, so the element is unqualified. The local
	    // name is a literal that must follow any element rename.
	    return buildObject(null, 
	    		"ParticipantObjectIDTypeCode", 
	    		null);
	}

	/**
	 * Builds a Participant Object ID Type Code object with the specified
	 * namespace URI, element local name, and namespace prefix.
	 */
	@Override
	public ParticipantObjectIDTypeCodeType buildObject(String namespaceURI, 
			String localName, String namespacePrefix) {

		// Every call yields a new instance, and the arguments, nulls included, are passed on
		// unchanged.
		return new ParticipantObjectIDTypeCodeTypeImpl(namespaceURI, localName, 
				namespacePrefix);
	}
}

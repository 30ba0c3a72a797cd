/*
 * Builds PurposeOfUseImpl objects typed as PurposeOfUseType. The default build takes its element
 * name from the interface constant, so it stays in step with DEFAULT_ELEMENT_NAME.
 */
package com.lanbelor.audit.transition.builders;

import com.lanbelor.audit.transition.PurposeOfUseType;
import com.lanbelor.audit.transition.impl.PurposeOfUseImpl;

import org.opensaml.common.impl.AbstractSAMLObjectBuilder;

public class PurposeOfUseBuilder extends AbstractSAMLObjectBuilder<PurposeOfUseType> {

	
	@Override
	public PurposeOfUseType buildObject() {
		
	    // The constant is "PurposeOfUse", and with null namespace parts this matches the
	    // namespace-free DEFAULT_ELEMENT_NAME.
	    return buildObject(null, PurposeOfUseType.DEFAULT_ELEMENT_LOCAL_NAME, 
	    		null);
	}

	@Override
	public PurposeOfUseType buildObject(String namespaceURI, String localName,
			String namespacePrefix) {

		return new PurposeOfUseImpl(namespaceURI, localName, 
				namespacePrefix);
	}
}

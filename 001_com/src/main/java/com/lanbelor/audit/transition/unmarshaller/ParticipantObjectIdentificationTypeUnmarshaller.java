/*
 * Builds a ParticipantObjectIdentificationType from its XML element as the OpenSAML base
 * unmarshaller feeds it one attribute or one built child at a time. Each accepted attribute is
 * validated through ESAPIWrapper before its setter runs. Identifier and sensitivity text must be
 * printable within the configured maximum length, and the three numeric codes are checked as
 * integers against the bounds 0 and 12. A failed check is wrapped in UnmarshallingException, while
 * an unrecognised attribute name throws IllegalArgumentException. Children are dispatched by
 * runtime type to set or add methods, and any other type is rejected.
 */
package com.lanbelor.audit.transition.unmarshaller;

import com.lanbelor.audit.AuditLibConfiguration;
import com.lanbelor.audit.ESAPIWrapper;
import com.lanbelor.audit.transition.ParticipantObjectDescriptionType;
import com.lanbelor.audit.transition.ParticipantObjectDetailType;
import com.lanbelor.audit.transition.ParticipantObjectIDTypeCodeType;
import com.lanbelor.audit.transition.ParticipantObjectIdentificationType;
import com.lanbelor.audit.transition.ParticipantObjectNameType;
import com.lanbelor.audit.transition.ParticipantObjectQueryType;

import org.opensaml.ws.wstrust.impl.AbstractWSTrustObjectUnmarshaller;
import org.opensaml.xml.XMLObject;
import org.opensaml.xml.io.UnmarshallingException;
import org.opensaml.xml.util.XMLHelper;
import org.w3c.dom.Attr;

public class ParticipantObjectIdentificationTypeUnmarshaller extends AbstractWSTrustObjectUnmarshaller{

	/** {@inheritDoc} */
	protected void processAttribute(XMLObject xmlObject, Attr attribute)throws UnmarshallingException {
		ParticipantObjectIdentificationType cType = (ParticipantObjectIdentificationType) xmlObject;
		
		if (attribute.getLocalName().equals("ParticipantObjectID")) {
			// This is a printable check with the configured length limit, and the identifier is
			// stored only if the check throws nothing.
			try {
				ESAPIWrapper.validatePrintable(AuditLibConfiguration.getLoggingContext(),
					    attribute.getValue(), 
					    AuditLibConfiguration.getPrintableMaxLen());
			} catch (Exception e) {
				throw new UnmarshallingException(e);
			}
            cType.setParticipantObjectID(attribute.getValue());
        } else if (attribute.getLocalName().equals("ParticipantObjectTypeCode")) {
        	// Type code, role and data life cycle share one pattern: validate against bounds 0 and
        	// 12, then convert with Integer.valueOf, so "2" becomes the Integer 2.
        	try {
				ESAPIWrapper.validateInt(attribute.getValue(), 0, 12,
				        AuditLibConfiguration.getLoggingContext());
			} catch (Exception e) {
				throw new UnmarshallingException(e);
			}
            cType.setParticipantObjectTypeCode(Integer.valueOf(attribute.getValue()));
         } else if (attribute.getLocalName().equals("ParticipantObjectTypeCodeRole")) {
         	try {
				ESAPIWrapper.validateInt(attribute.getValue(), 0, 12,
				        AuditLibConfiguration.getLoggingContext());
			} catch (Exception e) {
				throw new UnmarshallingException(e);
			}
             cType.setParticipantObjectTypeCodeRole(Integer.valueOf(attribute.getValue()));
         } else if (attribute.getLocalName().equals("ParticipantObjectDataLifeCycle")) {
        	 try {
				ESAPIWrapper.validateInt(attribute.getValue(), 0, 12,
				        AuditLibConfiguration.getLoggingContext());
			} catch (Exception e) {
				throw new UnmarshallingException(e);
			}
             cType.setParticipantObjectDataLifeCycle(Integer.valueOf(attribute.getValue()));
         } else if (attribute.getLocalName().equals("ParticipantObjectSensistity")) {
         	// Both the ParticipantObjectSensistity and ParticipantObjectSensitivity names are
         	// accepted, and each passes the same printable check before setting the one
         	// sensitivity property.
         	try {
				ESAPIWrapper.validatePrintable(AuditLibConfiguration.getLoggingContext(),
					    attribute.getValue(), 
					    AuditLibConfiguration.getPrintableMaxLen());
			} catch (Exception e) {
				throw new UnmarshallingException(e);
			}
             cType.setParticipantObjectSensitivity(attribute.getValue());
         } else if (attribute.getLocalName().equals("ParticipantObjectSensitivity")) {
         	try {
				ESAPIWrapper.validatePrintable(AuditLibConfiguration.getLoggingContext(),
					    attribute.getValue(), 
					    AuditLibConfiguration.getPrintableMaxLen());
			} catch (Exception e) {
				throw new UnmarshallingException(e);
			}
             cType.setParticipantObjectSensitivity(attribute.getValue());
         } else {
          // This throws an unchecked IllegalArgumentException, not UnmarshallingException, and the
          // attribute is not added to the map below.
          throw new IllegalArgumentException("Unknown attribute: " + attribute.getLocalName());
        }
		
		// Only accepted attributes arrive here, and each is also kept in the unknown-attribute map
		// by qualified name.
		XMLHelper.unmarshallToAttributeMap(cType.getUnknownAttributes(),
				attribute);
	}
	
	/** {@inheritDoc} */
	protected void processChildElement(XMLObject parentXMLObject,
			XMLObject childXMLObject) throws UnmarshallingException {
		ParticipantObjectIdentificationType cType = (ParticipantObjectIdentificationType) parentXMLObject;
		
		// ID type code, name and query children go to set methods, while detail and description
		// children go to add methods.
		if (childXMLObject instanceof ParticipantObjectIDTypeCodeType) {
			ParticipantObjectIDTypeCodeType value = (ParticipantObjectIDTypeCodeType) childXMLObject;
			cType.setParticipantObjectIDTypeCode(value);
			
		} else if (childXMLObject instanceof ParticipantObjectNameType) {
			ParticipantObjectNameType value = (ParticipantObjectNameType) childXMLObject;
			cType.setParticipantObjectName(value);
			
		} else if (childXMLObject instanceof ParticipantObjectQueryType) {
			ParticipantObjectQueryType value = (ParticipantObjectQueryType) childXMLObject;
			cType.setParticipantObjectQuery(value);
			
		} else if (childXMLObject instanceof ParticipantObjectDetailType) {
			ParticipantObjectDetailType value = (ParticipantObjectDetailType) childXMLObject;
			cType.addParticipantObjectDetail(value);
			
		} else if (childXMLObject instanceof ParticipantObjectDescriptionType) {
			ParticipantObjectDescriptionType value = (ParticipantObjectDescriptionType) childXMLObject;
			cType.addParticipantObjectDescription(value);
			
		} else {
			// A child of any other type stops unmarshalling here.
			throw new UnmarshallingException("The type: " 
					+ childXMLObject.getClass().getName()
					+ " is unknown to ParticipantObjectIdentificationType");
		}
	}
}

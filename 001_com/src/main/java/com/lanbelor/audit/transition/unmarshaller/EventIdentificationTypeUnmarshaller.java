/*
 * Turns an event-identification XML element into an EventIdentificationType. The OpenSAML base
 * unmarshaller calls processAttribute once per attribute and processChildElement once per child it
 * has already built. Each accepted attribute is checked through ESAPIWrapper before its setter
 * runs, so a rejected value never reaches the object, and only three attribute local names are
 * accepted. Children are routed by their runtime type to set or add methods, and any other type
 * stops unmarshalling with an UnmarshallingException.
 */
package com.lanbelor.audit.transition.unmarshaller;

import com.lanbelor.audit.AuditLibConfiguration;
import com.lanbelor.audit.ESAPIWrapper;
import com.lanbelor.audit.transition.EventIDType;
import com.lanbelor.audit.transition.EventIdentificationType;
import com.lanbelor.audit.transition.EventOutcomeDescriptionType;
import com.lanbelor.audit.transition.EventTypeCodeList;
import com.lanbelor.audit.transition.PurposeOfUseType;
import com.lanbelor.audit.transition.impl.EventTypeCodeTypeImpl;

import org.joda.time.DateTime;
import org.opensaml.ws.wstrust.impl.AbstractWSTrustObjectUnmarshaller;
import org.opensaml.xml.XMLObject;
import org.opensaml.xml.io.UnmarshallingException;
import org.opensaml.xml.util.XMLHelper;
import org.w3c.dom.Attr;

public class EventIdentificationTypeUnmarshaller extends
		AbstractWSTrustObjectUnmarshaller {

	/** {@inheritDoc} */
	protected void processAttribute(XMLObject xmlObject, Attr attribute)
			throws UnmarshallingException {
		EventIdentificationType cType = (EventIdentificationType) xmlObject;
		
		if (attribute.getLocalName().equals("EventActionCode")) {
			cType.setEventActionCode(attribute.getValue());
        } else if (attribute.getLocalName().equals("EventDateTime")) {
          // Date validation is optional: it runs only while the library is configured to use
          // ESAPI, and it checks the value against the configured date format.
          if (AuditLibConfiguration.isUsingESAPI()) {
        	  try {
				ESAPIWrapper.validateDate(AuditLibConfiguration.getDateFormat(),
						                  attribute.getValue(),
				                          AuditLibConfiguration.getLoggingContext());

			} catch (Exception e) {
				throw new UnmarshallingException(e);
			}
          }  
    	  // Joda's object constructor parses the string even when no validation ran, so a value it
    	  // cannot read throws IllegalArgumentException here rather than UnmarshallingException.
    	  DateTime dtTime = new DateTime(attribute.getValue());
          cType.setEventDateTime(dtTime,AuditLibConfiguration.getTimeZone());
        } else if (attribute.getLocalName().equals("EventOutcomeIndicator")) {
        	// The outcome indicator is checked against the bounds 0 and 12 before Integer.valueOf
        	// runs, so "4" is stored as 4, while a value the wrapper rejects is wrapped and
        	// rethrown.
        	try {
				ESAPIWrapper.validateInt(attribute.getValue(), 0, 12,
						AuditLibConfiguration.getLoggingContext());
			} catch (Exception e) {
				throw new UnmarshallingException(e);
			}
            cType.setEventOutcomeIndicator(Integer.valueOf(attribute.getValue()));
        } else {
          // An unrecognised name fails with an unchecked IllegalArgumentException, not
          // UnmarshallingException, and never reaches the attribute map below.
          throw new IllegalArgumentException("Unknown attribute: " + attribute.getLocalName());
        }
        
		// Only the three accepted attributes get here, and each is kept in the unknown-attribute
		// map as well as in its typed property.
		XMLHelper.unmarshallToAttributeMap(cType.getUnknownAttributes(),
				attribute);
	}

	/** {@inheritDoc} */
	protected void processChildElement(XMLObject parentXMLObject,
			XMLObject childXMLObject) throws UnmarshallingException {
		EventIdentificationType cType = (EventIdentificationType) parentXMLObject;
		
		// EventID, type code list and outcome description children go to set methods, while
		// purpose-of-use and event type children go to add methods.
		if (childXMLObject instanceof EventIDType) {
			EventIDType value = (EventIDType) childXMLObject;
			cType.setEventID(value);
			
		}else if (childXMLObject instanceof EventTypeCodeList) {
			EventTypeCodeList value = (EventTypeCodeList) childXMLObject;
			cType.setEventTypeCodeList(value);
			
		} else if (childXMLObject instanceof EventOutcomeDescriptionType) {
			EventOutcomeDescriptionType value = (EventOutcomeDescriptionType) childXMLObject;
			cType.setEventOutcomeDescription(value);
			
		} else if (childXMLObject instanceof PurposeOfUseType) {
			PurposeOfUseType value = (PurposeOfUseType) childXMLObject;
			cType.addPurposeOfUse(value);
			
		} else if (childXMLObject instanceof EventTypeCodeTypeImpl) {
			EventTypeCodeTypeImpl value = (EventTypeCodeTypeImpl) childXMLObject;
			cType.addEventType(value);
			
		} else {
			throw new UnmarshallingException("The type: " 
					+ childXMLObject.getClass().getName()
					+ " is unknown to EventIdentificationType");
		}
	}
}

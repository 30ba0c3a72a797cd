/*
 * Declares the EventIdentification XML object: an action code, a date-time, an outcome indicator
 * with an optional description, one EventIDType, and lists of event type codes and purposes of
 * use. Its QName constants use local names with no namespace. The two lists can be supplied whole
 * or built up one entry at a time with addEventType and addPurposeOfUse.
 */
package com.lanbelor.audit.transition;

import javax.xml.namespace.QName;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.opensaml.common.SAMLObject;
import org.opensaml.ws.wstrust.WSTrustObject;
import org.opensaml.xml.AttributeExtensibleXMLObject;
import org.opensaml.xml.ElementExtensibleXMLObject;

public interface EventIdentificationType extends AttributeExtensibleXMLObject, ElementExtensibleXMLObject,
        WSTrustObject, SAMLObject {
    /** Element local name. */
    public final static String DEFAULT_ELEMENT_LOCAL_NAME = "EventIdentification";

    /** Default element name. */
    public final static QName DEFAULT_ELEMENT_NAME =
            new QName(DEFAULT_ELEMENT_LOCAL_NAME);

    /** Local name of the XSI type. */
    public final static String TYPE_LOCAL_NAME = "EventIdentificationType";

    /** QName of the XSI type. */
    public final static QName TYPE_NAME = new QName(TYPE_LOCAL_NAME);

    public void setEventActionCode(String eventActionCode);
    /**
     * The instant and a DateTimeZone are passed separately, while getEventDateTime returns only a
     * DateTime.
     */
    public void setEventDateTime(DateTime eventDateTime, DateTimeZone zone);
    /**
     * Takes a boxed Integer, so null can be passed, while getEventOutcomeIndicator returns a
     * primitive int.
     */
    public void setEventOutcomeIndicator(Integer eventOutcomeIndicator);
    public void setEventID(EventIDType eventId);
    public void setEventTypeCodeList(EventTypeCodeList eventTypeCodeList);
    public void setEventOutcomeDescription(EventOutcomeDescriptionType eventOutcomeDescription);
    public void setPurposeOfUseList(PurposeOfUseList purposeOfUseList);
    
    public String getEventActionCodes();
    public DateTime getEventDateTime();
    public int getEventOutcomeIndicator();
    public EventIDType getEventId();
    public EventTypeCodeList getEventTypeCodeList();
    public EventOutcomeDescriptionType getEventOutcomeDescription();
    public PurposeOfUseList getPurposeOfUseList();
    
    public void addEventType(EventTypeCodeType eventType);
    public void addPurposeOfUse(PurposeOfUseType purposeOfUse);
}

/*
 * Declares the AuditSourceIdentification XML object, which names the source of an audit record by
 * enterprise site ID, source ID and code. It also holds an OtherCodedValueType value and an
 * AuditSourceTypeCodeList. Its QName constants are local names without a namespace.
 */
package com.lanbelor.audit.transition;

import javax.xml.namespace.QName;

import org.opensaml.common.SAMLObject;
import org.opensaml.ws.wstrust.WSTrustObject;
import org.opensaml.xml.AttributeExtensibleXMLObject;
import org.opensaml.xml.ElementExtensibleXMLObject;

public interface AuditSourceIdentificationType extends
        AttributeExtensibleXMLObject, ElementExtensibleXMLObject,
        WSTrustObject, SAMLObject {
    /** Element local name. */
    public final static String DEFAULT_ELEMENT_LOCAL_NAME = "AuditSourceIdentification";

    /** Default element name. */
    public final static QName DEFAULT_ELEMENT_NAME =
            new QName(DEFAULT_ELEMENT_LOCAL_NAME);

    /** Local name of the XSI type. */
    public final static String TYPE_LOCAL_NAME = "AuditSourceIdentificationType";

    /** QName of the XSI type. */
    public final static QName TYPE_NAME = new QName(TYPE_LOCAL_NAME);

    /**
     * The coded value is stored with setValue and read back through getValues, and both use
     * OtherCodedValueType rather than CodedValueType.
     */
    public void setValue(OtherCodedValueType value);
    public void setAuditSourceTypeCodeList(AuditSourceTypeCodeList auditSourceTypeCodeList);
    /**
     * Appends one type code, as an alternative to replacing the whole list through
     * setAuditSourceTypeCodeList.
     */
    public void addAuditSourceTypeCode(AuditSourceTypeCodeType auditSourceTypeCode);
    public void setAuditEnterpriseSiteId(String auditEnterpriseSiteId);
    public void setAuditSourceId(String auditSourceId);
    public void setCode(String code);
    
    public OtherCodedValueType getValues();
    public AuditSourceTypeCodeList getAuditSourceTypeCodeList();
    public String getAuditEnterpriseSiteId();
    public String getAuditSourceId();
    public String getCode();
}

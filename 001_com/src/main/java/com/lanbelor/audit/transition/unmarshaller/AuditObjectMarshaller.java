package com.lanbelor.audit.transition.unmarshaller;

import org.opensaml.xml.AttributeExtensibleXMLObject;
import org.opensaml.xml.XMLObject;
import org.opensaml.xml.io.AbstractXMLObjectMarshaller;
import org.opensaml.xml.io.MarshallingException;
import org.opensaml.xml.schema.XSBase64Binary;
import org.opensaml.xml.schema.XSString;
import org.opensaml.xml.util.AttributeMap;
import org.opensaml.xml.util.XMLHelper;
import org.w3c.dom.Element;

/**
 * Marshaller for every element of the audit message: the attributes come from the unknown-attribute
 * map, where the type keeps one, the text from the XSString and XSBase64Binary values, and the
 * child elements from getOrderedChildren.
 */
public class AuditObjectMarshaller extends AbstractXMLObjectMarshaller {

    protected void marshallAttributes(XMLObject xmlObject, Element domElement) throws MarshallingException {
        AttributeMap attributes = ((AttributeExtensibleXMLObject) xmlObject).getUnknownAttributes();
        if (attributes != null) {
            XMLHelper.marshallAttributeMap(attributes, domElement);
        }
    }

    protected void marshallElementContent(XMLObject xmlObject, Element domElement) throws MarshallingException {
        if (xmlObject instanceof XSString) {
            XMLHelper.appendTextContent(domElement, ((XSString) xmlObject).getValue());
        } else if (xmlObject instanceof XSBase64Binary) {
            XMLHelper.appendTextContent(domElement, ((XSBase64Binary) xmlObject).getValue());
        }
    }
}

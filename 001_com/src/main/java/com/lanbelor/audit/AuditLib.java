/*
 * Prepares OpenSAML to handle the audit message model and turns built messages into XML. init
 * installs a namespace-aware parser pool, then registers eighteen element names, each with its own
 * builder and unmarshaller and a new AuditObjectMarshaller; a static flag makes this work run
 * once. toElement depends on that registration: it asks OpenSAML's marshaller factory for the
 * marshaller of the object's element and marshals the object into a fresh DOM document. toString
 * serializes such an element to text. Callers must therefore run init before toElement.
 */
package com.lanbelor.audit;

import com.lanbelor.audit.transition.ActiveParticipantType;
import com.lanbelor.audit.transition.AuditMessageType;
import com.lanbelor.audit.transition.AuditSourceIdentificationType;
import com.lanbelor.audit.transition.AuditSourceTypeCodeType;
import com.lanbelor.audit.transition.EventIDType;
import com.lanbelor.audit.transition.EventIdentificationType;
import com.lanbelor.audit.transition.EventOutcomeDescriptionType;
import com.lanbelor.audit.transition.EventTypeCodeType;
import com.lanbelor.audit.transition.MediaIdentifierType;
import com.lanbelor.audit.transition.MediaTypeType;
import com.lanbelor.audit.transition.ParticipantObjectDescriptionType;
import com.lanbelor.audit.transition.ParticipantObjectDetailType;
import com.lanbelor.audit.transition.ParticipantObjectIDTypeCodeType;
import com.lanbelor.audit.transition.ParticipantObjectIdentificationType;
import com.lanbelor.audit.transition.ParticipantObjectNameType;
import com.lanbelor.audit.transition.ParticipantObjectQueryType;
import com.lanbelor.audit.transition.PurposeOfUseType;
import com.lanbelor.audit.transition.RoleIdCodeType;
import com.lanbelor.audit.transition.builders.ActiveParticipantTypeBuilder;
import com.lanbelor.audit.transition.builders.AuditMessageTypeBuilder;
import com.lanbelor.audit.transition.builders.AuditSourceIdentificationTypeBuilder;
import com.lanbelor.audit.transition.builders.AuditSourceTypeCodeTypeBuilder;
import com.lanbelor.audit.transition.builders.EventIDTypeBuilder;
import com.lanbelor.audit.transition.builders.EventIdentificationTypeBuilder;
import com.lanbelor.audit.transition.builders.EventOutcomeDescriptionTypeBuilder;
import com.lanbelor.audit.transition.builders.EventTypeCodeTypeBuilder;
import com.lanbelor.audit.transition.builders.MediaIdentifierTypeBuilder;
import com.lanbelor.audit.transition.builders.MediaTypeTypeBuilder;
import com.lanbelor.audit.transition.builders.ParticipantObjectDescriptionTypeBuilder;
import com.lanbelor.audit.transition.builders.ParticipantObjectDetailTypeBuilder;
import com.lanbelor.audit.transition.builders.ParticipantObjectIDTypeCodeTypeBuilder;
import com.lanbelor.audit.transition.builders.ParticipantObjectIdentificationTypeBuilder;
import com.lanbelor.audit.transition.builders.ParticipantObjectNameTypeBuilder;
import com.lanbelor.audit.transition.builders.ParticipantObjectQueryTypeBuilder;
import com.lanbelor.audit.transition.builders.PurposeOfUseBuilder;
import com.lanbelor.audit.transition.builders.RoleIdCodeTypeBuilder;
import com.lanbelor.audit.transition.unmarshaller.ActiveParticipantTypeUnmarshaller;
import com.lanbelor.audit.transition.unmarshaller.AuditMessageTypeUnmarshaller;
import com.lanbelor.audit.transition.unmarshaller.AuditObjectMarshaller;
import com.lanbelor.audit.transition.unmarshaller.AuditSourceIdentificationTypeUnmarshaller;
import com.lanbelor.audit.transition.unmarshaller.AuditSourceTypeCodeTypeUnmarshaller;
import com.lanbelor.audit.transition.unmarshaller.EventIDTypeUnmarshaller;
import com.lanbelor.audit.transition.unmarshaller.EventIdentificationTypeUnmarshaller;
import com.lanbelor.audit.transition.unmarshaller.EventOutcomeDescriptionUnmarshaller;
import com.lanbelor.audit.transition.unmarshaller.EventTypeCodeTypeUnmarshaller;
import com.lanbelor.audit.transition.unmarshaller.MediaIdentifierUnmarshaller;
import com.lanbelor.audit.transition.unmarshaller.MediaTypeTypeUnmarshaller;
import com.lanbelor.audit.transition.unmarshaller.ParticipantObjectDescriptionTypeUnmarshaller;
import com.lanbelor.audit.transition.unmarshaller.ParticipantObjectDetailTypeUnmarshaller;
import com.lanbelor.audit.transition.unmarshaller.ParticipantObjectIDTypeCodeTypeUnmarshaller;
import com.lanbelor.audit.transition.unmarshaller.ParticipantObjectIdentificationTypeUnmarshaller;
import com.lanbelor.audit.transition.unmarshaller.ParticipantObjectNameTypeUnmarshaller;
import com.lanbelor.audit.transition.unmarshaller.ParticipantObjectQueryTypeUnmarshaller;
import com.lanbelor.audit.transition.unmarshaller.PurposeOfUseUnmarshaller;
import com.lanbelor.audit.transition.unmarshaller.RoleIdCodeTypeUnmarshaller;

import javax.xml.namespace.QName;

import org.opensaml.xml.Configuration;
import org.opensaml.xml.ConfigurationException;
import org.opensaml.xml.XMLObject;
import org.opensaml.xml.XMLObjectBuilder;
import org.opensaml.xml.io.MarshallingException;
import org.opensaml.xml.io.Unmarshaller;
import org.opensaml.xml.parse.BasicParserPool;
import org.opensaml.xml.util.XMLHelper;
import org.w3c.dom.Element;

/**
 * @ingroup common
 *
 * Entry point of the audit library: registers the audit message model with OpenSAML and converts
 * the messages to XML.
 */
public class AuditLib {

    /**
     * Read and written only inside the synchronized init, so two threads calling init together
     * cannot both run the registration. It is set last, after every registration, so an exception
     * partway through leaves it false and the next call redoes the whole setup.
     */
    private static boolean initialized = false;

    /**
     * Sets OpenSAML up and registers the builder, marshaller and unmarshaller of each element of the
     * audit message. Later calls do nothing.
     */
    public static synchronized void init() throws ConfigurationException {
        // A second call returns here without replacing the parser pool or registering any element
        // again.
        if (initialized) {
            return;
        }
        // The pool becomes OpenSAML's global parser pool. Namespace awareness makes parsed
        // elements report the namespace and local name that the element-name keys registered below
        // are built from.
        BasicParserPool parserPool = new BasicParserPool();
        parserPool.setNamespaceAware(true);
        Configuration.setParserPool(parserPool);

        // The root element comes first, but each call adds a separate entry keyed by that
        // element's DEFAULT_ELEMENT_NAME, so the order of these lines carries no meaning. An
        // element left out here has no marshaller for toElement to find.
        register(AuditMessageType.DEFAULT_ELEMENT_NAME, new AuditMessageTypeBuilder(), new AuditMessageTypeUnmarshaller());
        register(EventIdentificationType.DEFAULT_ELEMENT_NAME, new EventIdentificationTypeBuilder(), new EventIdentificationTypeUnmarshaller());
        register(EventIDType.DEFAULT_ELEMENT_NAME, new EventIDTypeBuilder(), new EventIDTypeUnmarshaller());
        register(EventTypeCodeType.DEFAULT_ELEMENT_NAME, new EventTypeCodeTypeBuilder(), new EventTypeCodeTypeUnmarshaller());
        register(EventOutcomeDescriptionType.DEFAULT_ELEMENT_NAME, new EventOutcomeDescriptionTypeBuilder(), new EventOutcomeDescriptionUnmarshaller());
        register(PurposeOfUseType.DEFAULT_ELEMENT_NAME, new PurposeOfUseBuilder(), new PurposeOfUseUnmarshaller());
        register(ActiveParticipantType.DEFAULT_ELEMENT_NAME, new ActiveParticipantTypeBuilder(), new ActiveParticipantTypeUnmarshaller());
        register(RoleIdCodeType.DEFAULT_ELEMENT_NAME, new RoleIdCodeTypeBuilder(), new RoleIdCodeTypeUnmarshaller());
        register(MediaIdentifierType.DEFAULT_ELEMENT_NAME, new MediaIdentifierTypeBuilder(), new MediaIdentifierUnmarshaller());
        register(MediaTypeType.DEFAULT_ELEMENT_NAME, new MediaTypeTypeBuilder(), new MediaTypeTypeUnmarshaller());
        register(AuditSourceIdentificationType.DEFAULT_ELEMENT_NAME, new AuditSourceIdentificationTypeBuilder(), new AuditSourceIdentificationTypeUnmarshaller());
        register(AuditSourceTypeCodeType.DEFAULT_ELEMENT_NAME, new AuditSourceTypeCodeTypeBuilder(), new AuditSourceTypeCodeTypeUnmarshaller());
        register(ParticipantObjectIdentificationType.DEFAULT_ELEMENT_NAME, new ParticipantObjectIdentificationTypeBuilder(), new ParticipantObjectIdentificationTypeUnmarshaller());
        register(ParticipantObjectIDTypeCodeType.DEFAULT_ELEMENT_NAME, new ParticipantObjectIDTypeCodeTypeBuilder(), new ParticipantObjectIDTypeCodeTypeUnmarshaller());
        register(ParticipantObjectNameType.DEFAULT_ELEMENT_NAME, new ParticipantObjectNameTypeBuilder(), new ParticipantObjectNameTypeUnmarshaller());
        register(ParticipantObjectQueryType.DEFAULT_ELEMENT_NAME, new ParticipantObjectQueryTypeBuilder(), new ParticipantObjectQueryTypeUnmarshaller());
        register(ParticipantObjectDetailType.DEFAULT_ELEMENT_NAME, new ParticipantObjectDetailTypeBuilder(), new ParticipantObjectDetailTypeUnmarshaller());
        register(ParticipantObjectDescriptionType.DEFAULT_ELEMENT_NAME, new ParticipantObjectDescriptionTypeBuilder(), new ParticipantObjectDescriptionTypeUnmarshaller());
        // Reached only when all eighteen registrations above have returned.
        initialized = true;
    }

    /**
     * The marshaller class is the same for every element, with a new instance per registration,
     * while the builder and unmarshaller are specific to each element. A new element type
     * therefore only needs its own builder and unmarshaller passed here.
     */
    private static void register(QName elementName, XMLObjectBuilder<?> builder, Unmarshaller unmarshaller) {
        Configuration.registerObjectProvider(elementName, builder, new AuditObjectMarshaller(), unmarshaller);
    }

    /**
     * Marshalls the object into a new document and returns its root element.
     */
    public static Element toElement(XMLObject xmlObject) throws MarshallingException {
        // Relies on the marshaller that init registered for the object's element name. Marshalling
        // with no parent element makes the object the root of a new DOM document, and the returned
        // element belongs to that document.
        return Configuration.getMarshallerFactory().getMarshaller(xmlObject).marshall(xmlObject);
    }

    /**
     * @return the element as XML text.
     */
    public static String toString(Element element) {
        // The tests below use this only to print each built message before it is validated.
        return XMLHelper.nodeToString(element);
    }
}

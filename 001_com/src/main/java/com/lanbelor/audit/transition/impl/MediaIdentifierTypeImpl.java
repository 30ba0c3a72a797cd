package com.lanbelor.audit.transition.impl;

import com.lanbelor.audit.transition.MediaIdentifierType;
import com.lanbelor.audit.transition.MediaTypeList;
import com.lanbelor.audit.transition.MediaTypeType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.xml.namespace.QName;

import org.opensaml.common.impl.AbstractSAMLObject;
import org.opensaml.xml.XMLObject;
import org.opensaml.xml.util.AttributeMap;
import org.opensaml.xml.util.IndexedXMLObjectChildrenList;

/**
 * Media identifier element. Only unknownChildren feeds getOrderedChildren, and it is filled when a
 * media type list is set or a media type added.
 */
public class MediaIdentifierTypeImpl extends AbstractSAMLObject implements MediaIdentifierType {
     private IndexedXMLObjectChildrenList<XMLObject> unknownChildren;;
     private AttributeMap unknownAttributes;

     public MediaIdentifierTypeImpl(String namespaceURI, String elementLocalName,
             String namespacePrefix) {
         super(namespaceURI, elementLocalName, namespacePrefix);
         unknownChildren = new IndexedXMLObjectChildrenList<XMLObject>(this);
         unknownAttributes = new AttributeMap(this);
     }

        public AttributeMap getUnknownAttributes() {
           return unknownAttributes;
        }
     

     /**
      * Returns a read-only copy taken at call time, so later changes to the children do not show
      * through it.
      */
     public List<XMLObject> getOrderedChildren() {
         ArrayList<XMLObject> children = new ArrayList<XMLObject>();
         children.addAll(unknownChildren);
         return Collections.unmodifiableList(children);
     }
     public List<XMLObject> getUnknownXMLObjects() {
        return null;
     }

     public List<XMLObject> getUnknownXMLObjects(QName typeOrName) {
        return null;
     }
     
     private MediaTypeList mediaTypes=new MediaTypeList();
     
     @Override
   public void setMediaTypes(MediaTypeList mediaTypes) {
       // The field is assigned before the loop, so a null list is stored and then fails with
       // NullPointerException at getSize. The media types of the list replaced leave the children.
       for(int i=0;i<this.mediaTypes.getSize();i++)
       unknownChildren.remove(this.mediaTypes.get(i));
       this.mediaTypes = prepareForAssignment(this.mediaTypes, mediaTypes);
       int size=mediaTypes.getSize();
       for(int i=0;i<size;i++)
       {
       unknownChildren.add(mediaTypes.get(i));
       }
   }

	@Override
	public MediaTypeList getMediaTypeList() {
		return mediaTypes;
	}

	@Override
	public void addMediaType(MediaTypeType mediaType) {
		mediaTypes.add(mediaType);
		unknownChildren.add(mediaType);
	}

}

/*
 * Holds ParticipantObjectIdentificationType entries in insertion order; duplicates are kept, no
 * entry can be removed, and indexed reads walk the linked list.
 */
package com.lanbelor.audit.transition;

import java.util.LinkedList;

public class ParticipantObjectIdentificationList {
    private LinkedList<ParticipantObjectIdentificationType> li = new LinkedList<>();
    
    public void add(ParticipantObjectIdentificationType entry) {
        li.add(entry);
    }
    
    public int getSize() {
        return li.size();
    }
    
    public ParticipantObjectIdentificationType get(int i) {
        return li.get(i);
    }
}

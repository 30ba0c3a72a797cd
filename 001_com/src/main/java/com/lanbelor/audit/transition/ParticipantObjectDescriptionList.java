/*
 * Keeps ParticipantObjectDescriptionType entries in the order added; getSize gives the count, and
 * get(i) throws IndexOutOfBoundsException outside that range.
 */
package com.lanbelor.audit.transition;

import java.util.LinkedList;

public class ParticipantObjectDescriptionList {
    private LinkedList<ParticipantObjectDescriptionType> list = new LinkedList<>();
    
    public void add(ParticipantObjectDescriptionType entry) {
        list.add(entry);
    }
    
    public int getSize() {
        return list.size();
    }
    
    public ParticipantObjectDescriptionType get(int i) {
        return list.get(i);
    }
}

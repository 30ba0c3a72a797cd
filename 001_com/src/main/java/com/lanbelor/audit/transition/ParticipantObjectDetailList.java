/*
 * Stores ParticipantObjectDetailType entries in add order and never removes any; get(i) needs i
 * from zero to getSize() minus one.
 */
package com.lanbelor.audit.transition;

import java.util.LinkedList;

public class ParticipantObjectDetailList {
    private LinkedList<ParticipantObjectDetailType> list = new LinkedList<>();
    
    public void add(ParticipantObjectDetailType entry) {
        list.add(entry);
    }
    
    public int getSize() {
        return list.size();
    }
    
    public ParticipantObjectDetailType get(int i) {
        return list.get(i);
    }
}

/*
 * Keeps ActiveParticipantType entries in insertion order and offers only append, size and indexed
 * read, so entries are never removed.
 */
package com.lanbelor.audit.transition;

import java.util.LinkedList;

public class ActiveParticipantList {
    private LinkedList<ActiveParticipantType> li = new LinkedList<>();
    
    public void add(ActiveParticipantType entry) {
        li.add(entry);
    }
    
    public int getSize() {
        return li.size();
    }
    
    public ActiveParticipantType get(int i) {
        return li.get(i);
    }
}

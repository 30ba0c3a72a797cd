/*
 * Stores EventTypeCodeType entries in add order and keeps duplicates and nulls; entries can be
 * appended and read but never removed.
 */
package com.lanbelor.audit.transition;

import java.util.LinkedList;

public class EventTypeCodeList {
    private LinkedList<EventTypeCodeType> list = new LinkedList<>();
    
    public void add(EventTypeCodeType entry) {
        list.add(entry);
    }
    
    public int getSize() {
        return list.size();
    }
    
    public EventTypeCodeType get(int i) {
        return list.get(i);
    }
}

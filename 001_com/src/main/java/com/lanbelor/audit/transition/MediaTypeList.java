/*
 * Keeps MediaTypeType entries in add order; get(i) walks the linked list and rejects indexes
 * outside the valid range.
 */
package com.lanbelor.audit.transition;

import java.util.LinkedList;

public class MediaTypeList {
    private LinkedList<MediaTypeType> list = new LinkedList<>();
    
    public void add(MediaTypeType entry) {
        list.add(entry);
    }
    
    public int getSize() {
        return list.size();
    }
    
    public MediaTypeType get(int i) {
        return list.get(i);
    }
}

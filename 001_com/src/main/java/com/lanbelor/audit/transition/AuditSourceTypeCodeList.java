/*
 * Keeps AuditSourceTypeCodeType entries in insertion order; get throws IndexOutOfBoundsException
 * for indexes outside zero to getSize() minus one.
 */
package com.lanbelor.audit.transition;

import java.util.LinkedList;

public class AuditSourceTypeCodeList {
    private LinkedList<AuditSourceTypeCodeType> list = new LinkedList<>();
    
    public void add(AuditSourceTypeCodeType entry) {
        list.add(entry);
    }
    
    public int getSize() {
        return list.size();
    }
    
    public AuditSourceTypeCodeType get(int i) {
        return list.get(i);
    }
}

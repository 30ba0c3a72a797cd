package com.lanbelor.audit;

/**
 * Settings of the audit messages.
 */
public class AuditConfiguration {

    /**
     * @return the ID of the time zone with which the event date and time are written; the same zone
     * that AuditLibConfiguration gives the unmarshaller.
     */
    public static String getDefaultTimeZone() {
        return AuditLibConfiguration.getTimeZone().getID();
    }
}

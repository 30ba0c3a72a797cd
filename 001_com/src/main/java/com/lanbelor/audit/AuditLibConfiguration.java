package com.lanbelor.audit;

import org.joda.time.DateTimeZone;

/**
 *
 * @ingroup common
 * 
 * This class contains global setting configurations.
 * 
 */
public class AuditLibConfiguration {


    /**
     * @return This method returns the default timezone.
     */
    public static DateTimeZone getTimeZone(){
        // A region ID, so the offset follows Rome's daylight-saving changes rather than staying
        // fixed.
        return DateTimeZone.forID("Europe/Rome");
    }

    /**
     * @return This method returns the default date format for conversion.
     */
    public static String getDateFormat(){

        // XXX writes the offset as +01:00, or Z at UTC; SSS adds milliseconds.
        return "yyyy-MM-dd'T'HH:mm:ss.SSSXXX";
    }


    /**
     * @return This method returns the default logging context.
     */
    public static String getLoggingContext(){
        return "audit_trail";
    }

    /**
     * @return Flags if the library is using the ESAPI API for input sanitization.
     */
    public static boolean isUsingESAPI(){
        // While this returns false, every check in ESAPIWrapper is skipped.
        return false;
    }


    /**
     * @return This method returns the default max allowed length for the XML string.
     */
    public static int getPrintableMaxLen(){
        return 256;
    }

    /**
     * @return flags if to accept the coded values manipulated by this library only as Printable types.
     */
    public static boolean allowCodedValuesInPrintableOnly(){
        return true;
    }


}

package com.lanbelor.audit.transition;

/**
 * Codes go up in steps of four, 0, 4, 8 and 12, so they do not form a dense range.
 */
public class EventOutcomeIndicatorCodes {
    /*   Nominal Success (use if status otherwise unknown or ‘Success’ is
     * too strong a term), coded “0”,*/
    public static int NOMINAL_SUCCESS = 0;
    
    /*   Minor failure (per-policy defined, similar to ‘warning’), 
    *    coded “4”,*/
    public static int MINOR_FAILURE = 4;
    
    /*   Serious failure (per-policy defined: similar to ‘error’), 
    *    coded “8”,*/
    public final static int SERIOUS_FAILURE = 8;
    
    /*   Major failure (per-policy defined: similar to ‘fatal error’), 
    *    coded “12”.*/
    public final static int MAJOR_FAILURE = 12;
}

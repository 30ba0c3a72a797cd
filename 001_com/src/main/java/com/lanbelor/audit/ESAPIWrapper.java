package com.lanbelor.audit;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.List;

import org.owasp.esapi.ESAPI;
import org.owasp.esapi.errors.IntrusionException;
import org.owasp.esapi.errors.ValidationException;

/**
 * Each method validates only when isUsingESAPI is true; otherwise it returns at once or passes the
 * input through.
 */
public class ESAPIWrapper {

	private final static String ESAPI_CONFIGURATION = "com.lanbelor.audit.AuditESAPISecurityConfiguration";
    static{
        // Runs once on class load; if it throws, the class fails to initialize and every later use
        // errors.
        ESAPI.initialize(ESAPI_CONFIGURATION);
    }
    /**
     * Method that validates Log messages for possible security threats.
     * 
     * @param dateFormat
     * @param value
     * @param context
     * @throws ValidationException
     * @throws IntrusionException
     */
    public static void validateDate(String dateFormat, String value, String context) throws ValidationException, IntrusionException{
    	// The parsed date is discarded, so only the exception matters. With allowNull false, null
    	// or empty input is rejected.
    	if(AuditLibConfiguration.isUsingESAPI())
    		ESAPI.validator().getValidDate(context, value, new SimpleDateFormat(dateFormat), false);
    }
    
    /**
     * Method that validates strings for possible security threats.
     * 
     * @param value
     * @param minint
     * @param maxint
     * @param context
     * @throws ValidationException
     * @throws IntrusionException
     */
    public static void validateInt(String value, int minint, int maxint, String context) throws ValidationException, IntrusionException{
    	if(AuditLibConfiguration.isUsingESAPI())
    		ESAPI.validator().getValidInteger(context, value, minint, maxint, false);
    }
    
    /**
     * Method that validates strings for possible security threats.
     * 
     * @param filename
     * @param parent
     * @param context
     * @return
     * @throws ValidationException
     * @throws IntrusionException
     */
    public static String validateDirectory(String filename, File parent, String context) throws ValidationException, IntrusionException {
    	if(AuditLibConfiguration.isUsingESAPI())
    		return ESAPI.validator().getValidDirectoryPath(context, filename, parent, false);
    	else return filename;
    }
    
    /**
     * Method that validates file names for possible security threats.
     * 
     * @param filename
     * @param parent
     * @param validFileExtensions
     * @param context
     * @return
     * @throws ValidationException
     * @throws IntrusionException
     */
    public static String validateFileNameAndPath(String filename, File parent, List<String> validFileExtensions, String context) throws ValidationException, IntrusionException {
    	if(AuditLibConfiguration.isUsingESAPI()){
	    	File t = new File(filename);
	    	// A bare name yields a null parent, which the directory check rejects because
	    	// allowNull is false.
	    	String dir = t.getParent();
	    	String name = t.getName();
	    	// The validated parts are joined with the platform separator.
	    	return ESAPI.validator().getValidDirectoryPath(context, dir, parent, false) + File.separator + ESAPI.validator().getValidFileName(context, name, validFileExtensions, false);
    	}
    	else return filename;
    
    }
    
    public static void validatePrintable(String context, String value, int maxLen) throws ValidationException{
    	// Needs both flags; value must then be non-null. Only the copy with spaces replaced is
    	// checked, and the caller's value is left as is.
    	if(AuditLibConfiguration.isUsingESAPI() && AuditLibConfiguration.allowCodedValuesInPrintableOnly()){
        	//to circumvent ESAPIs printable mask
        	String tempValidation = value.replace(" ", "_");			
			ESAPI.validator().getValidPrintable(context, tempValidation, maxLen, false);
    	}
    }
}

/*
 * Holds a coded value as four strings: csd_code, code system name, display name and original text.
 * Each setter first runs ESAPIWrapper.validatePrintable with the logging context and maximum
 * length from AuditLibConfiguration, and it assigns the field only after that check passes. The
 * setters are final, so the constructor's calls cannot reach a subclass override.
 */
package com.lanbelor.audit.transition;

import com.lanbelor.audit.AuditLibConfiguration;
import com.lanbelor.audit.ESAPIWrapper;

public class CodedValueType {
    private String displayName;
    private String csd_code;
    private String codeSystemName;
    private String originalText;
    
    /**
     * Skips validation and leaves all four fields null.
     */
    public CodedValueType(){}
    
    /**
     * Validates code, then display name, system name and original text; the first rejected value
     * aborts construction.
     */
    public CodedValueType(String csd_code, String codeSystemName, String diplayName, String originalText){
        setCsd_code(csd_code);
        setDisplayName(diplayName);
        setCodeSystemName(codeSystemName);
        setOriginalText(originalText);
    }

    public final String getDisplayName() {
        return displayName;
    }
    
    private void validatePrintable(String value) {
        try {
            ESAPIWrapper.validatePrintable(AuditLibConfiguration.getLoggingContext(), 
                    value, AuditLibConfiguration.getPrintableMaxLen());
        }
        catch(Exception ex) {
            // Any exception from the check, checked or unchecked, is rethrown as
            // IllegalArgumentException with the original as its cause.
            throw new IllegalArgumentException(ex);
        }
    }

    public final void setDisplayName(String displayName) {
        validatePrintable(displayName);
        this.displayName = displayName;
    }

    public final String getCsd_code() {
        return csd_code;
    }

    public final void setCsd_code(String csd_code) {
        validatePrintable(csd_code);
        this.csd_code = csd_code;
    }

    public final String getCodeSystemName() {
        return codeSystemName;
    }

    public final void setCodeSystemName(String codeSystemName) {
        validatePrintable(codeSystemName);
        this.codeSystemName = codeSystemName;
    }

    public final String getOriginalText() {
        return originalText;
    }

    public final void setOriginalText(String originalText) {
        validatePrintable(originalText);
        this.originalText = originalText;
    }
}

/*
 * Holds a code, a code system name, a display name and original text. Each final setter validates
 * its value through ESAPIWrapper.validatePrintable, using the logging context and maximum length
 * from AuditLibConfiguration, before it stores the value. Unlike CodedValueType, this class has
 * only the default constructor, so all four fields start null and are filled one setter at a time.
 */
package com.lanbelor.audit.transition;

import com.lanbelor.audit.AuditLibConfiguration;
import com.lanbelor.audit.ESAPIWrapper;

public class OtherCodedValueType {
    private String displayName;
    private String code;
    private String codeSystemName;
    private String originalText;

    public final String getDisplayName() {
        return displayName;
    }
    
    private void validatePrintable(String value) {
        try {
            ESAPIWrapper.validatePrintable(AuditLibConfiguration.getLoggingContext(), 
                    value, AuditLibConfiguration.getPrintableMaxLen());
        }
        catch(Exception ex) {
            // Any failure from the check is rethrown as IllegalArgumentException, and the field
            // keeps its previous value because the assignment never runs.
            throw new IllegalArgumentException(ex);
        }
    }

    public final void setDisplayName(String displayName) {
        validatePrintable(displayName);
        this.displayName = displayName;
    }

    public final String getCode() {
        return code;
    }

    public final void setCode(String code) {
        validatePrintable(code);
        this.code = code;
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

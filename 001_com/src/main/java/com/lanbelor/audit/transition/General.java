package com.lanbelor.audit.transition;

/**
 * Holds constants only, with no state and no methods.
 */
public class General {
    /** The site ID naming convention X where X is the application
        associated with the event. Under no circumstance shall it be
        the *same* type of site ID used to refer to the actual IHE Stakeholder
        but a completely differentiating and unique name. 
        For example - there might be an ISV that offers an IHE Format Document
        Registry and that IHE Stakeholder uses X as their unique non-trivial
        ID, then they should use something different as unique.*/
    public static final String AUDIT_ENTERPRISE_SITE_ID_TIANI_SPIRIT = "Example Vendor Ltd"; 
}

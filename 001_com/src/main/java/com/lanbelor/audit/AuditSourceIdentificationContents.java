package com.lanbelor.audit;

/**
 * @ingroup common
 * 
 * This class provides the list of terminology codes for audit source type codes capable of creating a full audit record.
 * Other audit source type codes are reported in the dtd files.
 * 
 *
 */
public class AuditSourceIdentificationContents {

	//Note: allowed values are too many. Keeping the most used values as a reference.
	//Implementers have to add the missing ones by themselves. Please refer to the DICOM/IHE documents
	public static final String END_USER_DISPLAY_DEVICE = "1",
                               DATA_ACQUISITION_DEVICE = "2",
                               WEB_SERVER_PROCESS_THREAD = "3",
                               APPLICATION_SERVER_PROCESS_THREAD = "4",
                               DATABASE_SERVER = "5",
                               SECURITY_SERVER = "6",
                               ISO_LEVEL_1_3 = "7",
                               ISO_LEVEL_4_6 = "8",
                               OTHER = "9";
}

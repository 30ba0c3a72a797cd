/*
 * Groups the audit test classes into one JUnit suite, so a single run covers them all in the
 * listed order. A new test class runs with this suite only after it is added to the list below.
 */
package com.lanbelor.audit.actors;

import org.junit.runner.RunWith;
import org.junit.runners.Suite;

@RunWith(Suite.class)
@Suite.SuiteClasses({
	ActorStartStopTest.class,
	BeginTransferringDICOMInstancesTest.class,
	DICOMInstanceTransferredTest.class,
	DataExportTest.class,
	DataImportTest.class,
	DSUBTests.class,
	FormArchiverTest.class,
	FormFillerTest.class,
	FormReceiverTest.class,
	PatientQueryPDQConsumerTest.class,
	PatientQueryPDQConsumerV3Test.class,
	PDQQueryTest.class,
	PIXFeedAuditTest.class,
	PIXQueryTest.class,
	PIXV3FeedTest.class,
	PIXV3QueryTest.class,
	PUNTest.class,
	SecurityAlertTest.class,
	SVSTest.class,
	UserAuthenticatedAuditTest.class,
	XCPDGatewayAuditTest.class,
	XDSTests.class,
	XPIDAuditTest.class	
})
public class AllTests {

}

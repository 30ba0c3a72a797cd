/*
 * Collects six test classes, DisruptorTest from this package among them, into one JUnit 4 suite.
 * Running AllTests makes the Suite runner run them one after another in the listed order.
 */
package com.lanbelor.audit.client.conc.test;

import com.lanbelor.audit.client.conf.test.TestReloadClientConfiguration;
import com.lanbelor.audit.client.test.TestAuditDBSQLite;
import com.lanbelor.audit.client.test.TestSendAuditTrail;
import com.lanbelor.audit.client.test.TestSyslogSender;
import com.lanbelor.log.util.rfc5424.TLSSendMultipleAudits;

import org.junit.runner.RunWith;
import org.junit.runners.Suite;

@RunWith(Suite.class)
@Suite.SuiteClasses( {
DisruptorTest.class,
TestReloadClientConfiguration.class,
TestAuditDBSQLite.class,
TestSendAuditTrail.class,
TestSyslogSender.class,
TLSSendMultipleAudits.class
})
public class AllTests {
}

/*
 * Groups the audit type tests into one JUnit suite, so running this class runs each listed test
 * class in turn, and each class still performs its own setup.
 */
package com.lanbelor.audit.transition.test.suites;

import com.lanbelor.audit.transition.test.ActiveParticipantTypeTest;
import com.lanbelor.audit.transition.test.AuditMessageTypeTest;
import com.lanbelor.audit.transition.test.AuditSourceIdentificationTypeTest;
import com.lanbelor.audit.transition.test.AuditSourceTypeCodeTypeTest;
import com.lanbelor.audit.transition.test.EventIDTypeTest;
import com.lanbelor.audit.transition.test.EventIdentificationTypeTest;
import com.lanbelor.audit.transition.test.EventOutcomeDescriptionTest;
import com.lanbelor.audit.transition.test.EventTypeCodeTypeTest;
import com.lanbelor.audit.transition.test.ParticipantObjectDescriptionTypeTest;
import com.lanbelor.audit.transition.test.ParticipantObjectDetailTypeTest;
import com.lanbelor.audit.transition.test.ParticipantObjectIdentificationTypeTest;
import com.lanbelor.audit.transition.test.ParticipantObjectNameTypeTest;
import com.lanbelor.audit.transition.test.ParticipantObjectQueryTypeTest;
import com.lanbelor.audit.transition.test.PurposeOfUseTypeTest;
import com.lanbelor.audit.transition.test.RoleIdCodeTypeTest;

import org.junit.runner.RunWith;
import org.junit.runners.Suite;

@RunWith(Suite.class)
@Suite.SuiteClasses({AuditMessageTypeTest.class, EventIDTypeTest.class, EventOutcomeDescriptionTest.class,
    PurposeOfUseTypeTest.class, EventTypeCodeTypeTest.class, EventIdentificationTypeTest.class,
    RoleIdCodeTypeTest.class, ActiveParticipantTypeTest.class, AuditSourceTypeCodeTypeTest.class,
    AuditSourceIdentificationTypeTest.class, ParticipantObjectNameTypeTest.class,
    ParticipantObjectQueryTypeTest.class, ParticipantObjectDetailTypeTest.class,
    ParticipantObjectDescriptionTypeTest.class, ParticipantObjectIdentificationTypeTest.class, AuditMessageTypeTest.class
})
public class AllAuditTests {
}

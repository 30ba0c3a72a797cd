/*
 * Groups the transition type tests so that JUnit's Suite runner runs them together in one run.
 */
package com.lanbelor.audit.transition.test;

import org.junit.runner.RunWith;
import org.junit.runners.Suite;

@RunWith(Suite.class)
@Suite.SuiteClasses({
        ActiveParticipantTypeTest.class,
        AuditMessageTypeTest.class,
        AuditSourceIdentificationTypeTest.class,
        AuditSourceTypeCodeTypeTest.class,
        EventIdentificationTypeTest.class,
        EventIDTypeTest.class,
        EventOutcomeDescriptionTest.class,
        EventTypeCodeTypeTest.class,
        MediaIdentifierTypeTest.class,
        MediaTypeTypeTest.class,
        ParticipantObjectDescriptionTypeTest.class,
        ParticipantObjectDetailTypeTest.class,
        ParticipantObjectIdentificationTypeTest.class,
        ParticipantObjectIDTypeCodeTypeTest.class,
        ParticipantObjectNameTypeTest.class,
        ParticipantObjectQueryTypeTest.class,
        PurposeOfUseTypeTest.class,
        RoleIdCodeTypeTest.class
	
	})
public class AllTests {
}

/*
 * Queues five RFC 5424 syslog audit strings in a SyslogSender whose configuration turns on audit
 * queueing to a fresh temporary file. It then calls send() and opens that file as an SQLite
 * database to check that its AuditBuffer table holds exactly five rows. dbSize does the counting
 * through plain JDBC and turns every failure into an IllegalStateException, so a database problem
 * fails the test instead of yielding a count.
 */
package com.lanbelor.log.util.rfc5424;

import com.lanbelor.audit.client.configuration.StandaloneConfiguration;
import com.lanbelor.audit.client.sender.SyslogSender;
import com.lanbelor.audit.client.sender.TCPTransport;

import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import org.junit.Assert;
import org.junit.Test;

public class TLSSendMultipleAudits {

	/**
	 * Expected row count; it matches the five appendMessage calls below, so adding or removing a
	 * message means changing this too.
	 */
	private static final int AUDITSENT = 5;
	private static final int PRIORITY = 50;
	/**
	 * Seconds, the unit JDBC setQueryTimeout takes.
	 */
	private static final int QUERYTIMEOUT = 10;
	
	@Test
	public final void testSendMultiple() throws Exception {
		

		@SuppressWarnings("deprecation")
		String audit1 = "<86>1 2009-10-14T12:00:00.00Z testhost.example Thread136 - 187 - <?xml version=\"1.0\" encoding=\"UTF-8\"?><AuditMessage c=\"" + new String("\374\u2f06\udbff") + "\"/>";
		String audit4 = "<86>1 2009-10-14T12:00:00.00Z testhost.example Thread136 - 187 - <?xml version=\"1.0\" encoding=\"UTF-8\"?><AuditMessage/>";
		String audit2 = "<86>1 2009-10-14T12:00:00.00Z testhost.example Thread136555 - 187 - <?xml version=\"1.0\" encoding=\"UTF-8\"?><AuditMessage/>";
		String audit3 = "<86>1 2009-10-14T12:00:00.00Z testhost.example Thread136 - 187 - <?xml version=\"1.0\" encoding=\"UTF-8\"?><AuditMessage></AuditMessage>";
		String audit5 = "<86>1 2009-10-14T12:00:00.00Z testhost.example Thread136444 - 187 - <?xml version=\"1.0\" encoding=\"UTF-8\"?><AuditMessage></AuditMessage>";
		
		StandaloneConfiguration conf = AuditTestHelper.prepareConf();
		// Every setting is made on conf before the sender is created from it.
		conf.setQueueAudits(true);
		conf.setTcpsport(1);
		// createTempFile leaves an empty file; its absolute path becomes the queue file and is the
		// same path dbSize opens afterwards.
		File f = File.createTempFile("AUDIT", "TEST");
		conf.setQueueFile(f.getAbsolutePath());
		TCPTransport t = new TCPTransport();
		SyslogSender c = new SyslogSender(t, conf);
		c.appendMessage(audit1);
		c.appendMessage(audit2);
		c.appendMessage(audit3);
		c.appendMessage(audit4);
		c.appendMessage(audit5);
		// The priority is set after all five messages are appended and before send().
		c.setPriority(PRIORITY);
		c.send();
		Assert.assertEquals(AUDITSENT, dbSize(f.getAbsolutePath()));
		// Only reached when the assertion holds, since a failed assertEquals throws first.
		f.delete();
	}
	
	/**
	 * Reads the database file and return the number of entries.
	 * @return the amount of stored audit messages
	 */
	private int dbSize(String queueFile) {
		Connection connection = null;		
		try {
	      // create a database connection
	      connection = DriverManager.getConnection("jdbc:sqlite:" + queueFile);
	      String stmt = "SELECT * FROM AuditBuffer";
	      Statement stmtHandle = connection.createStatement();
	      stmtHandle.setQueryTimeout(QUERYTIMEOUT);  // set timeout to QUERYTIMEOUT sec.
	      ResultSet r1 = stmtHandle.executeQuery(stmt);
	      int counter = 0;
	      // Rows are counted one at a time while iterating, so an empty table gives 0.
	      while (r1.next()) {
	    	  counter++;
	      }
	      return counter;
	    }
	    catch(Exception e) {
	        throw new IllegalStateException(e);
	    }
	    finally {
	      try {
		  if (connection != null) {
			  connection.close();
		  }
	      }
	      catch (SQLException e) {
		  // This runs in finally, so a close failure replaces the count being returned or any
		  // exception already thrown.
		  throw new IllegalStateException(e);
	      }
	    }
	}

}

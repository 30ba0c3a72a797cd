package com.lanbelor.audit.client.sender;

import com.lanbelor.audit.client.AuditTrailException;
import com.lanbelor.audit.client.configuration.ConfigurationInterface;
import org.apache.xerces.impl.dv.util.Base64;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.LinkedList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This class insterface a SQLite database used to queue the items.
 */
public class AuditDBSQLite {
    /**
     * Third parameter index of the insert statement.
     */
    private static final int PARAMETER_INDEX_3 = 3;
    /**
     * Fourth parameter index of the insert statement.
     */
    private static final int PARAMETER_INDEX_4 = 4;
    /**
     * Fifth parameter index of the insert statement.
     */
    private static final int PARAMETER_INDEX_5 = 5;
    /**
     * Sixth parameter index of the insert statement.
     */
    private static final int PARAMETER_INDEX_6 = 6;
    /**
     * Where the configuration is stored.
     */
    private final ConfigurationInterface conf;
    /**
     * Used to set querytime out.
     */
    private static final int QUERYTIMEOUT = 30;
    /**
     * Logger instance.
     */
    private static Logger logger = LoggerFactory.getLogger(AuditDBSQLite.class);
    /**
     * the audit buffer.
     */
    private String queueFile;

    /**
     * Constructor, also builds the table if not exist.
     *
     * @param configuration to use
     * @throws AuditTrailException if there is no driver to read a jdbc sqlite database
     *                             or if the table cannot be set up.
     */
    public AuditDBSQLite(final ConfigurationInterface configuration) throws AuditTrailException {

        // start times the whole constructor, including driver loading and table creation, in
        // milliseconds.
        long start = System.currentTimeMillis();

        conf = configuration;

        logger.debug("Connecting to the database");
        // A null or blank queue file fails with an unchecked IllegalStateException, not an
        // AuditTrailException, before the driver is loaded.
        if (conf.getQueueFile() == null || conf.getQueueFile().trim().length() == 0) {
            throw new IllegalStateException("Directory name for AuditDB is not correct: "
                    + conf.getQueueFile());
        }
        try {
            // Load the driver to handle sqlite.
            logger.debug("Loading the JDBC drivier");
            // Loading the class registers the SQLite driver with DriverManager, so the
            // jdbc:sqlite: URLs resolve.
            Class.forName("org.sqlite.JDBC");
        } catch (ClassNotFoundException e1) {
            throw new AuditTrailException(e1);
        }

        // SQLITE database parameters.
        queueFile = conf.getQueueFile();
        logger.debug("File is: " + queueFile);

        // Initialize connection.
        Connection connection = null;
        try {
            logger.debug("Finalizing the connection");
            // This connection is only used to create the table. Every other method opens and
            // closes its own connection on the same file, so close() has nothing to release.
            connection = DriverManager.getConnection("jdbc:sqlite:" + queueFile);

            if (connection == null) {
                throw new AuditTrailException(
                        "Unable to get a connection with the SQLite database for audit buffering");
            }

            // If we reach here, the jdbc bridge is loaded, we have a connection to the database
            // and we can finally set-up the table.
            logger.debug("Connected, trying to create the table if not exist");
            // The column order here fixes the positional INSERT in store: auditkey, auditvalue,
            // auditformd5, auditudp, host, port. auditkey is the primary key, so at most one row
            // exists per MD5 key.
            String stmt = "create table if not exists " + "AuditBuffer (auditkey STRING PRIMARY KEY, auditvalue STRING, auditformd5 STRING,"
                    + "auditudp STRING, host STRING, port INT)";
            logger.debug("SQL Statement is: " + stmt);
            // Set up SQL statement
            Statement stmtHandle = connection.createStatement();
            stmtHandle.setQueryTimeout(QUERYTIMEOUT); // set timeout to 30 sec.

            // Not a prepared statement since there is no data to be binded.
            stmtHandle.executeUpdate(stmt);
            long end = System.currentTimeMillis();
            long duration = (end - start);
            logger.debug("SQL executed");
            logger.debug("AuditDBSQLit: constructor took " + duration);
        } catch (final Exception e) {
            // Any failure, including the null-connection AuditTrailException above, is wrapped in
            // a new AuditTrailException.
            throw new AuditTrailException(e);
        } finally {
            // Make sure it's closed.
            try {
                // A failure while closing replaces any exception thrown in the try block, because
                // a throw from finally discards the pending one.
                if (connection != null) {
                    connection.close();
                }
            } catch (SQLException e1) {
                throw new AuditTrailException(e1);
            }
        }
    }

    /**
     * Does nothing.
     *
     * @throws Exception in case of problems.
     */
    public final void doWork() throws Exception {
        // Nothing;
    }

    /**
     * Stores the audit info unless an entry with the same key is already there.
     *
     * @param ai to store
     * @throws AuditTrailException in case of problems
     */
    public final void store(final AuditInfo ai) throws AuditTrailException {

        Connection connection = null;
        try {

            long start = System.currentTimeMillis();
            // Establish the connection.
            logger.debug("Connecting to DB");
            // Each call opens a new connection to the queue file and closes it in finally, so no
            // connection outlives the call.
            connection = DriverManager.getConnection("jdbc:sqlite:" + queueFile);
            // Check existance.
            PreparedStatement pstmt = connection
                    .prepareStatement("SELECT auditvalue FROM AuditBuffer where auditkey = ?");
            // The lookup key is the Base64 MD5 string from AuditInfo, the same value stored in
            // auditkey.
            pstmt.setString(1, ai.getMD5Key());
            pstmt.setQueryTimeout(QUERYTIMEOUT); // set timeout to 30 sec.
            // Schedule the query.
            logger.debug("Searching if the record exists: " + pstmt);
            ResultSet rs = pstmt.executeQuery();
            logger.debug("SQL executed");
            int counter = 0;
            while (rs.next()) {
                counter++;
            }
            logger.debug("Found: " + counter + " (zero is good)");
            // If there is nothing, insert it.
            if (counter != 0) {
                // A row with the same key means an audit with the same MD5 source bytes is already
                // queued. The new one is dropped rather than hitting the primary key constraint.
                logger.debug("The record was there, I will not insert it twice");
            } else {
                logger.debug("Inserting");
                // Set up SQL statement
                PreparedStatement ipstmt = connection
                        .prepareStatement("INSERT INTO AuditBuffer values(?, ?, ?, ?, ?, ?)");
                // Parameters follow the table's column order. The three byte arrays are
                // Base64-encoded because the columns are declared STRING; getEntries and get
                // decode them again.
                ipstmt.setString(1, ai.getMD5Key());
                ipstmt.setString(2, Base64.encode(ai.getAuditDetails()));
                // auditformd5 holds the bytes the MD5 key was computed from, so reading code can
                // rebuild the same key.
                ipstmt.setString(PARAMETER_INDEX_3, Base64.encode(ai.getMessageToUseForMd5()));
                // auditudp holds the header-and-audit bytes, which are passed back as the third
                // argument of setAuditDetails.
                ipstmt.setString(PARAMETER_INDEX_4, Base64.encode(ai.getOriginalHeaderAndAudit()));
                ipstmt.setString(PARAMETER_INDEX_5, ai.getHost());
                ipstmt.setInt(PARAMETER_INDEX_6, ai.getPort());
                // Execute it
                ipstmt.setQueryTimeout(QUERYTIMEOUT); // set timeout to 30 sec.
                ipstmt.executeUpdate();
                logger.debug("Inserted: " + ipstmt.toString());
            }
            long end = System.currentTimeMillis();
            long duration = (end - start);
            logger.debug("In AuditDBSQLite store took " + duration);
        } catch (final Exception e) {
            throw new AuditTrailException(e);
        } finally {
            // Make sure it's closed.
            try {
                if (connection != null) {
                    connection.close();
                }
            } catch (SQLException e1) {
                throw new AuditTrailException(e1);
            }
        }
    }

    /**
     * To use, when I have done using this DB.
     */
    public void close() {
        // Nothing.
    }

    /**
     * This function returns an array of audit info if available.
     *
     * @return the array, empty if nothing.
     * @throws AuditTrailException in case of problems
     */
    public final AuditInfo[] getEntries() throws AuditTrailException {

        long start = System.currentTimeMillis();

        Connection connection = null;
        try {

            logger.debug("Connecting");
            connection = DriverManager.getConnection("jdbc:sqlite:" + queueFile);
            // No ORDER BY is given, so rows come back in whatever order SQLite returns them, and
            // send drains them in that order.
            String stmt = "SELECT * FROM AuditBuffer";
            // set up statements
            Statement stmtHandle = connection.createStatement();
            stmtHandle.setQueryTimeout(QUERYTIMEOUT); // set timeout to 30 sec.
            // Schedule the query.
            ResultSet rs = stmtHandle.executeQuery(stmt);
            logger.debug("Executed: " + stmt);
            // Now retrieve the value.
            LinkedList<AuditInfo> entries = new LinkedList<AuditInfo>();

            while (rs.next()) {
                // The auditkey column is not read. setAuditDetails recomputes the key from the
                // auditformd5 bytes, and those are the same bytes the stored key was first
                // computed from, so the result matches the stored key.
                String value = rs.getString("auditvalue");
                String valueForMd5 = rs.getString("auditformd5");
                String valueUdp = rs.getString("auditudp");
                String host = rs.getString("host");
                int port = rs.getInt("port");
                logger.debug("Item for: " + host + ":" + port);
                AuditInfo ai = new AuditInfo();
                ai.setHost(host);
                ai.setPort(port);
                // The argument order matches the setter: sent bytes, MD5 source bytes, then header
                // and audit.
                ai.setAuditDetails(Base64.decode(value), Base64.decode(valueForMd5), Base64.decode(valueUdp));
                entries.add(ai);
            }
            // Now build the array.
            int size = entries.size();
            // An empty table yields a zero-length array, never null.
            AuditInfo[] infos = new AuditInfo[size];
            for (int i = 0; i < size; i++) {
                infos[i] = entries.get(i);
            }
            long end = System.currentTimeMillis();
            long duration = (end - start);
            logger.debug("Size was: " + size);
            logger.debug("AuditDBSQLite getEntries took: " + duration);
            return infos;
        } catch (final Exception e) {
            throw new AuditTrailException(e);
        } finally {
            // Make sure it's closed.
            try {
                if (connection != null) {
                    connection.close();
                }
            } catch (SQLException e1) {
                throw new AuditTrailException(e1);
            }
        }
    }

    /**
     * Deletes the entry with the given key.
     *
     * @param md5Key to use for searching
     *               the entry to delete
     * @throws AuditTrailException in case of problems
     */
    public final void delete(final String md5Key) throws AuditTrailException {

        Connection connection = null;
        try {
            long start = System.currentTimeMillis();

            logger.debug("Entering in the Database");
            // Deleting a key that is not present changes no rows and raises no error.
            connection = DriverManager.getConnection("jdbc:sqlite:" + queueFile);
            // Set up SQL statement
            PreparedStatement pstmt = connection
                    .prepareStatement("DELETE FROM AuditBuffer WHERE auditkey= ?");
            pstmt.setString(1, md5Key);
            pstmt.setQueryTimeout(QUERYTIMEOUT); // set timeout to 30 sec.
            // Execute it
            pstmt.executeUpdate();

            long end = System.currentTimeMillis();
            long duration = (end - start);

            logger.debug("Executed: " + pstmt);
            logger.debug("AuditDBSQLite delete took: " + duration);
        } catch (final Exception e) {
            throw new AuditTrailException(e);
        } finally {
            // Make sure it's closed.
            try {
                if (connection != null) {
                    connection.close();
                }
            } catch (SQLException e1) {
                throw new AuditTrailException(e1);
            }
        }
    }

    /**
     * Counts the queued entries.
     *
     * @return size of the set.
     * @throws AuditTrailException in case of problems
     */
    public final int getItemSize() throws AuditTrailException {

        Connection connection = null;
        try {
            long start = System.currentTimeMillis();

            logger.debug("Connecting");
            connection = DriverManager.getConnection("jdbc:sqlite:" + queueFile);
            // set up SQL Statement
            String stmt = "SELECT COUNT(*) FROM AuditBuffer";
            Statement stmtHandle = connection.createStatement();
            stmtHandle.setQueryTimeout(QUERYTIMEOUT); // set timeout to 30 sec.

            // Schedule the query.
            ResultSet back = stmtHandle.executeQuery(stmt);
            logger.debug("Executed: " + stmt);
            // COUNT(*) always returns exactly one row, so count is overwritten. If it stayed
            // empty, the Integer parse would fail and surface as an AuditTrailException.
            String count = "";
            while (back.next()) {
                count = back.getString(1);
            }
            long end = System.currentTimeMillis();
            long duration = (end - start);
            logger.debug("Found: " + count + " results");
            logger.debug("AuditDBSQLite getItemSize took: " + duration);
            return new Integer(count);
        } catch (final Exception e) {
            throw new AuditTrailException(e);
        } finally {
            // Make sure it's closed.
            try {
                if (connection != null) {
                    connection.close();
                }
            } catch (SQLException e1) {
                throw new AuditTrailException(e1);
            }
        }
    }

    /**
     * Checks whether an entry with the given key is queued.
     *
     * @param md5Key to use for belonging
     *               Check before deleting
     * @return a boolean indicating if the key there.
     * @throws AuditTrailException in case of problems
     */
    public final boolean contains(final String md5Key) throws AuditTrailException {

        Connection connection = null;
        try {
            long start = System.currentTimeMillis();

            logger.debug("Connecting");
            connection = DriverManager.getConnection("jdbc:sqlite:" + queueFile);
            // Set up statement.
            PreparedStatement pstmt = connection
                    .prepareStatement("SELECT auditvalue FROM AuditBuffer WHERE auditkey = ?");
            pstmt.setString(1, md5Key);

            // Schedule the query.
            ResultSet rs = pstmt.executeQuery();
            logger.debug("Executed: " + pstmt);
            // auditkey is the primary key, so the counter ends at 0 or 1.
            int counter = 0;
            while (rs.next()) {
                counter++;
            }
            long end = System.currentTimeMillis();
            long duration = (end - start);
            logger.debug("Found " + counter + " values, thus returning " + (counter != 0));
            logger.debug("contains took " + duration);
            return counter != 0;
        } catch (final Exception e) {
            throw new AuditTrailException(e);
        } finally {
            // Make sure it's closed.
            try {
                if (connection != null) {
                    connection.close();
                }
            } catch (SQLException e1) {
                throw new AuditTrailException(e1);
            }
        }
    }

    /**
     * Reads the entry with the given key.
     *
     * @param md5Key to use for the belonging
     *               Check before extracting
     * @return the audit info or null
     * @throws AuditTrailException in case of problems
     */
    public final AuditInfo get(final String md5Key) throws AuditTrailException {

        Connection connection = null;
        try {
            long start = System.currentTimeMillis();

            logger.debug("Obtaining the connection");
            connection = DriverManager.getConnection("jdbc:sqlite:" + queueFile);
            // Set up SQL statement
            PreparedStatement pstmt = connection
                    .prepareStatement("SELECT * FROM AuditBuffer where auditkey= ?");
            pstmt.setString(1, md5Key);

            ResultSet rs = pstmt.executeQuery();
            logger.debug("Executed: " + pstmt);
            // Now retrieve the value.
            int counter = 0;
            // Filled from the matching row. Since auditkey is unique there is at most one, and
            // null is returned when there is none.
            AuditInfo ai = new AuditInfo();
            while (rs.next()) {
                String value = rs.getString("auditvalue");
                String valueForMd5 = rs.getString("auditformd5");
                String valueUdp = rs.getString("auditudp");
                String host = rs.getString("host");
                int port = rs.getInt("port");
                ai.setHost(host);
                ai.setPort(port);
                ai.setAuditDetails(Base64.decode(value), Base64.decode(valueForMd5), Base64.decode(valueUdp));
                logger.debug("Audit for " + host + ":" + port);
                // The number of results should be one.
                counter++;
            }
            long end = System.currentTimeMillis();
            long duration = (end - start);
            logger.debug("get took " + duration);
            if (counter != 0) {
                return ai;
            }
            return null;
        } catch (final Exception e) {
            throw new AuditTrailException(e);
        } finally {
            // Make sure it's closed.
            try {
                if (connection != null) {
                    connection.close();
                }
            } catch (SQLException e1) {
                throw new AuditTrailException(e1);
            }
        }
    } // End of get.

}

package com.lanbelor.audit.client.sender;

import com.lanbelor.audit.client.AuditTrailException;
import com.lanbelor.audit.client.configuration.ConfigurationInterface;
import com.lanbelor.security.ssl.ClientSSLSocket;
import com.lanbelor.security.ssl.ClientVerboseHandshakeListener;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;

import javax.net.ssl.HandshakeCompletedListener;
import javax.net.ssl.SSLSocket;

import org.apache.log4j.Logger;

/**
 * This class can be used to send one or more auditinfo bean in the ARR.
 */
public class AuditBuffer {
    /**
     * The configuration providing host, port, certificates and queueing options.
     */
    private ConfigurationInterface conf;

    /**
     * Logger name is AuditBuffer.
     */
    private static Logger logger = Logger.getLogger(AuditBuffer.class);

    /**
     * This class needs a ConfigurationInterface to determine the certificates or other parameters.
     * @param configuration to use in this class
     */
    public AuditBuffer(final ConfigurationInterface configuration) {
        conf = configuration;
    }

    /**
     * This function sends an array of audit info using TCPS with the curret configuratonInterface.
     *
     * @param array           of audit info to send
     * @throws AuditTrailException if not possible to queue
     * @throws IOException             if not possible to send the audit
     */
    public final void send(final ArrayList<AuditInfo> array) throws AuditTrailException, IOException {
        // Obtain host and port.
        String host = conf.getHost();
        int port = conf.getTcpsport();
        logger.info("sendTCPS to: " + host + ":" + port);

        ClientSSLSocket client = new ClientSSLSocket();
        // Exactly one cipher suite and one protocol are offered, so the handshake succeeds only if
        // the server accepts both configured values.
        String[] suites = new String[]{conf.getCiphersuite()};
        client.setProtocols(new String[]{conf.getTlsProtocol()});

        try {
            // Init the client socket.
            SSLSocket sslclientsocket = (SSLSocket) client.init(port,
                    host,
                    suites,
                    conf.getMyKeystore(),
                    conf.getMyKeystorePassword(),
                    conf.getMyTruststore(),
                    conf.getSocketTimeout()
            );

            // ------------------------------
            // The following code is mainly to print, to demonstrate what
            // cipher is used in authentication, what is the remotehost etc ...
            //
            // However, in order to have some modularity, the HandshaekCompletedListener was implemented
            // to assist the authentication of the client.
            // It can provide sender and receiver information, it can generate logs.
            // It can also rely on ad-hoc written authorization modules.
            HandshakeCompletedListener hcl = new ClientVerboseHandshakeListener();
            sslclientsocket.addHandshakeCompletedListener(hcl);
            // ------------------------------

            // If it's possible to establish the connection, then send all the audit queued.
            int sizeArrayList = array.size();
            logger.debug("Note, that I have to send " + sizeArrayList + " audits");

            // Go through array.
            Iterator<AuditInfo> arrayListIterator = array.iterator();
            // Entries are removed from the caller's list as soon as they are written, so after a
            // failure the list holds exactly the audits not yet written, and on success it is left
            // empty.
            while (arrayListIterator.hasNext()) {
                AuditInfo ainfo = arrayListIterator.next();
                // Send it.
                sslclientsocket.getOutputStream().write(ainfo.getAuditDetails());
                // Remove it.
                arrayListIterator.remove();
            }
            // Open the database, iff requested.
            if (conf.isQueueAudits()) {
                long start = System.currentTimeMillis();
                AuditDBSQLite db = new AuditDBSQLite(conf);
                // Send all the item queued.
                AuditInfo[] arr = db.getEntries();
                // If there is something, send it.
                if (arr.length > 0) {
                    logger.debug("Size of the audit db is: " + arr.length + " we've something to send.");
                    // Each row is deleted right after its own write, so an exception part way
                    // through leaves the remaining rows in the database for a later send.
                    for (int i = 0; i < arr.length; i++) {
                        AuditInfo ai = arr[i];
                        // send it
                        sslclientsocket.getOutputStream().write(ai.getAuditDetails());
                        logger.debug("Audit sent, deleting: " + ai.getMD5Key());
                        // delete it
                        db.delete(ai.getMD5Key());
                    }
                    // Close the buffer.
                    db.close();
                    // DEBUG ONLY
                    long end = System.currentTimeMillis();
                    long duration = (end - start);
                    logger.debug("Sent " + arr.length + " audits in " + duration + " milliseconds");

                } else {
                    logger.debug("No audit queued and buffered");
                }
            }

            // Flushed before closing so bytes written by both loops are pushed out first.
            sslclientsocket.getOutputStream().flush();
            sslclientsocket.close();

        } catch (IOException e) {

            // Insert this audit in the queue. (Only for IOException).
            if (conf.isQueueAudits()) {
                // Only an IOException is absorbed here; an AuditTrailException from the database
                // propagates to the caller unchanged.
                logger.debug("ARR " + host + ":" + port + "is not reachable, queueing the audit. Message is: " + e.getMessage());

                long start = System.currentTimeMillis();
                int mySize = array.size();
                logger.debug("An exception occurred. Now I am enqueueing all of them. Size: " + mySize);

                // Only audits still in the list are stored here; those written before the
                // exception were already removed. If the failure came while draining the database,
                // the list is already empty and the unsent rows stay queued.
                for (int index = 0; index < mySize; index++) {
                    AuditInfo ai = array.get(index);
                    inQueue(ai);
                }

                long end = System.currentTimeMillis();
                long duration = (end - start);

                logger.debug("Stored an audit for " + host + ":" + port + " in the DB in " + duration);
            } else {
                // With queueing disabled the caller gets the original IOException, and the unsent
                // audits remain in its list.
                throw e;
            }
        }

    }

    /**
     * The function sends an auditinfo using TCPS with the curret configuratonInterface.
     *
     * @param ai to send
     * @throws AuditTrailException if not possible to queue
     * @throws IOException             if not possible to send the audit
     */

    public final void send(final AuditInfo ai) throws AuditTrailException, IOException {
        // A fresh list is used because send removes entries from the list it is given. With
        // queueing enabled, a connection failure returns normally after storing the audit.
        ArrayList<AuditInfo> list = new ArrayList<AuditInfo>();
        list.add(ai);
        send(list);
    }

    /**
     * To enqueue the auditinfo.
     *
     * @param ai to enqueue
     * @throws AuditTrailException to indicate problems
     */
    private synchronized void inQueue(final AuditInfo ai)
            throws AuditTrailException {
        // Synchronized on this AuditBuffer, so queueing through the same instance never
        // interleaves two open, store and close sequences.
        AuditDBSQLite db = new AuditDBSQLite(conf);
        db.store(ai);
        db.close();
    }

}

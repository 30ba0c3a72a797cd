/*
 * Loads the audit client's connection, queueing and TLS settings from a ConfigurationManager2
 * client configuration and serves them through the ConfigurationInterface getters. getInstance
 * lazily builds a single instance whose constructor runs doStartup. doStartup reads every value
 * under one parent path, derives the udp and tcpOverTls flags from the protocol string, and then
 * builds JKS key and trust stores from bytes taken either from the configuration or from files.
 * reload reruns doStartup on the live instance, and the getters and reload all lock on that
 * instance, so a getter waits while a reload rewrites the fields.
 */
package com.lanbelor.audit.client.configuration;

import com.lanbelor.audit.client.AuditClientUtils;
import com.lanbelor.configuration.Configuration;
import com.lanbelor.configuration.ConfigurationData;
import com.lanbelor.configuration.exception.ConfigurationException;
import com.lanbelor.configuration.manager.ConfigurationManager2;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.security.KeyStore;

import org.apache.log4j.Logger;

public final class AuditRepositoryClientConfiguration implements ConfigurationInterface {

	/**
	 * Holds the configuration data returned by the second getClientConfiguration call in
	 * doStartup; every setting below is read from it.
	 */
	private Configuration cfg;

	/**
	 * Volatile so that the double-checked lock in getInstance publishes a fully constructed
	 * instance to threads that skip the synchronized block.
	 */
	private static volatile AuditRepositoryClientConfiguration instance = null;

	private final ConfigurationManager2 cfgManager = new ConfigurationManager2();
	private final Logger l = Logger.getLogger(AuditRepositoryClientConfiguration.class);

	/**
	 * These defaults only matter before doStartup runs, because a successful doStartup assigns
	 * every one of these fields; for example, host starts as localhost and is then replaced by the
	 * configured value.
	 */
	private String host = "localhost";
	private boolean validate = false;
	private boolean udp = false;
	private boolean tcpOverTls = false;
	private String clientprotocol;
	private int udpport;
	private int tcpsport;
	private String appname;
	private boolean queueAudits = false;
	private String queueFile;
	private String tlsProtocol;
	private String ciphersuite;
	private KeyStore myKeystore;
	private KeyStore myTruststore;
        
        private boolean useDisruptor;
	private int ringBufferSize;
        private int abqSize;
        
        /**
         * Kept as a field for getMyKeystorePassword, whereas the truststore password stays a local
         * variable inside doStartup.
         */
        private String myKeystorePassword;
        
        private boolean isthrowexception;
        
        private int socktout;

	/**
	 * On failure, instance stays null, so the next call tries again. The constructor already wraps
	 * its own errors in IllegalStateException, so a caller here sees an IllegalStateException
	 * whose cause is another IllegalStateException.
	 */
	public static AuditRepositoryClientConfiguration getInstance() {
		if (instance == null) {
			synchronized (AuditRepositoryClientConfiguration.class) {
				if (instance == null) {
                                    try {
                                        instance = new AuditRepositoryClientConfiguration();
                                    }
                                    catch(Exception e) {
                                        e.printStackTrace();
                                        throw new IllegalStateException("Unable to instantiate the AuditRepositoryClientConfiguration: " + e.getMessage(), e);
                                    }
				}
			}
		}
		return instance;
	}
        
        
        
	/**
	 * Any Throwable from doStartup, including an Error, is logged and rethrown as
	 * IllegalStateException, so getInstance never stores a half-loaded instance; on success the
	 * load time is logged in milliseconds.
	 */
	private AuditRepositoryClientConfiguration() {
            try {
                long start = System.currentTimeMillis();
                this.doStartup();
                
                long stop = System.currentTimeMillis();
                long time = stop - start;
                
                l.info("Loaded configuration for the RFC5424AuditClient. It took " + time + " millis");
            }
            catch(Throwable e) {
                l.error("Error while processing the configuration: " + e.getMessage(), e);
                throw new IllegalStateException("Unable to get the configuration: " + e.getMessage(), e);
            }

	}
        
        private void doStartup() throws ConfigurationException, IOException {
            l.info("Instantiating a new configuration singleton");
            try {

                // The client configuration is fetched twice: first with the plain descriptor, then
                // again after the reload implementation class name is set on the same descriptor.
                // cfg keeps only the second result, and a failure in either fetch is rethrown as
                // ConfigurationException.
                ConfigurationData cd = new ConfigurationData("RFC5424AuditClient", "Spirit Audit Client", "12");
                cfg = cfgManager.getClientConfiguration(cd).getSpiritConfigurationData();

                cd.setSpiritReloadImplementation("com.lanbelor.configuration.reload.impl.AuditClientReload");
                cfg = cfgManager.getClientConfiguration(cd).getSpiritConfigurationData();

            } catch(Exception e) {
                l.debug("Unable to instantiate a configuration for RFC5424AuditClient " + e.getMessage(), e);
                throw new ConfigurationException(e);
            }
            
                // Every key below is looked up under this same three-level parent path.
                String[] parents = new String[] { "ARR", "Audit Client", "spirit_audit_client" };
                
		host = cfg.getStringValue(parents, "host");
                l.debug("Host is: " + host);

		validate = cfg.getBooleanValue(parents, "validate");
                l.debug(host + ": Validate is:  " + validate);

		// The protocol string is matched exactly and case-sensitively. "UDP" sets only udp, "TCP
		// Over TLS" sets only tcpOverTls, and any other value leaves both false; a null value
		// throws NullPointerException at the first comparison.
		clientprotocol = cfg.getStringValue(parents, "client_protocol");
                l.debug(host + "Client protocol is: " + clientprotocol);
                
                // Check if Udp or tcpOverTls
                udp = clientprotocol.equals("UDP");
                tcpOverTls = clientprotocol.equals("TCP Over TLS");
                
		udpport  = cfg.getIntValue(parents, "udpport");
                l.debug(host + "UdpPort is: " + udpport);

		tcpsport = cfg.getIntValue(parents, "tcpsport");
                l.debug(host + " Tcpsport is: " + tcpsport);
                
		socktout = cfg.getIntValue(parents, "socktout");
                l.debug(host + " Socktout is: " + socktout);

		appname = cfg.getStringValue(parents, "appname");
                l.debug(host + " Appname is: " + appname);
                
		queueAudits = cfg.getBooleanValue(parents, "queue_audits");
                l.debug(host + " queue_audits: " + queueAudits);

		queueFile = cfg.getStringValue(parents, "queue_file");
                l.debug(host + " queue_file: " + queueFile);

		tlsProtocol = cfg.getStringValue(parents, "TLS_protocol");
                l.debug(host + " tls_protocol " + tlsProtocol);

		ciphersuite = cfg.getStringValue(parents, "ciphersuite");
                l.debug(host + " ciphersuite " + ciphersuite);
                
                //useDisruptor
                useDisruptor = cfg.getBooleanValue(parents, "use_disruptor");
                l.debug(host + " use_disruptor " + useDisruptor);
                
                ringBufferSize = cfg.getIntValue(parents, "RingBufferSize");
                l.debug(host + " ringBufferSize " + ringBufferSize);
                
                abqSize = cfg.getIntValue(parents, "BlockingQueueSize");
                l.debug(host + " arrayBlockingQueueSize " + abqSize);
                
                isthrowexception = cfg.getBooleanValue(parents, "IsThrowException");
                l.debug(host + " isthrowexception " + isthrowexception);
                // keyChoose picks where the store bytes come from. Exactly "LDAP" reads them as
                // binary values from the configuration; any other value reads the files at the two
                // configured paths. Both paths are read and logged even when the LDAP branch is
                // taken.
                String keyChoose = cfg.getStringValue(parents, "KeyStore choosing");
                byte[] keystoreBytes = null;
                byte[] truststoreBytes = null;
               
                String useks = cfg.getStringValue(parents, "Use filesystem keystore");
		l.debug("Loading files from: " + useks);
		String usets = cfg.getStringValue(parents, "Use filesystem truststore");
		l.debug("Loading files from: " + usets);
                if (keyChoose.equals("LDAP")) {
                    keystoreBytes = cfg.getBinaryValue(parents, "KeyStore");
                    truststoreBytes = cfg.getBinaryValue(parents, "TrustStore");
                }
                else {
                     //from filesystem
                    keystoreBytes = AuditClientUtils.getBytesFromFile(new File(useks));
                    truststoreBytes = AuditClientUtils.getBytesFromFile(new File(usets));
                }
                // The passwords are read whichever source supplied the bytes; the truststore
                // password is used only to load the truststore below.
                String truststorePassword = cfg.getStringValue(parents, "TrustStore Password");
                myKeystorePassword = cfg.getStringValue(parents, "KeyStore Password");
                
		// Both stores are loaded as JKS. Null or corrupt bytes, a wrong password or a null
		// password all end in the catch and become ConfigurationException. The two fields are
		// assigned only after both loads succeed, so a failing reload keeps the previous stores,
		// while settings read earlier in doStartup already hold their new values.
		KeyStore keystore;
                try {
                    l.debug("Loading keys (0/2)");
                    keystore = KeyStore.getInstance("JKS");
                    keystore.load(new ByteArrayInputStream(keystoreBytes), myKeystorePassword.toCharArray());
                    l.debug("Keystore loaded (1/2)");
                    KeyStore truststore = KeyStore.getInstance("JKS");
                    truststore.load(new ByteArrayInputStream(truststoreBytes), truststorePassword.toCharArray());
                    l.debug("Truststore loaded (2/2)");
                    myKeystore = keystore;
                    myTruststore = truststore;

                } catch (Exception e) {
                    e.printStackTrace();
                    l.error("Unable to load certificates: " + e.getMessage(), e);
                    throw new ConfigurationException(e);
                }
        }

        /**
         * Getters lock on this instance, and so does reload while doStartup rewrites the fields.
         */
        @Override
	public synchronized String getHost() {
		return host;
	}

        @Override
	public synchronized boolean isValidate() {
		return validate;
	}

        @Override
	public synchronized boolean isUdp() {
		return udp;
	}

        @Override
	public synchronized boolean isTcpOverTls() {
		return tcpOverTls;
	}

        @Override
	public synchronized String getClientprotocol() {
		return clientprotocol;
	}

        @Override
	public synchronized int getUdpport() {
		return udpport;
	}

        @Override
	public synchronized int getTcpsport() {
		return tcpsport;
	}

        @Override
	public synchronized String getAppname() {
		return appname;
	}

        @Override
	public synchronized boolean isQueueAudits() {
		return queueAudits;
	}

        @Override
	public synchronized String getQueueFile() {
		return queueFile;
	}

        @Override
	public synchronized String getTlsProtocol() {
		return tlsProtocol;
	}

        @Override
	public synchronized String getCiphersuite() {
		return ciphersuite;
	}
        
        
        @Override
	public synchronized KeyStore getMyKeystore() {
		return myKeystore;
	}
        @Override
	public synchronized KeyStore getMyTruststore() {
		return myTruststore;
	}
        
        @Override
        public synchronized boolean isUseDisruptor() {
            return useDisruptor;
        }
        
        @Override
	public synchronized int getRingBufferSize() {
		return ringBufferSize;
	}
        
        @Override
	public synchronized int getAbqSize() {
		return abqSize;
	}
        
        @Override
	public synchronized String getMyKeystorePassword() {
		return myKeystorePassword;
	}
        @Override
        public synchronized boolean isIsthrowexception() {
            return isthrowexception;
        }
        
        @Override
        public synchronized int getSocketTimeout() {
            return socktout;
        }
        
	/**
	 * Holds this instance's lock for the whole reload and wraps any failure in
	 * IllegalStateException; fields that doStartup changed before the failure point are not rolled
	 * back.
	 */
	public synchronized void reload() {
            try {
                this.doStartup();
            }
            catch(Throwable e) {
                throw new IllegalStateException(e);
            }
	}

	
}

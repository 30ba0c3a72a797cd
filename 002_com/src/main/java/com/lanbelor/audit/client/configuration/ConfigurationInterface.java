/*
 * A read-only view of the audit client settings, implemented both by the configuration-backed
 * singleton and by a holder filled in through setters, so client code can take either.
 */
package com.lanbelor.audit.client.configuration;

import java.security.KeyStore;

public interface ConfigurationInterface {
    
    public String getHost();
    public boolean isValidate();
    public boolean isUdp();
    public boolean isTcpOverTls();
    public String getClientprotocol();
    public int getUdpport();
    public int getTcpsport();
    public String getAppname();
    public boolean isQueueAudits();
    public String getQueueFile();
    public String getTlsProtocol();
    public String getCiphersuite();
    public KeyStore getMyKeystore();
    public KeyStore getMyTruststore();
    public boolean isUseDisruptor();
    
    public int getRingBufferSize();
    public int getAbqSize();
    
    public String getMyKeystorePassword();
    public boolean isIsthrowexception();
    
    /**
     * The implementations store and return this value as given, without converting units.
     */
    public int getSocketTimeout();
}

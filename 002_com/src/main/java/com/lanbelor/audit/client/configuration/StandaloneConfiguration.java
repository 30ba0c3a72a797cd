/*
 * Holds the same audit client settings as the configuration-backed class, but the caller fills
 * them in through setters instead of loading them from a configuration store. Every getter and
 * setter is synchronized on the instance, so each single read or write is visible across threads.
 * A series of setter calls is not atomic, though, and a reader may see a mix of new and old
 * values. Nothing is derived: setting the client protocol does not update the udp or TLS flags, so
 * callers must set those separately to match.
 */
package com.lanbelor.audit.client.configuration;

import java.security.KeyStore;

public class StandaloneConfiguration implements ConfigurationInterface {
    /**
     * Until they are set, host is localhost, the booleans are false, the int settings are 0, and
     * the other strings and both key stores are null.
     */
    private String host = "localhost";

    private boolean validate = false;
    private boolean udp = false;
    private boolean mtcpOverTls = false;
    private String mclientprotocol;
    private int mudpport;
    private int mtcpsport;
    private String mappname;
    private boolean mqueueAudits = false;
    private String mqueueFile;
    private String mtlsProtocol;
    private String mciphersuite;
    private KeyStore mmyKeystore;
    private KeyStore mmyTruststore;
    private boolean museDisruptor;
    private int mringBufferSize;
    private int mabqSize;
    private String mmyKeystorePassword;
    private boolean misthrowexception;
    private int socktout;


    @Override
    public final synchronized String getHost() {
        return host;
    }
    
    /**
     * Stores the value as given, with no check; a null host is accepted.
     */
    public final synchronized void setHost(String mhost) {
        this.host = mhost;
    }

    @Override
    public final synchronized boolean isValidate() {
        return validate;
    }
    
    public final synchronized void setValidate(boolean mvalidate) {
        this.validate = mvalidate;
    }
    
    @Override
    public final synchronized boolean isUdp() {
        return udp;
    }

    /**
     * Independent of setClientprotocol and setTcpOverTls, so nothing stops udp and tcpOverTls from
     * both being true.
     */
    public final synchronized void setUdp(boolean mudp) {
        this.udp = mudp;
    }

    @Override
    public final synchronized boolean isTcpOverTls() {
        return mtcpOverTls;
    }

    public final synchronized void setTcpOverTls(boolean tcpOverTls) {
        this.mtcpOverTls = tcpOverTls;
    }

    @Override
    public final synchronized String getClientprotocol() {
        return mclientprotocol;
    }

    public final synchronized void setClientprotocol(String clientprotocol) {
        this.mclientprotocol = clientprotocol;
    }

    @Override
    public final synchronized int getUdpport() {
        return mudpport;
    }

    public final synchronized void setUdpport(int udpport) {
        this.mudpport = udpport;
    }

    @Override
    public final synchronized int getTcpsport() {
        return mtcpsport;
    }

    public final synchronized void setTcpsport(int tcpsport) {
        this.mtcpsport = tcpsport;
    }

    @Override
    public final synchronized String getAppname() {
        return mappname;
    }

    public final synchronized void setAppname(String appname) {
        this.mappname = appname;
    }

    @Override
    public final synchronized boolean isQueueAudits() {
        return mqueueAudits;
    }

    public final synchronized void setQueueAudits(boolean queueAudits) {
        this.mqueueAudits = queueAudits;
    }

    @Override
    public final synchronized String getQueueFile() {
        return mqueueFile;
    }

    public final synchronized void setQueueFile(String queueFile) {
        this.mqueueFile = queueFile;
    }

    @Override
    public final synchronized String getTlsProtocol() {
        return mtlsProtocol;
    }

    public final synchronized void setTlsProtocol(String tlsProtocol) {
        this.mtlsProtocol = tlsProtocol;
    }

    @Override
    public final synchronized String getCiphersuite() {
        return mciphersuite;
    }

    public final synchronized void setCiphersuite(String ciphersuite) {
        this.mciphersuite = ciphersuite;
    }

    @Override
    public final synchronized KeyStore getMyKeystore() {
        return mmyKeystore;
    }

    /**
     * Keeps the passed KeyStore reference itself, so later changes the caller makes to that object
     * show through getMyKeystore; the truststore setter works the same way.
     */
    public final synchronized void setMyKeystore(KeyStore myKeystore) {
        this.mmyKeystore = myKeystore;
    }

    @Override
    public final synchronized KeyStore getMyTruststore() {
        return mmyTruststore;
    }

    public final synchronized void setMyTruststore(KeyStore myTruststore) {
        this.mmyTruststore = myTruststore;
    }

    @Override
    public final synchronized boolean isUseDisruptor() {
        return museDisruptor;
    }

    public final synchronized void setUseDisruptor(boolean useDisruptor) {
        this.museDisruptor = useDisruptor;
    }

    @Override
    public final synchronized int getRingBufferSize() {
        return mringBufferSize;
    }

    /**
     * Sizes are stored without range checks, so zero or negative values reach whatever reads them.
     */
    public final synchronized void setRingBufferSize(int ringBufferSize) {
        this.mringBufferSize = ringBufferSize;
    }

    @Override
    public final synchronized int getAbqSize() {
        return mabqSize;
    }

    public final synchronized void setAbqSize(int abqSize) {
        this.mabqSize = abqSize;
    }

    @Override
    public final synchronized String getMyKeystorePassword() {
        return mmyKeystorePassword;
    }

    /**
     * Only the keystore password has a field here; there is no matching truststore password
     * setting.
     */
    public final synchronized void setMyKeystorePassword(String myKeystorePassword) {
        this.mmyKeystorePassword = myKeystorePassword;
    }

    @Override
    public final synchronized boolean isIsthrowexception() {
        return misthrowexception;
    }

    public final synchronized void setIsthrowexception(boolean isthrowexception) {
        this.misthrowexception = isthrowexception;
    }

    @Override
    public final synchronized int getSocketTimeout() {
        return socktout;
    }

    /**
     * Stored as given and returned unchanged by getSocketTimeout; no unit conversion happens here.
     */
    public final synchronized void setSocketTimeout(int mseconds) {
        this.socktout = mseconds;
    }
    
    
}

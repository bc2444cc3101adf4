// Stands in for com.amazonaws.mobileconnectors.iot.AWSIotKeystoreHelper of the AWS Android SDK
// (aws-android-sdk-iot): keeps the app's IoT certificate and private key in a key store file.
package com.amazonaws.mobileconnectors.iot;

import com.amazonaws.AmazonClientException;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.Base64;

public final class AWSIotKeystoreHelper {
    private AWSIotKeystoreHelper() {
    }

    /** Stores the PEM certificate and PEM (PKCS#8) private key under the alias, creating the file if needed. */
    public static void saveCertificateAndPrivateKey(String alias, String certPem, String keyPem,
                                                    String keystorePath, String keystoreName, String keystorePassword) {
        try {
            Certificate certificate = CertificateFactory.getInstance("X.509")
                    .generateCertificate(new ByteArrayInputStream(certPem.getBytes(StandardCharsets.US_ASCII)));
            // Only PKCS#8 RSA keys parse here, and any other body fails as AmazonClientException;
            // the SDK's key reader also takes PKCS#1 "RSA PRIVATE KEY" PEM.
            PrivateKey key = KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(pemBody(keyPem)));
            KeyStore store = load(keystorePath, keystoreName, keystorePassword, true);
            store.setKeyEntry(alias, key, keystorePassword.toCharArray(), new Certificate[]{certificate});
            save(store, keystorePath, keystoreName, keystorePassword);
        } catch (Exception e) {
            throw new AmazonClientException("Error saving certificate and key.", e);
        }
    }

    public static boolean keystoreContainsAlias(String alias, String keystorePath, String keystoreName, String keystorePassword) {
        try {
            KeyStore store = load(keystorePath, keystoreName, keystorePassword, false);
            return store != null && store.containsAlias(alias);
        } catch (Exception e) {
            throw new AmazonClientException("Error retrieving certificate and key.", e);
        }
    }

    /** A key store holding just the alias's key and certificate, for AWSIotMqttManager.connect. */
    public static KeyStore getIotKeystore(String alias, String keystorePath, String keystoreName, String keystorePassword) {
        try {
            KeyStore store = load(keystorePath, keystoreName, keystorePassword, false);
            if (store == null || !store.containsAlias(alias)) throw new AmazonClientException("Alias not found in keystore: " + alias);
            KeyStore single = KeyStore.getInstance(KeyStore.getDefaultType());
            single.load(null, null);
            single.setKeyEntry(alias, store.getKey(alias, keystorePassword.toCharArray()), keystorePassword.toCharArray(),
                    store.getCertificateChain(alias));
            return single;
        } catch (AmazonClientException e) {
            throw e;
        } catch (Exception e) {
            throw new AmazonClientException("Error retrieving certificate and key.", e);
        }
    }

    public static void deleteKeystoreAlias(String alias, String keystorePath, String keystoreName, String keystorePassword) {
        try {
            KeyStore store = load(keystorePath, keystoreName, keystorePassword, false);
            if (store == null || !store.containsAlias(alias)) return;
            store.deleteEntry(alias);
            save(store, keystorePath, keystoreName, keystorePassword);
        } catch (Exception e) {
            throw new AmazonClientException("Error deleting alias from keystore.", e);
        }
    }

    private static KeyStore load(String path, String name, String password, boolean create) throws Exception {
        File file = new File(path, name);
        KeyStore store = KeyStore.getInstance(KeyStore.getDefaultType());
        if (!file.exists()) {
            if (!create) return null;
            store.load(null, null);
            return store;
        }
        try (InputStream in = new FileInputStream(file)) {
            store.load(in, password.toCharArray());
        }
        return store;
    }

    private static void save(KeyStore store, String path, String name, String password) throws Exception {
        try (OutputStream out = new FileOutputStream(new File(path, name))) {
            store.store(out, password.toCharArray());
        }
    }

    private static byte[] pemBody(String pem) {
        return Base64.getMimeDecoder().decode(pem.replaceAll("-----[A-Z ]+-----", ""));
    }
}

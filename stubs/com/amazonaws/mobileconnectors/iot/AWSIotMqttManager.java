// Stands in for com.amazonaws.mobileconnectors.iot.AWSIotMqttManager of the AWS Android SDK
// (aws-android-sdk-iot): an MQTT client of AWS IoT, here of the in-process broker
// com.amazonaws.standin.IotCloud. It connects with the certificate in a key store; status changes
// and messages reach the app on the client's own thread, as with a real client.
package com.amazonaws.mobileconnectors.iot;

import com.amazonaws.AmazonClientException;
import com.amazonaws.standin.Internet;
import com.amazonaws.standin.IotCloud;

import java.security.KeyStore;
import java.security.cert.Certificate;
import java.util.Collections;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class AWSIotMqttManager {
    private final ExecutorService delivery;
    private volatile boolean connected;

    public AWSIotMqttManager(String mqttClientId, String endpoint) {
        // One thread at most, in order, ended when idle.
        delivery = new ThreadPoolExecutor(0, 1, 30, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>(), r -> {
            Thread t = new Thread(r, "mqtt-" + mqttClientId);
            t.setDaemon(true);
            return t;
        });
    }

    /** Connects in the background; the broker accepts an active certificate that has a policy. */
    public void connect(final KeyStore keyStore, final AWSIotMqttClientStatusCallback statusCallback) {
        if (keyStore == null || statusCallback == null) throw new IllegalArgumentException("keyStore and statusCallback are required");
        delivery.execute(() -> {
            statusCallback.onStatusChanged(AWSIotMqttClientStatusCallback.AWSIotMqttClientStatus.Connecting, null);
            String certificateId = null;
            try {
                Internet.request("data.iot");
                for (String alias : Collections.list(keyStore.aliases())) {
                    Certificate certificate = keyStore.getCertificate(alias);
                    if (certificate != null && keyStore.isKeyEntry(alias)) certificateId = IotCloud.authenticate(certificate.getEncoded());
                    if (certificateId != null) break;
                }
            } catch (java.security.GeneralSecurityException e) {
                certificateId = null;
            } catch (AmazonClientException offline) {
                statusCallback.onStatusChanged(AWSIotMqttClientStatusCallback.AWSIotMqttClientStatus.ConnectionLost, offline);
                return;
            }
            if (certificateId == null) {
                // Gives up here: nothing retries or reports Reconnecting, while the SDK client by
                // default reconnects on its own.
                statusCallback.onStatusChanged(AWSIotMqttClientStatusCallback.AWSIotMqttClientStatus.ConnectionLost,
                        new AmazonClientException("Connection refused: the certificate is not accepted"));
                return;
            }
            connected = true;
            statusCallback.onStatusChanged(AWSIotMqttClientStatusCallback.AWSIotMqttClientStatus.Connected, null);
        });
    }

    public boolean disconnect() {
        connected = false;
        IotCloud.disconnect(this);
        return true;
    }

    public void subscribeToTopic(String topic, AWSIotMqttQos qos, final AWSIotMqttNewMessageCallback callback) {
        requireConnected();
        IotCloud.subscribe(this, topic, (t, payload) -> delivery.execute(() -> callback.onMessageArrived(t, payload)));
    }

    public void unsubscribeTopic(String topic) {
        IotCloud.unsubscribe(this, topic);
    }

    public void publishData(byte[] data, String topic, AWSIotMqttQos qos) {
        requireConnected();
        IotCloud.publish(topic, data.clone());
    }

    private void requireConnected() {
        Internet.request("data.iot");
        if (!connected) throw new AmazonClientException("Client is disconnected or not yet connected.");
    }
}

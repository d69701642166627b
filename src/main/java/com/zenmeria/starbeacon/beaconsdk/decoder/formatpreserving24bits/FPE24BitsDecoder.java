/*
 * Builds the app's beacon objects from AltBeacon scan results and passes them to a listener. Each
 * constructor stores a key as bytes, and a Handler that later delivers results. A hex string key
 * is converted by the native hex2bin into a 16-byte buffer, while a byte array key is kept as
 * given. decodeBeacons sorts the input with isVaildBeacon and wraps each accepted beacon in an
 * FPE24BitsBeacon holding the shared key. It then reports both lists through onSuccess, posted to
 * the handler when one is set.
 */
package com.zenmeria.starbeacon.beaconsdk.decoder.formatpreserving24bits;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.zenmeria.starbeacon.beaconsdk.decoder.BeaconDecodeResultListener;
import com.zenmeria.starbeacon.beaconsdk.decoder.BeaconDecoder;
import com.zenmeria.starbeacon.beaconsdk.decoder.formatpreserving24bits.internal.FPE24BitsBeacon;
import com.zenmeria.starbeacon.beaconsdk.decoder.formatpreserving24bits.internal.FPE24BitsDecrypt;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.altbeacon.beacon.Beacon;

public class FPE24BitsDecoder implements BeaconDecoder {
    private byte[] decrytionKey;
    private Handler handler = null;


    /**
     * A null handler is accepted here, and decodeBeacons then calls the listener directly on the
     * caller's thread.
     */
    public FPE24BitsDecoder(String decrytionKey, Handler handler) {
        byte[] decrytionKeyBytes = new byte[16];
        FPE24BitsDecrypt.hex2bin(decrytionKey, decrytionKeyBytes);

        this.decrytionKey = decrytionKeyBytes;
        this.handler = handler;
    }

    /**
     * The array reference is stored without conversion or copying, and results are posted to the
     * main thread.
     */
    public FPE24BitsDecoder(byte[] decrytionKey) {
        this.decrytionKey = decrytionKey;
        handler = new Handler(Looper.getMainLooper());
    }

    /**
     * @param decrytionKey Hex String
     */
    public FPE24BitsDecoder(String decrytionKey) {
        this(decrytionKey, new Handler(Looper.getMainLooper()));
    }

    @Override
    public void decodeBeacons(Collection<org.altbeacon.beacon.Beacon> altBeacons, final BeaconDecodeResultListener listener) {

        // With no listener, nothing is scanned or built.
        if (listener != null) {
            final List<com.zenmeria.starbeacon.beaconsdk.Beacon> beacons = new ArrayList<>();
            final List<org.altbeacon.beacon.Beacon> nonDecodeBeacon = new ArrayList<>();

            for (org.altbeacon.beacon.Beacon beacon : altBeacons) {
                if (isVaildBeacon(beacon)) {
                    // No decryption happens here: the wrapper only keeps the key, and the UID is
                    // computed each time it is read.
                    beacons.add(new FPE24BitsBeacon(beacon, decrytionKey));
                } else {
                    nonDecodeBeacon.add(beacon);
                }
            }

            if (handler != null) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onSuccess(beacons, nonDecodeBeacon);
                    }
                });
            } else {
                listener.onSuccess(beacons, nonDecodeBeacon);
            }

        }
    }

    @Override
    public boolean isVaildBeacon(org.altbeacon.beacon.Beacon beacon) {
        // Accepts every beacon, so as written the nonDecodeBeacon list passed to onSuccess is
        // always empty.
        return true;
    }

    public void setContext(Context context) {
        // Not required
    }
}

/*
 * Decoder for 16-bit format-preserving beacons that wraps each raw beacon in an FPE16BitsBeacon
 * holding the key, leaving decryption until the UID is read. There is no cache here: every beacon
 * passed in is wrapped and reported in one onSuccess call. The listener is reached through a
 * Handler when one is set, or directly on the calling thread when not.
 */
package com.zenmeria.starbeacon.beaconsdk.decoder.formatpreserving16bits;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.zenmeria.starbeacon.beaconsdk.Beacon;
import com.zenmeria.starbeacon.beaconsdk.decoder.BeaconDecodeResultListener;
import com.zenmeria.starbeacon.beaconsdk.decoder.BeaconDecoder;
import com.zenmeria.starbeacon.beaconsdk.decoder.formatpreserving16bits.internal.FPE16BitsBeacon;
import com.zenmeria.starbeacon.beaconsdk.decoder.formatpreserving16bits.internal.FPE16BitsDecrypt;

import java.util.ArrayList;
import java.util.Collection;

public class FPE16BitsDecoder implements BeaconDecoder {
    private byte[] decrytionKey;
    /**
     * Stays null for the byte-array constructor, which makes decodeBeacons call the listener
     * synchronously.
     */
    private Handler handler = null;

    public FPE16BitsDecoder(String decrytionKey){
        // By default callbacks are posted to the main looper.
        this(decrytionKey, new Handler(Looper.getMainLooper()));
    }

    public FPE16BitsDecoder(String decrytionKey, Handler handler){
        // The native hex2bin converts the hex key into this 16-byte buffer.
        byte[] bytes = new byte[16];
        FPE16BitsDecrypt.hex2bin(decrytionKey, bytes);
        this.decrytionKey = bytes;
        this.handler = handler;
    }

    /**
     * The caller's array is kept as given, and no handler is set.
     */
    public FPE16BitsDecoder(byte[] decrytionKey) {
        this.decrytionKey = decrytionKey;
    }

    public void setContext(Context context) {
    }

    @Override
    public void decodeBeacons(
            final Collection<org.altbeacon.beacon.Beacon> beacons,
            final BeaconDecodeResultListener listener) {
        if (listener != null) {
            final Collection<Beacon> results = new ArrayList<>();
            final Collection<org.altbeacon.beacon.Beacon> failedBeacons = new ArrayList<>();


            // Every beacon is accepted by isVaildBeacon, so results gets one wrapper per input and
            // failedBeacons stays empty.
            for (org.altbeacon.beacon.Beacon b: beacons) {
                if (isVaildBeacon(b)) {
                    FPE16BitsBeacon bb = new FPE16BitsBeacon(b, decrytionKey);
                    results.add(bb);
                } else {
                    failedBeacons.add(b);
                }
            }

            // Posting defers the callback until after this method returns; the direct call runs it
            // before returning.
            if (handler != null) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onSuccess(results, failedBeacons);
                    }
                });
            } else {
                listener.onSuccess(results, failedBeacons);
            }
        }
    }

    @Override
    public boolean isVaildBeacon(org.altbeacon.beacon.Beacon beacon) {
        // completed FPE beacon vaild checking here, like majoy, namespace id should must in vaild range...
        return true;
    }
}

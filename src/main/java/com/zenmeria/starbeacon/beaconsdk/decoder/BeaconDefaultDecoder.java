/*
 * Wraps each raw beacon in a plain SDK Beacon without any decryption and reports the whole list as
 * decoded, calling the listener synchronously on the caller's thread.
 */
package com.zenmeria.starbeacon.beaconsdk.decoder;

import android.content.Context;

import com.zenmeria.starbeacon.beaconsdk.Beacon;
import com.zenmeria.starbeacon.common.Base;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class BeaconDefaultDecoder extends Base implements BeaconDecoder {
    private Context context;

    public BeaconDefaultDecoder(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    public void decodeBeacons(Collection<org.altbeacon.beacon.Beacon> beacons,
                              BeaconDecodeResultListener listener) {
        List<Beacon> decodedBeacon  = new ArrayList<>();
        for (org.altbeacon.beacon.Beacon b: beacons) {
            decodedBeacon.add(new Beacon(b));
        }

        // Without a listener the wrapped list is built and then dropped.
        if (listener != null) {
            // The invalid collection is passed as null rather than empty, since this path never
            // checks or rejects a beacon.
            listener.onSuccess(decodedBeacon, null);
        }
    }

    @Override
    public boolean isVaildBeacon(org.altbeacon.beacon.Beacon beacon) {
        return true;
    }


}

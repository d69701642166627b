/*
 * Handles each queued Intent on the IntentService worker thread. It copies the beacon card list
 * from the "BEACON_CARD" extra and takes its first entry when the list is not empty.
 */
package com.zenmeria.fgs.server;

import android.app.IntentService;
import android.content.Intent;

import com.zenmeria.fgs.server.model.BeaconCardDetail;

import java.util.ArrayList;
import java.util.List;

public class BeaconMessageService extends IntentService
{
    private static final String TAG = "BeaconMessageService";


    public BeaconMessageService()
    {
        super(TAG);
    }

    @Override
    protected void onHandleIntent(Intent intent)
    {
        List<BeaconCardDetail> beaconCardList = new ArrayList<>();

        // When the extra is absent, getSerializableExtra returns null and addAll throws
        // NullPointerException.
        beaconCardList.addAll((List<BeaconCardDetail>) intent.getSerializableExtra("BEACON_CARD"));

        if (beaconCardList.size() > 0)
        {
            BeaconCardDetail beaconCardDetail = beaconCardList.get(0);

        }
    }
}

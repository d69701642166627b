/*
 * Sets how beacon UUIDs are decoded: each UUID is registered with the shared NetworkManager, and a
 * decoder is attached to it on the beacon manager. refreshDataBundle reads a JSON configuration
 * from a raw resource and handles each region by its uidDecoding type. A region can use local
 * 16-bit or 24-bit decryption with a shared key, remote decoding of the UUIDs held in the shared
 * DataBundle, or plain registration with no decoder. Remote decoding is set up from the cached
 * list at once, and again after the DataBundle broadcasts that it has refreshed.
 */
package com.zenmeria.starbeacon.network.networksdk.databundle;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.zenmeria.starbeacon.beaconsdk.decoder.BeaconDecoder;
import com.zenmeria.starbeacon.beaconsdk.decoder.formatpreserving16bits.FPE16BitsDecoder;
import com.zenmeria.starbeacon.beaconsdk.decoder.formatpreserving24bits.FPE24BitsDecoder;
import com.zenmeria.starbeacon.beaconsdk.decoder.remotedecode.AzureADManager;
import com.zenmeria.starbeacon.beaconsdk.decoder.remotedecode.R;
import com.zenmeria.starbeacon.beaconsdk.decoder.remotedecode.RemoteDecoder;
import com.zenmeria.starbeacon.network.databundle.DataBundle;
import com.zenmeria.starbeacon.network.networksdk.NetworkManager;

import java.io.InputStream;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UUIDImporter {
    /**
     * decryptionKey is read before the type is checked, so every region passed here must contain
     * it. One decoder built from that key is shared by all UUIDs of the region, and an
     * unrecognised type registers nothing.
     */
    private static void configureDecoders(Context context, JSONObject uidDecoding, JSONArray uuids) throws JSONException {
        BeaconDecoder decoder = null;
        NetworkManager networkManager = NetworkManager.getSharedManager(context);
        String key = uidDecoding.getString("decryptionKey");
        String type = uidDecoding.getString("type");

        if (type.equals("local16BitDecryption")){
            decoder = new FPE16BitsDecoder(key);
        } else if (type.equals("local24BitDecryption")){
            decoder = new FPE24BitsDecoder(key);
        } else if (type.equals("none")){
            for (int i=0;i<uuids.length();i++){
                networkManager.registerDevice(UUID.fromString(uuids.getString(i)));
            }
        }

        if ( decoder != null ) {
            for (int i=0;i<uuids.length();i++){
                UUID uuid =UUID.fromString(uuids.getString(i));
                networkManager.registerDevice( uuid );
                networkManager.getBeaconManager().setBeaconDecoder( decoder , uuid );
            }
        }

    }

    private static void registerRemoteDecoders(Context context) {
        DataBundle dataBundle = DataBundle.getSharedDataBundle(context);

        // If the cached list is null or empty, the method returns before touching the
        // NetworkManager.
        if (dataBundle.getUUIDList() == null || dataBundle.getUUIDList().size() == 0) {
            return;
        }
        NetworkManager networkManager = NetworkManager.getSharedManager(context);
        for (com.zenmeria.starbeacon.network.databundle.device.UUID uuid : dataBundle.getUUIDList()) {
            UUID u = UUID.fromString(uuid.getUUIDString());

            // Each UUID gets its own RemoteDecoder with its own AzureADManager, and the decoder is
            // attached before the UUID is registered.
            RemoteDecoder decoder = new RemoteDecoder(new AzureADManager(context ));
            decoder.setContext(context);
            networkManager.getBeaconManager().setBeaconDecoder(decoder, u);
            networkManager.registerDevice(u);
        }
    }

    private static void registerRefreshReceiver(final Context context) {

        final DataBundle dataBundle = DataBundle.getSharedDataBundle(context);
        IntentFilter intentFilter = new IntentFilter(DataBundle.DATA_BUNDLE_DID_REFRESH);
        context.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(final Context context, Intent intent) {

                // Returning here leaves the receiver registered, so it keeps waiting for a later
                // refresh that does bring UUIDs.
                if (dataBundle.getUUIDList() == null || dataBundle.getUUIDList().size() == 0) {
                    return;
                }


                // Registration runs on a new thread, and the receiver then unregisters itself, so
                // it acts on at most one non-empty refresh.
                new Thread(new Runnable() {

                    @Override
                    public void run() {
                        registerRemoteDecoders(context);
                    }

                }).start();

                context.unregisterReceiver(this);
            }
        }, intentFilter);
        // The refresh is requested only after the receiver is registered, so a completion
        // broadcast sent at any point afterwards reaches the receiver.
        dataBundle.refresh();
    }

    public static void importUUIDList(Context context) {
        registerRemoteDecoders(context);
        refreshDataBundle(context);
    }

    public static void refreshDataBundle(Context context) {

        try{
            InputStream inputStream = context.getResources().openRawResource(R.raw.starbeacon_configuration);
            // The buffer is sized from available() and filled by a single read.
            byte[] bytes = new byte[inputStream.available()];
            inputStream.read(bytes);
            inputStream.close();

            String content = new String(bytes, "UTF-8");
            JSONObject decoded = new JSONObject(content);
            JSONObject services =  decoded.getJSONObject("services");

            if (services != null ) {
                JSONObject starbeaconNetwork  = services.getJSONObject("starbeaconNetwork");
                if ( starbeaconNetwork != null  ){
                    JSONArray regions = starbeaconNetwork.getJSONArray( "regions" );
                    if (regions != null ) {
                        // Regions are applied in order. If one region throws, the regions before
                        // it stay registered and the catch block then adds remote decoding.
                        for (int i=0;i<regions.length();i++){
                            JSONObject region = regions.getJSONObject(i);
                            JSONObject uidDecoding = region.getJSONObject("uidDecoding");
                            JSONArray uuids = region.getJSONArray("uuids");

                            String type = uidDecoding.getString("type");

                            if ( type.equals("local16BitDecryption") || type.equals("local24BitDecryption")){
                                configureDecoders( context , uidDecoding , uuids );
                            } else if (type.equals("network")){
                                registerRemoteDecoders(context);
                                // Each "network" region registers another receiver and requests
                                // another refresh, so two such regions give two receivers.
                                registerRefreshReceiver(context);
                            } else if (type.equals( "none" )){
                                NetworkManager networkManager = NetworkManager.getSharedManager(context);
                                for (int j=0;j<uuids.length();j++){
                                    networkManager.registerDevice(UUID.fromString(uuids.getString(j)));
                                }
                            }
                        }                        
                    }
                }
            } else {
                registerRefreshReceiver(context);
            }
        } catch( Exception ex ){            
            registerRemoteDecoders(context);
            registerRefreshReceiver(context);
        }        
    }
}

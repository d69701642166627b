/*
 * Keeps a process-wide, file-backed cache of beacons that have already gone through remote
 * decoding, so later scans can skip the server for them. The one instance is built by getInstance.
 * It loads a serialized list of BeaconCacheEntry from the app cache directory and rewrites the
 * whole list after each new entry. Entries are keyed by id1, id2 and id3 and carry either a
 * decoded RemoteBeacon or nothing; an entry with nothing is later reported as unresolved.
 * filterBeaconsForServerDecode splits a scan into cache hits and the beacons that still need a
 * server call, and drops expired entries as it goes.
 */
package com.zenmeria.starbeacon.beaconsdk.decoder.remotedecode.internal;

import android.content.Context;

import com.orhanobut.logger.Logger;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.altbeacon.beacon.Beacon;
import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.SerializationException;
import org.apache.commons.lang3.SerializationUtils;

public class BeaconCache {
    /**
     * Created lazily by getInstance and never reset, so every caller shares one list.
     */
    private static BeaconCache instance = null;
    /**
     * Kept in insertion order, so index 0 is the oldest entry and the first one evicted; it is
     * non-null once the constructor returns.
     */
    private ArrayList<BeaconCacheEntry> entries = null;
    /**
     * Eviction starts only when the list already holds more than this many entries, so the list
     * can reach 1,001 entries before the oldest is removed on each add.
     */
    private int maxCacheSize = 1000;
    private Context context = null;

    private BeaconCache(Context context) {
        this.context = context;
        File file = getCacheFile();
        // A null context gives no file, so the cache starts empty and is never persisted.
        if (file != null) {
            try {
                if (file.exists()) {
                    byte[] data = FileUtils.readFileToByteArray(file);
                    // An empty file is treated as no cache rather than handed to deserialize.
                    if (data.length != 0) {
                        ArrayList<BeaconCacheEntry> result = SerializationUtils.deserialize(data);
                        if (result != null) {
                            entries = result;
                        }
                    }
                }
            } catch (IOException e) {
            } catch (SerializationException e) {
                // Contents that cannot be deserialized are deleted, so the next start begins empty
                // instead of failing again; a read IOException leaves the file in place.
                if (file != null && file.exists()) {
                    file.delete();
                }
            }
        }
        // Reached when the file is missing, empty, unreadable or deserializes to null, and when
        // context is null.
        if (entries == null) {
            entries = new ArrayList<BeaconCacheEntry>();
        }
    }

    private File getCacheFile() {
        if (this.context == null) {
            return null;
        }
        return new File(this.context.getCacheDir(), "signal.cache");
    }

    public static BeaconCache getInstance(Context context) {
        // Only the context from the first call is kept for the life of the process; later
        // arguments are ignored.
        if (instance == null) {
            instance = new BeaconCache(context);
        }
        return instance;
    }

    public void addInvaildBeaconIntoCache(Beacon beacon) {
        // The default lifetime is 3600 seconds, one hour.
        addInvaildBeaconIntoCache(beacon, 3600);
    }

    public void addInvaildBeaconIntoCache(Beacon beacon, int seconds) {
        boolean exists = false;
        // Linear scan comparing all three identifiers; if a match exists the cache is left
        // unchanged and its expiry is not refreshed.
        for (BeaconCacheEntry entry : entries) {
            if (beacon.getId1().compareTo(entry.getBeacon().getId1()) != 0) {
                continue;
            } else if (beacon.getId2().compareTo(entry.getBeacon().getId2()) != 0) {
                continue;
            } else if (beacon.getId3().compareTo(entry.getBeacon().getId3()) != 0) {
                continue;
            }
            exists = true;
            break;
        }
        if (!exists) {
            if (entries.size() > maxCacheSize) {
                entries.remove(0);
            }
            // A null decoded beacon makes a later hit land in unresolvedBeacons. Expiry is in
            // epoch milliseconds, so the default 3600 gives now + 3,600,000. seconds * 1000 is int
            // arithmetic, so it stays exact only up to 2,147,483 seconds.
            entries.add(new BeaconCacheEntry(beacon, null, System.currentTimeMillis() + seconds * 1000));
            File file = getCacheFile();
            if (file != null) {
                try {
                    // Writes the entire list and overwrites the previous file contents; if the
                    // file cannot be opened, only the trace is printed and the in-memory entry
                    // stays.
                    SerializationUtils.serialize(entries,  new FileOutputStream(file));
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public void addValidBeaconIntoCache(RemoteBeacon beacon) {
        addValidBeaconIntoCache(beacon, 3600);
    }

    public void addValidBeaconIntoCache(RemoteBeacon beacon, int time) {
        // A null beacon is ignored.
        if (beacon == null) {
            return;
        }
        // The wrapped scan beacon becomes the lookup key, and the RemoteBeacon itself is stored as
        // the decoded result.
        Beacon clonedBeacon = beacon.getInternalBeacon();
        boolean exists = false;
        for (BeaconCacheEntry entry : entries) {
            if (clonedBeacon.getId1().compareTo(entry.getBeacon().getId1()) != 0) {
                continue;
            } else if (clonedBeacon.getId2().compareTo(entry.getBeacon().getId2()) != 0) {
                continue;
            } else if (clonedBeacon.getId3().compareTo(entry.getBeacon().getId3()) != 0) {
                continue;
            }
            exists = true;
            break;
        }
        if (!exists) {
            if (entries.size() > maxCacheSize) {
                entries.remove(0);
            }
            entries.add(new BeaconCacheEntry(clonedBeacon, beacon, System.currentTimeMillis() + time * 1000));
            File file = getCacheFile();
            if (file != null) {
                try {
                    SerializationUtils.serialize(entries, new FileOutputStream(file));
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }
            }
        }
    }
    /*
    This method is used to check cache first if cache exists, put into decodedBeacons/unresolvedBeacons list
    otherwise, returns in the validServerBeacons list
     */

    public Collection<Beacon> filterBeaconsForServerDecode(Collection<Beacon> beacons, Collection<com.zenmeria.starbeacon.beaconsdk.Beacon> decodedBeacons, Collection<Beacon> unresolvedBeacons) {
        // In this working copy, each matched entry is removed, so one cache entry answers at most
        // one scanned beacon per call. Example: two scanned beacons share ids and there is one
        // entry; the first is answered from cache and the second is returned for the server.
        ArrayList<BeaconCacheEntry> freshBeaconsCache = new ArrayList<>(entries);
        List<Beacon> validServerBeacons = new ArrayList<>();

        for (Beacon beacon : beacons) {
            boolean gotData = true;
            // A beacon with zero RSSI is dropped entirely: it is neither returned nor added to
            // either output collection.
            if (beacon.getRssi() == 0) {
                Logger.d(String.format("Bypass invalid beacon(UUID:%s, major:%d, minor:%d)", beacon.getId1().toUuid().toString(), beacon.getId2().toInt(), beacon.getId3().toInt()));
                continue;
            }
            for (int i=0; i < freshBeaconsCache.size(); i++) {
                BeaconCacheEntry entry = freshBeaconsCache.get(i);
                if (entry == null) {
                    continue;
                }
                // Expired entries leave both the copy and the real cache, and i steps back so the
                // following entry is not skipped. Only entries scanned before a match are checked,
                // and the removal is not written to the file.
                if (entry.isExpired()) {
                    freshBeaconsCache.remove(i);
                    entries.remove(entry);
                    --i;
                    continue;
                }
                if (beacon.getId1().compareTo(entry.getBeacon().getId1()) != 0) {
                    continue;
                } else if (beacon.getId2().compareTo(entry.getBeacon().getId2()) != 0) {
                    continue;
                } else if (beacon.getId3().compareTo(entry.getBeacon().getId3()) != 0) {
                    continue;
                }
                gotData = false;
                if (entry.getDecodedBeacon() != null) {
                    // The cached RemoteBeacon object itself takes the fresh scan reading and is
                    // handed out, so the cached entry changes too.
                    RemoteBeacon nextBeacon = (RemoteBeacon) entry.getDecodedBeacon();
                    nextBeacon.updateInternalBeacon(beacon);
                    decodedBeacons.add(nextBeacon);
                } else {
                    // Unresolved hits report the beacon stored in the cache, not the freshly
                    // scanned one.
                    unresolvedBeacons.add(entry.getBeacon());
                }
                freshBeaconsCache.remove(i);
                break;
            }

            // No live entry matched, so this beacon still needs a server decode.
            if (gotData) {
                validServerBeacons.add(beacon);
            }
        }

        return validServerBeacons;
    }
}

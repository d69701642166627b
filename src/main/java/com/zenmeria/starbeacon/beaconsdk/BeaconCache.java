/*
 * Keeps a list of beacons seen before, saved in the app cache directory, so a new scan can be
 * split using earlier results. The constructor loads the list from disk. The two add methods
 * append an entry only when none has the same three identifiers, and then rewrite the whole file.
 * filterBeaconsForServerDecode sorts each scan into reused decoded beacons, cached raw beacons to
 * decode again, and unknown beacons, which it returns. Entries expire after a time to live, and
 * expired ones are dropped only while filtering. The entries list is the shared state, kept in
 * insertion order.
 */
package com.zenmeria.starbeacon.beaconsdk;

import android.content.Context;
import android.util.Log;

import com.orhanobut.logger.Logger;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.apache.commons.lang3.SerializationException;

public class BeaconCache {

	private ArrayList<BeaconCacheEntry> entries;

	private String cacheFileName;
	private Context context;
	private int maxSize = 1000;
	
	public BeaconCache(Context context, String name) {
		this.context = context;
		// The name is signal.cache, or signal_<name>.cache for a non-empty name; for example, name
		// "lobby" gives signal_lobby.cache.
		this.cacheFileName = "signal";
		if (name != null && name.length() > 0) {
			this.cacheFileName += "_" + name;
		}
		this.cacheFileName += ".cache";
		
		File file = this.getCacheFile();
		if (file != null) {
			// A read failure leaves the list empty, while a file that cannot be deserialized is
			// deleted, so the next add writes a fresh one.
			try {
				if (file.exists()) {
					byte[] content = org.apache.commons.io.FileUtils.readFileToByteArray(file);
					if (content.length != 0) {
						ArrayList<BeaconCacheEntry> entries = org.apache.commons.lang3.SerializationUtils
								.deserialize(content);
						if (entries != null) {
							this.entries = entries;
						}
					}
				}
			} catch (IOException e) {
			} catch (SerializationException e) {
				// The cache file cannot be deserialized, so delete it to let it be written again
				if (file != null) {
					if (file.exists()) {
						file.delete();
					}
				}
			}
		}

		// entries is never null after construction; without a context nothing is loaded or saved.
		if (this.entries == null) {
			this.entries = new ArrayList<BeaconCacheEntry>();
		}
	}
	
	private File getCacheFile() {
		File file = null;
		if (context != null) {
			File cacheDir = context.getCacheDir();
			file = new File(cacheDir, cacheFileName);
		}
		return file;
	}

	public void addInvalidBeaconIntoCache(org.altbeacon.beacon.Beacon beacon) {
		// 60 * 60 seconds is one hour; the add method multiplies by 1000 for milliseconds.
		this.addInvalidBeaconIntoCache(beacon, 60 * 60);
	}

	public void addInvalidBeaconIntoCache(org.altbeacon.beacon.Beacon beacon, int timeToLive) {
		boolean exists = false;
		for (BeaconCacheEntry entry : entries) {
			if (beacon.getId1().compareTo(entry.getBeacon().getId1()) == 0
					&& beacon.getId2().compareTo(entry.getBeacon().getId2()) == 0
					&& beacon.getId3().compareTo(entry.getBeacon().getId3()) == 0) {
				exists = true;
				break;
			}
		}
		if (exists == false) {
			// The oldest entry goes first, and only when size exceeds maxSize, so a list of 1000
			// entries grows to 1001, and from then on each add removes one first.
			if (entries.size() > maxSize) {
				entries.remove(0);
			}

			// Expiry is absolute: with the default 3600 seconds it is now plus 3,600,000 ms.
			BeaconCacheEntry entry = new BeaconCacheEntry(beacon, null, System.currentTimeMillis() + (timeToLive * 1000));
			entries.add(entry);

			File file = this.getCacheFile();
			if (file != null) {
				try {
					// The whole list is written over the file on each new entry.
					org.apache.commons.lang3.SerializationUtils.serialize(entries, new FileOutputStream(file));
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				}
			}
		}
	}

	public void addValidBeaconIntoCache(Beacon beacon) {
		this.addValidBeaconIntoCache(beacon, 60 * 60);
	}

	/**
	 * Stores the decoded wrapper with its raw beacon, so a later scan with the same identifiers
	 * can reuse it.
	 */
	public void addValidBeaconIntoCache(Beacon beacon,int timeToLive) {
		if (beacon == null) {
			return;
		}

		org.altbeacon.beacon.Beacon rawBeacon = beacon.getInternalBeacon();
		boolean exists = false;
		for (BeaconCacheEntry entry : entries) {
			if (rawBeacon.getId1().compareTo(entry.getBeacon().getId1()) == 0
					&& rawBeacon.getId2().compareTo(entry.getBeacon().getId2()) == 0
					&& rawBeacon.getId3().compareTo(entry.getBeacon().getId3()) == 0) {
				exists = true;
				break;
			}
		}
		if (exists == false) {
			if (entries.size() > maxSize) {
				entries.remove(0);
			}

			BeaconCacheEntry entry = new BeaconCacheEntry(rawBeacon, beacon, System.currentTimeMillis() + (timeToLive * 1000));
			entries.add(entry);

			File file = this.getCacheFile();
			if (file != null) {
				try {
					org.apache.commons.lang3.SerializationUtils.serialize(entries, new FileOutputStream(file));
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				}
			}
		}
	}

	public Collection<org.altbeacon.beacon.Beacon> filterBeaconsForServerDecode(
			Collection<org.altbeacon.beacon.Beacon> beacons, Collection<Beacon> decodedBeacons,
			Collection<org.altbeacon.beacon.Beacon> beaconsToServerDecode) {
		// iterate over a copy of the entries; expired entries are removed from both
		List<BeaconCacheEntry> filterBeaconsTemp = new ArrayList<BeaconCacheEntry>(entries);

		List<org.altbeacon.beacon.Beacon> result = new ArrayList<org.altbeacon.beacon.Beacon>();
		// A match removes that entry from the working copy, so a second beacon with the same
		// identifiers in the same scan falls through to the result.
		for (org.altbeacon.beacon.Beacon beacon : beacons) {
			//do not collect invalid zero rssi beacons
			if (beacon.getRssi() == 0) {
				Logger.d(String.format("Bypass invalid beacon(UUID:%s, major:%d, minor:%d)", beacon.getId1().toUuid().toString(), beacon.getId2().toInt(), beacon.getId3().toInt()));
				continue;
			}
			
			boolean skip = false;
			for (int i=0; i<filterBeaconsTemp.size(); i++) 
			{
				BeaconCacheEntry entry = filterBeaconsTemp.get(i);
				if (entry != null) {
					if (entry.isExpired() == true) {
						//remove expired entry
						filterBeaconsTemp.remove(i);
						// Expired entries leave the list in memory only; the file changes on the
						// next add.
						entries.remove(entry);
						// Stepping back rechecks the entry that shifted into index i.
						i--;
					}
					else if (beacon.getId1().compareTo(entry.getBeacon().getId1()) == 0
							&& beacon.getId2().compareTo(entry.getBeacon().getId2()) == 0
							&& beacon.getId3().compareTo(entry.getBeacon().getId3()) == 0) {

						if (entry.getDecodedBeacon() != null) {
							// use cached item
							Beacon beaconToDecode = entry.getDecodedBeacon();
							// The cached wrapper now holds the fresh scan, so its rssi and
							// distance are current; the same object stays in the cache entry.
							beaconToDecode.setInternalBeacon(beacon);
							decodedBeacons.add(beaconToDecode);
							filterBeaconsTemp.remove(i);
							Log.d(BeaconCache.class.getName(), "Use cached beacon(UUID:"+beacon.getId1().toString()+", major:"+beacon.getId2().toInt() +", minor:" +beacon.getId3().toInt()+", UID:"+beaconToDecode.getUID()+")");
						}
						else {
							// use cached item with removing from the temp
							beaconsToServerDecode.add(entry.getBeacon());
							filterBeaconsTemp.remove(i);
						}
						// A matched beacon is kept out of the result; beaconsToServerDecode
						// receives the cached raw beacon, not the new scan.
						skip = true;
						break;
					}
				}
			}
			if (skip == false) {
				result.add(beacon);
			}
		}
		// Holds only nonzero-rssi beacons with no unexpired cache entry.
		return result;
	}
}

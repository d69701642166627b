/*
 * Ranges beacons for a caller-given set of first identifiers through the AltBeacon library,
 * decodes what it finds and passes the results to registered notifiers. startUpdate registers a
 * Bluetooth state receiver, starts one ranging region per identifier and binds the beacon service.
 * When the service connects, this object is added as range notifier, and ranging is retried if no
 * region started. Ranged beacons are kept only if their first identifier is monitored, then
 * decoded by a per-UUID, default or fallback decoder. stopUpdate undoes ranging, binding and the
 * receiver. The flags updating and bound are shared by the receiver, the service callback and the
 * public calls.
 */
package com.zenmeria.starbeacon.beaconsdk;

import android.annotation.SuppressLint;
import android.app.Application;
import android.app.Notification;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.RemoteException;
import android.util.Log;

import com.zenmeria.starbeacon.analyticssdk.AnalyticsManager;
import com.zenmeria.starbeacon.analyticssdk.internal.ActivityLifecycleHandler;
import com.zenmeria.starbeacon.beaconsdk.decoder.BeaconDecodeResultListener;
import com.zenmeria.starbeacon.beaconsdk.decoder.BeaconDecoder;
import com.zenmeria.starbeacon.beaconsdk.decoder.BeaconDefaultDecoder;
import com.zenmeria.starbeacon.common.Base;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

import org.altbeacon.beacon.BeaconConsumer;
import org.altbeacon.beacon.BeaconParser;
import org.altbeacon.beacon.BleNotAvailableException;
import org.altbeacon.beacon.Identifier;
import org.altbeacon.beacon.RangeNotifier;
import org.altbeacon.beacon.Region;
import org.altbeacon.beacon.service.RangedBeacon;
import org.altbeacon.beacon.service.RunningAverageRssiFilter;
import org.altbeacon.beacon.startup.BootstrapNotifier;
import org.altbeacon.beacon.startup.RegionBootstrap;
import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.collections4.Predicate;

@SuppressLint({"DefaultLocale", "NewApi"})
public class BeaconManager extends Base
implements ActivityLifecycleHandler.LifecycleListener,
RangeNotifier, BootstrapNotifier
{
	protected static final String TAG = BeaconManager.class.getCanonicalName();
	
	private Context context;
	private org.altbeacon.beacon.BeaconManager altbeaconManager;
	// True from bindBeaconService until unbindBeaconService; it stops a double bind or unbind, and
	// ranging callbacks are dropped while it is false.
	private boolean bound = false;
	// Decodes the whole filtered list only when no UUID-specific decoder and no default decoder is
	// set.
	private BeaconDefaultDecoder fallbackDecoder;
	private BeaconConsumer beaconConsumer;

	// The notifier passed to startUpdate; it is also in notifiers, and it alone receives the
	// timeout error and the connect-time ranging error.
	private BeaconManagerNotifier notifier;
	private List<BeaconManagerNotifier> notifiers = new ArrayList<>();
	private List<RegionBootstrap> regionBootstraps = new ArrayList<>();
	// Milliseconds after a fresh bind before BLE_NOT_FOUND is sent to the startUpdate notifier.
	private long timeout = 5000L;
	private Timer timeoutTimer;
	private boolean minorSecurityEnabled = false;
	private boolean logEnabled = false;
	private IntentFilter bluetoothIntentFilter;
	private BackgroundPowerSaver powerSaver;
	private int retryCount = -1;
	// Ranging results are kept only when their first identifier is in here; startUpdate replaces
	// it with the caller's collection by reference.
	private Collection<Identifier> monitoredIdentifiers = new ArrayList<>();
	private boolean blePowerSaveMode = false;
	private BeaconDecoder defaultDecoder = null;
	private boolean rangingActive = false;
	// Keyed by the first identifier of the ranged region as a UUID.
	private Map<UUID, BeaconDecoder> decoderMap = new HashMap<>();
	// Set only when startUpdate finds Bluetooth on; cleared by stopUpdate or by a BLE-missing
	// failure in startUpdate.
	private boolean updating = false;
	// Regions started by this object; stopUpdate stops each, and an empty list lets the
	// service-connect callback start ranging again.
	private List<Region> rangedRegions = new ArrayList<>();
	
	// Static, so the launch event and lifecycle registration happen once per process, however many
	// managers are built.
	private static boolean launchLogged=false;
	private static ActivityLifecycleHandler lifecycleHandler;
	
	public BeaconManager(Context c) {
		super(c);
		context = c;
		fallbackDecoder = new BeaconDefaultDecoder(c);
		powerSaver = new BackgroundPowerSaver(context);
		// A static setting, so it applies to every AltBeacon manager in the process and smooths
		// RSSI with a running average.
		org.altbeacon.beacon.BeaconManager.setRssiFilterImplClass(RunningAverageRssiFilter.class);
		// RSSI samples older than 3 seconds drop out of that running average.
		RangedBeacon.setSampleExpirationMilliseconds(3000L);
		altbeaconManager = org.altbeacon.beacon.BeaconManager.getInstanceForApplication(context);
		org.altbeacon.beacon.BeaconManager.setDebug(false);
		// Foreground scans last 1 second with no pause between them until setBlePowerSaveMode
		// changes this.
		altbeaconManager.setForegroundScanPeriod(1000L);
		altbeaconManager.setForegroundBetweenScanPeriod(0L);
		// Sets the background periods at once; see setEnablePowerSaving for the values per
		// platform level.
		setEnablePowerSaving(true);
		// Layout reads a 16-byte first identifier at bytes 4-19, two 2-byte identifiers at 20-21
		// and 22-23 and power at byte 24, matching only frames whose bytes 2-3 hold 0215.
		altbeaconManager.getBeaconParsers().add(new BeaconParser().
				setBeaconLayout("m:2-3=0215,i:4-19,i:20-21,i:22-23,p:24-24"));
		beaconConsumer = new BeaconServiceConnector();
		bluetoothIntentFilter = new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED);
		
		//Analytics tracking for lib launch
		if(!launchLogged){
			launchLogged=true;
			Map<String,Object> launchMap = new HashMap<String,Object>();
			launchMap.put("module", "SBNBeaconSDK");
			launchMap.put("module_version", "1.1.42");
			AnalyticsManager.logEvent("ALL_Launch",launchMap);
			
			// The handler is given the first instance built, so the application resume events go
			// to that manager.
			lifecycleHandler=new ActivityLifecycleHandler(this);
			((Application)context.getApplicationContext()).registerActivityLifecycleCallbacks(lifecycleHandler);
		}		
	}
	
	// Duplicates are kept, so a notifier added twice receives each event twice.
	public void addNotifier(BeaconManagerNotifier notifier) {
		notifiers.add(notifier);
	}
	
	// The BLE feature check comes before the bound check, so the exception is thrown even when
	// already bound; each fresh bind restarts the timeout timer.
	private void bindBeaconService() {
		if (!isBleSupported()) {
			throw new BleNotAvailableException("");
		}
		
		if (!bound) {
			bound = true;
			altbeaconManager.bind(beaconConsumer);
			startTimeoutTimer();
		}
	}
	
	@Override
	public void didDetermineStateForRegion(int state, Region region) {

	}

	@Override
	public void didEnterRegion(Region region) {
		Log.d(BeaconManager.TAG, "didEnterRegion: " + region.getId1().toString());
	}

	@Override
	public void didExitRegion(Region region) {
		Log.d(BeaconManager.TAG, "didExitRegion: " + region.getId1().toString());
	}
	
	@Override
	public void didRangeBeaconsInRegion(Collection<org.altbeacon.beacon.Beacon> beaconList,
                                        Region region)
	{
		// Skips empty results, results after unbind and callbacks with no region.
		if (beaconList.size() > 0 && bound && region != null) {
			List<org.altbeacon.beacon.Beacon> list = new ArrayList<>(beaconList);

            // Removes every beacon whose first identifier is not in monitoredIdentifiers.
            CollectionUtils.filter(list,
                                   new Predicate<org.altbeacon.beacon.Beacon>()
            {
                public boolean isMonitoredBeacon(org.altbeacon.beacon.Beacon beacon) {
                    return monitoredIdentifiers.contains(beacon.getId1());
                }

                @Override
                public boolean evaluate(org.altbeacon.beacon.Beacon beacon) {
                    return isMonitoredBeacon(beacon);
                }
			});

			List<org.altbeacon.beacon.Beacon> beacons = new ArrayList<>(list);
			// The region was built from the monitored identifier, so its first identifier selects
			// the UUID-specific decoder.
			BeaconDecoder decoder = getBeaconDecoder(region.getId1().toUuid());
			
			if (decoder == null) {
				decoder = defaultDecoder;
			}

			if (decoder != null) {
				List<org.altbeacon.beacon.Beacon> beaconsToDecode = new ArrayList<>();
				
				// Moves valid beacons out of the list; after a removal i is stepped back so the
				// next element, now shifted into slot i, is checked. With [A, B] and A valid, A is
				// removed, i returns to 0 and B is tested next.
				for (int i = 0; i < beacons.size(); i ++) {
					if (decoder.isVaildBeacon(beacons.get(i))) {
						beaconsToDecode.add(beacons.get(i));
						beacons.remove(i);
						i = i - 1;
					}
				}
				
				// Only the valid beacons are decoded; the rest and any failures are not reported.
				decoder.decodeBeacons(beaconsToDecode, new BeaconDecodeResultListener() {
					@Override
					public void onSuccess(Collection<Beacon> mbeaconList,
							Collection<org.altbeacon.beacon.Beacon> leftBeaconList)
					{
						notifyBeaconsRanged(mbeaconList);
					}

					@Override
					public void onFailure(Collection<org.altbeacon.beacon.Beacon> failedBeaconList) {}
				});
			} else {
				// Without any configured decoder, every filtered beacon goes to the fallback
				// decoder.
				fallbackDecoder.decodeBeacons(list, new BeaconDecodeResultListener() {
					@Override
					public void onSuccess(Collection<Beacon> mbeaconList,
							Collection<org.altbeacon.beacon.Beacon> leftBeaconList) {
						notifyBeaconsRanged(mbeaconList);
					}

					@Override
					public void onFailure(Collection<org.altbeacon.beacon.Beacon> failedBeaconList) {}
				});
			}
		}
	}
	
	private boolean isBleSupported() {
		return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE);
	}

	private boolean isBluetoothEnabled() {
		BluetoothAdapter mBluetoothAdapter;
		
		// From API 18 the adapter comes from BluetoothManager; older levels use the default
		// adapter.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR1) {
			BluetoothManager bluetoothManager = (BluetoothManager) context.
					getSystemService(Context.BLUETOOTH_SERVICE);
			
			mBluetoothAdapter = bluetoothManager.getAdapter();
		} else {
			mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		}
		
		// A radio that is still turning on counts as enabled.
		return mBluetoothAdapter != null && (mBluetoothAdapter.getState() == BluetoothAdapter.STATE_ON ||
				mBluetoothAdapter.getState() == BluetoothAdapter.STATE_TURNING_ON);
	}
	
	// Sends to every notifier in the list, including the one given to startUpdate.
	private void notifyError(BeaconManagerError error) {
		for (BeaconManagerNotifier notifier : notifiers) {
			notifier.didError(error);
		}
	}

	private void notifyBeaconsRanged(Collection<Beacon> beaconList) {
		for (BeaconManagerNotifier notifier : notifiers) {
			notifier.didRangeBeacons(beaconList);
		}
	}

	private void notifyBluetoothStateChanged(boolean powerOn) {
		for (BeaconManagerNotifier notifier : notifiers) {
			notifier.didChangeBluetoothPoweredState(powerOn);
		}
	}

	public void disableForegroundServiceScanning() {
		altbeaconManager.disableForegroundServiceScanning();
	}

	public void enableForegroundServiceScanning(Notification notification, int notificationId) {
		altbeaconManager.enableForegroundServiceScanning(notification, notificationId);
	}

	public org.altbeacon.beacon.BeaconManager getAltbeaconManager() {
		return altbeaconManager;
	}

	@Override
	public Context getApplicationContext() {
		return context.getApplicationContext();
	}

	public BeaconDecoder getBeaconDecoder() {
		return defaultDecoder;
	}

	// Returns null when no decoder is registered for the UUID, letting the caller fall back.
	public BeaconDecoder getBeaconDecoder(UUID uuid) {
		if (decoderMap.containsKey(uuid)) {
			return decoderMap.get(uuid);
		} else {
			return null;
		}
	}

	public BeaconManagerNotifier getNotifier() {
		return notifier;
	}

	// Returns the live list, so changes to it change who is notified.
	public List<BeaconManagerNotifier> getNotifiers() {
		return notifiers;
	}

	public long getTimeout() {
		return timeout;
	}

	public boolean isBlePowerSaveMode() {
		return blePowerSaveMode;
	}

	public boolean isEnableLog() {
		return logEnabled;
	}

	public boolean isEnableMinorSecurity() {
		return minorSecurityEnabled;
	}

	public boolean isEnablePowerSaving() {
		return powerSaver.isEnable();
	}

	@Override
	public void onApplicationPaused() {

	}

	@Override
	public void onApplicationResumed() {
		// Logs the Bluetooth state on each resume as "1" or "0".
		AnalyticsManager.logEvent("BEACON_MANAGER_Bluetooth_Status", new HashMap<String, Object>() {
			{
				put("bluetooth_is_on", isBluetoothEnabled() ? "1" : "0");
			}
		});
	}

	@Override
	public void onApplicationStarted() {

	}

	@Override
	public void onApplicationStopped() {

	}

	public void removeAllBeaconDecoders() {
		decoderMap.clear();
	}

	public void removeBeaconDecoder(UUID uuid) {
		if (decoderMap.containsKey(uuid)) {
			decoderMap.remove(uuid);
		}
	}

	public void removeNotifier(BeaconManagerNotifier notifier) {
		notifiers.remove(notifier);
	}

	public void setBeaconDecoder(BeaconDecoder decoder) {
		defaultDecoder = decoder;
	}

	// Replaces any decoder already registered for the same UUID.
	public void setBeaconDecoder(BeaconDecoder decoder, UUID uuid) {
		decoderMap.put(uuid, decoder);
	}

	// On, scans last 10 seconds with 5-minute pauses; off, they last 1.1 seconds with no pause.
	public void setBlePowerSaveMode(boolean enable) {
		blePowerSaveMode = enable;

		if (blePowerSaveMode) {
			altbeaconManager.setForegroundScanPeriod(10000L);
			altbeaconManager.setForegroundBetweenScanPeriod(300000L);
		} else {
			altbeaconManager.setForegroundScanPeriod(1100L);
			altbeaconManager.setForegroundBetweenScanPeriod(0L);
		}
	}

	public void setEnableLog(boolean enable) {
		logEnabled = enable;
	}

	public void setEnableMinorSecurity(boolean enable) {
		minorSecurityEnabled = enable;
	}

	// With power saving on before API 26, background scans last 10 seconds with 20-second pauses;
	// otherwise, and on API 26 and later even when on, 1-second scans with no pause.
	public void setEnablePowerSaving(boolean enable) {
		powerSaver.setEnable(enable);
		
		if (enable && Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
			altbeaconManager.setBackgroundScanPeriod(10000L);
			altbeaconManager.setBackgroundBetweenScanPeriod(20000L);
		} else {
			altbeaconManager.setBackgroundScanPeriod(1000L);
			altbeaconManager.setBackgroundBetweenScanPeriod(0L);
		}
	}

	public void setEnableScheduledScanJobs(boolean enable) {
		altbeaconManager.setEnableScheduledScanJobs(enable);
	}

	public void setTimeout(long timeout) {
		this.timeout = timeout;
	}

	public boolean startUpdate(Collection<Identifier> monitoringUUIDList) {
		return startUpdate(monitoringUUIDList, null);
	}

	// Returns true immediately if already updating, and the new list and notifier are then
	// ignored. Returns false when Bluetooth is off or BLE is missing, and the error is also sent
	// to every listener; the Bluetooth receiver is then unregistered again.
	public boolean startUpdate(Collection<Identifier> monitoringUUIDList, BeaconManagerNotifier notifier) {
		if (updating) return true;
		
		try {
			// The previous notifier is replaced even when the new one is null.
			this.notifier = notifier;
			
			if (notifier != null) {
				notifiers.add(notifier);
			}
			
			// A null or empty collection starts no ranging, but the service is still bound below.
			monitoredIdentifiers = monitoringUUIDList;
			Log.d(TAG, "this:" + this + "monitoringUUIDList:" + monitoredIdentifiers);
			
			if (context != null) {
				// While updating, the receiver unbinds on STATE_OFF and binds again on STATE_ON.
				context.registerReceiver(bluetoothStateReceiver, bluetoothIntentFilter);
			}
			
			if (isBluetoothEnabled()) {
				updating = true;
				
				if (monitoredIdentifiers != null && monitoredIdentifiers.size() > 0) {
					boolean success = true;
					
					for (Identifier identifier : monitoredIdentifiers) {
						try {
							// The identifier string names the region; the null second and third
							// identifiers match any value.
							Region region = new Region(
									identifier.toString(),
									identifier,
									null,
									null);
							
							altbeaconManager.startRangingBeaconsInRegion(region);
							rangedRegions.add(region);
						} catch (RemoteException e) {
							success = false;
						}
					}
					
					if (!success) {
						// Sent to every listener, as the other start errors are.
						notifyError(BeaconManagerError.RANGING_NOT_START);
					}
				}
				
				// Can throw BleNotAvailableException, handled below by clearing updating and
				// unregistering the receiver.
				bindBeaconService();
				return true;
			}
			
			context.unregisterReceiver(bluetoothStateReceiver);
			notifyError(BeaconManagerError.BLUETOOTH_POWER_OFF);
		} catch (BleNotAvailableException e) {
			updating = false;
			context.unregisterReceiver(bluetoothStateReceiver);
			unbindBeaconService();
			notifyError(BeaconManagerError.BLE_NOT_SUPPORTED);
		}
		
		return false;
	}
	
	// Fires once, timeout milliseconds later, on the Timer's own thread; only unbindBeaconService
	// or the next bind cancels it.
	private void startTimeoutTimer() {
		cancelTimeoutTimer();
		timeoutTimer = new Timer();
		timeoutTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				if (notifier != null) {
					notifier.didError(BeaconManagerError.BLE_NOT_FOUND);
				}
			}
		}, timeout);
	}
	
	// Nulling the field lets later calls skip the cancel.
	private void cancelTimeoutTimer() {
		if (timeoutTimer != null) {
			timeoutTimer.cancel();
			timeoutTimer.purge();
			timeoutTimer = null;
		}
	}
	
	// Does nothing unless updating. The receiver is unregistered even after a Bluetooth-off
	// unbind.
	public void stopUpdate() {
		if (updating) {
			if (notifier != null) {
				// Only the startUpdate notifier is removed; those added with addNotifier stay
				// registered.
				notifiers.remove(notifier);
				notifier = null;
			}
			
			// After a Bluetooth-off unbind, bound is false, so ranging is not stopped here and
			// rangedRegions keeps its entries.
			if (bound) {
				for (RegionBootstrap bootstrap : regionBootstraps) {
					bootstrap.disable();
				}
				
				for (Region region : rangedRegions) {
					try {
						altbeaconManager.stopRangingBeaconsInRegion(region);
					} catch (RemoteException e) {}
				}
				
				rangedRegions.clear();
				regionBootstraps.clear();
				unbindBeaconService();
			}
			context.unregisterReceiver(bluetoothStateReceiver);
			
			updating = false;
		}
	}

	// Clears bound before unbinding, so repeat calls do nothing, and cancels the pending timeout.
	private void unbindBeaconService() {
		if (bound) {
			bound = false;
			altbeaconManager.unbind(beaconConsumer);
			cancelTimeoutTimer();
		}
	}
	
	// Registered only while startUpdate is in progress or updating is true.
	private BroadcastReceiver bluetoothStateReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// With no notifiers, Bluetooth changes neither unbind nor rebind the service.
			if (notifiers.size() == 0) return;
			
			if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(intent.getAction())) {
				// Listeners hear the error and the power change before the service is unbound.
				if (intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, -1) == BluetoothAdapter.STATE_OFF) {
					notifyError(BeaconManagerError.BLUETOOTH_POWER_OFF);
					notifyBluetoothStateChanged(false);

					AnalyticsManager.logEvent("BEACON_MANAGER_Bluetooth_Status", new HashMap<String, Object>() {
						{
							put("bluetooth_is_on", "0");
						}
					});

					unbindBeaconService();
				} else if (intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, -1) == BluetoothAdapter.STATE_ON) {
					// Rebinding restarts the timeout timer; a device without BLE is ignored here.
					try {
						bindBeaconService();
						notifyBluetoothStateChanged(true);

						AnalyticsManager.logEvent("BEACON_MANAGER_Bluetooth_Status", new HashMap<String, Object>() {
							{
								put("bluetooth_is_on", "1");
							}
						});
					} catch (BleNotAvailableException e) {}
				}
			}
		}
	};
	
	//===========Start Private class==========//
	
	private class BeaconServiceConnector implements BeaconConsumer {
		/**
		 * Binds through the application context so the binding does not depend on any activity.
		 */
		@Override
		public boolean bindService(Intent intent, ServiceConnection conn, int flags) {
			return context.getApplicationContext().bindService(intent, conn, flags);
		}

		@Override
		public Context getApplicationContext() {
			return context.getApplicationContext();
		}

		@Override
		public void onBeaconServiceConnect() {
			Log.d("AppStarter", "Activating background region monitoring");
			// The work runs on a new thread rather than the callback's thread.
			new Thread(new Runnable() {
				@Override
				public void run() {
					// Removing before adding keeps a single registration after repeated binds.
					altbeaconManager.removeRangeNotifier(BeaconManager.this);
					altbeaconManager.addRangeNotifier(BeaconManager.this);

					// Ranging starts here only while updating and when no region was started, as
					// after a failed start.
					if (updating && rangedRegions.size() == 0 &&
						monitoredIdentifiers != null && monitoredIdentifiers.size() > 0)
					{
						boolean success = true;
						
						for (Identifier identifier : monitoredIdentifiers) {
							try {
								Region region = new Region(
										identifier.toString(),
										identifier,
										null,
										null);
								
								altbeaconManager.startRangingBeaconsInRegion(region);
								rangedRegions.add(region);
							} catch (RemoteException e) {
								success = false;
							}
						}
						
						if (!success) {
							// Unlike startUpdate, this error goes only to the startUpdate
							// notifier.
							notifier.didError(BeaconManagerError.RANGING_NOT_START);
						}
					}
				}
			}).start();
		}

		@Override
		public void unbindService(ServiceConnection conn) {
			context.getApplicationContext().unbindService(conn);
		}
	}
}

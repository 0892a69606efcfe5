/*
 * Gathers static device, app and location helpers that keep no state of their own.
 * applyConfiguration copies the start-up configuration into the MagnetSettings and AdResources
 * singletons that other classes read later. LocationSaver turns a location fix into rounded
 * coordinates and reverse-geocoded address parts through the helpers here and writes them to
 * shared preferences. Many helpers catch their own exceptions and return null, false or 0, so
 * callers must handle those values.
 */
package com.dordetro.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

final class DeviceUtils {

	//get the first Address found for a Location
	static Address getAddressFromLocation(Context context, Location location) {
		// Requests at most one geocoder result; an IOException is only printed, so it, like an
		// empty list, yields null.
		List<Address> addressList = null;
		Geocoder geocoder;
		try {
			geocoder = new Geocoder(context, Locale.US);
			addressList = geocoder.getFromLocation(location.getLatitude(), location.getLongitude(), 1);
		} 
		catch (IOException e1) {
			e1.printStackTrace();
		}

		if (addressList != null && addressList.size() > 0) {
			return addressList.get(0);
		}

		return null;
	}

	/**
	 * Skips the maker when the model already starts with it: maker "acme" and model "X1" give
	 * "Acme X1", and model "acme X1" also gives "Acme X1".
	 */
	static String getDeviceName() {
		String manufacturer = Build.MANUFACTURER;
		String model = Build.MODEL;
		if (model.startsWith(manufacturer)) {
			return capitalize(model);
		} else {
			return capitalize(manufacturer) + " " + model;
		}
	}
    
    static String getAddressLines(Address locationAddress) {
        if (	locationAddress != null) {
            try {
                // A missing address line is concatenated as the text "null"; any exception is
                // logged and the method returns null.
                return (locationAddress.getAddressLine(0) + " - " + locationAddress.getAddressLine(1) + " - " + locationAddress.getAddressLine(2));
            } catch (Exception ex) {
            	ErrorLogger.logInfo("Magnet SDK", "getAddressLine");
            	ErrorLogger.logException(ex);
            }
        }

        return null;
    }

    private static String capitalize(String s) {
		// Null or empty input gives ""; only the first character changes case.
		if (s == null || s.length() == 0) {
			return "";
		}
		char first = s.charAt(0);
		if (Character.isUpperCase(first)) {
			return s;
		} else {
			return Character.toUpperCase(first) + s.substring(1);
		}
	} 
	
	//add new task flag if not spawning from an activity
	static void addNewTaskFlag(Context context, Intent intent) {
		// Starting an activity from a non-activity context requires FLAG_ACTIVITY_NEW_TASK, since
		// there is no current task to join.
		if (!(context instanceof Activity)) {
	     	intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	     }
	}
	
	//store certain resources from the initial configuration
	static void applyConfiguration(DeviceConfiguration cf)
    {
    	// A null configuration only logs, leaving earlier settings and resource URLs as they were.
    	if (cf != null) {
    		
    		//store the settings to the MagnetSettings class
    		MagnetSettings.INSTANCE.loggingEnabled = cf.Logging;
    		MagnetSettings.INSTANCE.bannerClickConfirmation = cf.BannerClickConfirmation;
    		MagnetSettings.INSTANCE.location = cf.Location;
    		MagnetSettings.INSTANCE.syncApps = cf.SyncApps;
    		MagnetSettings.INSTANCE.syncAppsUrl = cf.SyncAppsUrl;
    		
    		//store the configuration resources
    		AdResources.logoUrl = cf.FilePaths.get("MAGNET_LOGO_PATH");
    		AdResources.showAdUrl = cf.FilePaths.get("SHOW_AD_IMAGE_PATH");
    		AdResources.closeUrl = cf.FilePaths.get("CLOSE_BUTTON_PATH");
    		AdResources.soundOnUrl = cf.FilePaths.get("SOUND_ICON_PATH");
    		AdResources.soundMuteUrl = cf.FilePaths.get("MUTE_ICON_PATH");
    		AdResources.replayUrl = cf.FilePaths.get("REPLAY_BUTTON_PATH");
    		// BannerWebView uses these two overlay URLs when no cached overlay file exists.
    		AdResources.portraitConfirmUrl = cf.FilePaths.get("BANNER_OVERLAY_PORTRAIT");
    		AdResources.landscapeConfirmUrl = cf.FilePaths.get("BANNER_OVERLAY_LANDSCAPE");
    		AdResources.blackColor = cf.InterstitialFSBG;
    		AdResources.shadowColor = cf.InterstitialBG;
    	}
    	else {
    		Log.e("Log", "configuration is empty");
    	}
    }
	
	//clear cache if over 7 MB
	static void clearCacheIfLarge(File directory) {
		long bytes = getFolderSize(directory);
		// The limit is 7 * 1048576 = 7340032 bytes, summed over the whole folder tree; only when
		// it is exceeded are the folder's top-level entries deleted.
		if (bytes > 7 * 1048576) { 
			File[] files = directory.listFiles();
	        for(File file : files)
	        	file.delete();
		}
	}
	
	static void runOnMainThread(Runnable action) {
		// Posts to the main looper's queue, so the action runs later on the UI thread, even when
		// called from it.
		Handler uiHandler = new Handler(Looper.getMainLooper());
        uiHandler.post(action);
	}
	
	static boolean isNetworkAvailable(Context context) {
		ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);      
		NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
		// Connecting also counts, so the link may not yet carry data.
		return activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting();
	}

	static boolean hasPermission(Context context, String permissionName) {
		// Checks the current IPC caller or, outside a binder call, this app itself.
		int res = context.checkCallingOrSelfPermission(permissionName);
		if (res == PackageManager.PERMISSION_GRANTED)
			return true;
		return false;
	}

	static boolean isAppInstalled (String packageName, Context context) {
		PackageManager pm = null;
        boolean isAppInstalled;

		try {
            pm = context.getPackageManager();
            // An unknown package throws NameNotFoundException, which is logged and reported as
            // false.
            isAppInstalled = pm.getPackageInfo(packageName, 0) != null;
		} catch (PackageManager.NameNotFoundException name) {
        	ErrorLogger.logInfo("Magnet SDK", "isAppInstalled Method");
        	ErrorLogger.logException(name);
            isAppInstalled = false;
		}
        return isAppInstalled;
      }

	static int getVersionCode(Context context) {
		int versionCode;

		try {
			versionCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException name) {
        	ErrorLogger.logInfo("Magnet SDK", "getVersion");
        	ErrorLogger.logException(name);
			versionCode = 0;
		}
		return versionCode;
	}
	
	/**
	 * Maps each launchable package, except those starting with com.android or com.google, to its
	 * version code as text; any exception discards partial results and returns null.
	 */
	static Map<String, String> getLaunchableApps(Context context) {

        Map<String, String> packageList;

		try {
    		PackageManager pkManager = context.getPackageManager();
            List<ApplicationInfo> applications = context.getPackageManager().getInstalledApplications(PackageManager.GET_META_DATA);
            packageList = new HashMap<String, String>();
	        for (int i = 0; i < applications.size(); i++) {
	            String packageName = applications.get(i).packageName;
	            if (context.getPackageManager().getLaunchIntentForPackage(packageName) != null && !packageName.startsWith("com.android") && !packageName.startsWith("com.google")) {
	                PackageInfo pkInfo  =  pkManager.getPackageInfo(applications.get(i).packageName, 0);
	                if (pkInfo != null)
	                	packageList.put(applications.get(i).packageName, String.valueOf(pkInfo.versionCode));
	            }
	        }
            return packageList;
        }
        catch (Exception e) {
            return null;
        }
    } 
	
	private static long getFolderSize(File dir) {
		long size = 0;
	    // Sums file lengths recursively; directories themselves add nothing.
	    for (File file : dir.listFiles()) {
	        if (file.isFile()) {
	            size += file.length();
	        }
	        else
	            size += getFolderSize(file);
	    }
	    return size;
	}

	static String getDeviceId() {
		String deviceId;

		// "35" followed by the last digit of seven build-field lengths, e.g. an 8-character board
		// adds "8" and a 12-character brand adds "2".
		String uniqueId = "35" +
				Build.BOARD.length()%10 + Build.BRAND.length()%10 +
				Build.CPU_ABI.length()%10 + Build.DEVICE.length()%10 +
				Build.MANUFACTURER.length()%10 + Build.MODEL.length()%10 +
				Build.PRODUCT.length()%10;

		// Build.SERIAL is read by reflection; if that fails the fixed text "serial" is hashed
		// instead. Each 32-bit hash code becomes one 64-bit half of the UUID, so equal inputs
		// always give the same id.
		try {
			Object serial =
					Build.class.getField("SERIAL").get(null);
			deviceId = new UUID(
					uniqueId.hashCode(),
					serial.toString().hashCode()).toString();
		} catch (Exception e) {
			ErrorLogger.logException(e);
			deviceId =
					new UUID(uniqueId.hashCode(),
							"serial".hashCode()).toString();
		}
		return deviceId;
	}

	static String getCity(Address address) {
		if (address != null) {
			try {
				String city = address.getLocality();
				// Falls back to the sub-admin area when the locality is null.
				return city != null ? city : address.getSubAdminArea();
			}
			catch (Exception e) {
				ErrorLogger.logException(e);
			}
		}
		return null;
	}

    static File getMagnetFolder(Context ctx) {
    	try {
			// Prefers app-specific external storage and otherwise uses /Magnet under the app's
			// internal files directory.
			String magnetPath = ctx.getExternalFilesDir(null) != null ? ctx.getExternalFilesDir(null) + "/Magnet" : ctx.getFilesDir() + "/Magnet";
			File f = new File(magnetPath);
			// When mkdirs fails the path is still returned after logging, so callers cannot assume
			// the folder exists.
			if (f.exists() || f.mkdirs()) {
				return f;
			}

			ErrorLogger.logInfo("Magnet Client Log", "Error in creating folder or directory allready exists");
			return f;
		}
    	catch (Exception e) {
            // Exceptions here, such as from a null context, are rethrown unchecked.
            throw new RuntimeException("getMagnetFolder -> External file directory is null", e);
    	}
    }

	static String getProvince(Address address) {
		if (address != null) {
			try {
				return address.getAdminArea();
			}
			catch (Exception e) {
				ErrorLogger.logException(e);
			}
		}
		return null;
	}

	static String getAppUid(Context context) {
		SharedPreferences appIdPreferences = context.getSharedPreferences("APP_ID_GROUP", Context.MODE_PRIVATE);
		// Returns an empty string when no id has been stored.
		return appIdPreferences.getString("APP_UID_KEY", "");
	}

	static String getCountry(Address address) {

		if (address != null) {
			try {
				return address.getCountryName();
			}
			catch (Exception e) {
				ErrorLogger.logException(e);
			}
		}

		return null;
	}

	/**
	 * Marks each package name stored under TARGETED_APPS "true" or "false" by whether it is among
	 * the launchable apps; returns null when no names are stored or the app scan fails or is
	 * empty.
	 */
	static HashMap<String, String> getTargetedAppsStatus(Context context) {

		//get custom package names
		Set<String> packageNames = null;
		// String sets in shared preferences need Honeycomb or later; older devices read none and
		// get null.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			SharedPreferences targetedAppsPreferences = context.getSharedPreferences("TARGETED_APPS", Context.MODE_PRIVATE);
			packageNames = targetedAppsPreferences.getStringSet("TARGETED_APPS", null);
		}

		//determine if custom package names are installed
		if (packageNames != null && packageNames.size() > 0) {
			Map<String, String> installedPackages = getLaunchableApps(context);
			if (installedPackages != null) {
				Set<String> installed = installedPackages.keySet();
				if (installed != null && installed.size() > 0) {
					HashMap<String, String> targetedAppsStatus = new HashMap<String, String>();
					for (String key : packageNames) {
						if (installed.contains(key)) {
							targetedAppsStatus.put(key, "true");
						} else {
							targetedAppsStatus.put(key, "false");
						}
					}
					return targetedAppsStatus;
				}
			}
		}

		return null;
	}

	//saves location resources
    static final class LocationSaver extends LocationCallback {

		final Context context;

		LocationSaver(Context context) {
			this.context = context;
		}

		@Override
		public final void onLocationFound(Location location) {
        	// A null location writes nothing, keeping the earlier stored fix.
        	if (location != null) {
            	
        		Date date = Calendar.getInstance().getTime();
            	date.setTime(location.getTime());
        		SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.UK);
        		String time = sdf.format(date);
                Address locationAddress = DeviceUtils.getAddressFromLocation(context, location);
                
                //round to 6 digits after the comma
                double scale = Math.pow(10, 6);
                // Rounding example: 52.37021456 * 1000000 = 52370214.56, which rounds to 52370215
                // and divides back to 52.370215.
                String latitude = String.valueOf(Math.round(location.getLatitude() * scale) / scale);
                String longitude = String.valueOf(Math.round(location.getLongitude() * scale) / scale);
                
                SharedPreferences locationSharedPrefs = context.getSharedPreferences("LOCATION_SHARED_PREFS", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = locationSharedPrefs.edit();
                editor.putString("LOCATION_LATITUDE_KEY", latitude);
                editor.putString("LOCATION_LONGITUDE_KEY", longitude);
                editor.putString("LOCATION_ACCURACY_KEY", String.valueOf(location.getAccuracy()));
                editor.putLong("LOCATION_TIME_KEY", location.getTime());
                editor.putString("LOCATION_CITY_KEY", DeviceUtils.getCity(locationAddress));
                editor.putString("LOCATION_PROVINCE_KEY", DeviceUtils.getProvince(locationAddress));
                editor.putString("LOCATION_COUNTRY_KEY", DeviceUtils.getCountry(locationAddress));
                editor.putString("LOCATION_ADDRESS_KEY", DeviceUtils.getAddressLines(locationAddress));
                // Marks the stored fix as new; apply updates memory at once and writes to disk in
                // the background.
                editor.putBoolean("LOCATION_IS_NEW", true);
                editor.apply();

                StringBuilder sbLocationInfo = new StringBuilder();
				sbLocationInfo.append("Location")
						.append("[").append("Network")
						.append(" - lat= ").append(latitude)
						.append("- long = ").append(longitude)
						.append("- acc = ").append(String.valueOf(location.getAccuracy()))
						.append("- address = ").append(DeviceUtils.getAddressLines(locationAddress))
						.append("- time = ").append(time)
						.append("]");
            }
		}
    }
}

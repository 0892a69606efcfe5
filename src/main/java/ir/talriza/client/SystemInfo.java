/*
 * Static lookups of device, build, display, network and package facts keyed by name strings, plus
 * manifest metadata reading and a salted MD5 helper. init must run before any context-based
 * lookup, since appContext and the package name used for one version query are set only there.
 * getDeviceProperty is the main entry: it switches on the key, calls the platform API directly,
 * and returns null for unknown keys. Network class, connectivity and provider flags are encoded as
 * short strings such as "3G" or "1"/"0".
 */
package ir.talriza.client;

import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;
import java.util.Random;

final class SystemInfo {
    // MARK -- fields
    private static Context appContext;
    /**
     * Package whose version code BAZAAR_VERSION reports; init reads it from SharedPrefs with a
     * built-in default.
     */
    private static String bazaarPackageName;


    /**
     * Reads the version code of an installed package.
     *
     * @param context
     * @param packageName
     * @return the version code, or null if it could not be read
     */
    static Integer getPackageVersionCode(Context context, String packageName) {
        // Null is returned when the package manager is missing, the package is not installed, or
        // no PackageInfo comes back; otherwise the boxed versionCode.
        Integer versionCode = null;
        PackageManager manager = context.getPackageManager();
        if (manager == null) {
            AdadLog.error("mContext.getPackageManager() is null!");
        } else {
            PackageInfo packageInfo;
            try {
                packageInfo = manager.getPackageInfo(packageName, 0);
                if (packageInfo == null)
                    return versionCode;

                versionCode = packageInfo.versionCode;

            } catch (PackageManager.NameNotFoundException e) {
                return versionCode;
            }
        }
        return versionCode;
    }

    /**
     * Device properties
     */
    public static String getDeviceProperty(String property) {
        // A null key throws NullPointerException, since switching on a String calls hashCode; an
        // unmatched key falls to the final return null.
        switch (property) {
            case "BOARD":
                return Build.BOARD;
            case "BOOTLDR":
                return Build.BOOTLOADER;
            case "BRAND":
                return Build.BRAND;
            case "CPU_ABI":
                return Build.CPU_ABI;
            case "CPU_ABI2":
                return Build.CPU_ABI2;
            case "DEVICE":
                return Build.DEVICE;
            case "DISPLAY":
                return Build.DISPLAY;
            case "FINGERPRINT":
                return Build.FINGERPRINT;
            case "HARDWARE":
                return Build.HARDWARE;
            case "HOST":
                return Build.HOST;
            case "ID":
                return Build.ID;
            case "MANUFACTURER":
                return Build.MANUFACTURER;
            case "MODEL":
                return Build.MODEL;
            case "PRODUCT":
                return Build.PRODUCT;
            case "RADIO":
                // Before Ice Cream Sandwich the static RADIO field is used; later levels read the
                // value through getRadioVersion.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                    return Build.RADIO;
                } else {
                    return Build.getRadioVersion();
                }
            case "SERIAL":
                return Build.SERIAL;
            case "SUPPORTED_32_BIT_ABIS":
                // ABI lists exist from Lollipop on and are joined with a pipe, e.g.
                // "arm64-v8a|armeabi-v7a"; older levels give an empty string.
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                    return TextUtils.join("|", Build.SUPPORTED_32_BIT_ABIS);
                else
                    return "";
            case "SUPPORTED_64_BIT_ABIS":
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                    return TextUtils.join("|", Build.SUPPORTED_64_BIT_ABIS);
                else
                    return "";
            case "SUPPORTED_ABIS":
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                    return TextUtils.join("|", Build.SUPPORTED_ABIS);
                else
                    return "";
            case "TAGS":
                return Build.TAGS;
            case "TIME":
                // Double.toString on epoch milliseconds yields scientific notation, e.g. 1.7E12
                // rather than 1700000000000.
                return Double.toString(System.currentTimeMillis());
            case "TIME_ENGINEER_BUILD":
                return String.valueOf(Build.TIME);
            case "TYPE":
                return Build.TYPE;
            case "USER":
                return Build.USER;
            case "ANDROID_ID":
                // This and the other context-based cases below dereference appContext, which is
                // null until init runs.
                return Settings.Secure.getString(appContext.getContentResolver(), Settings.Secure.ANDROID_ID);
            case "ANDROID":
                // The numeric API level as decimal text.
                return String.valueOf(Build.VERSION.SDK_INT);
            case "DEVICE_ID":
                // DEVICE_ID and the two NETWORK_OPERATOR keys return the manager's value as is,
                // possibly null, whereas the TELEPHONY_ cases pass it through String.valueOf,
                // which turns null into the text "null".
                final TelephonyManager tm = (TelephonyManager) appContext.getSystemService(Context.TELEPHONY_SERVICE);
                return tm.getDeviceId();
            case "PACKAGE_NAME":
                return appContext.getPackageName();
            case "NETWORK_OPERATOR":
                final TelephonyManager tm2 = (TelephonyManager) appContext.getSystemService(Context.TELEPHONY_SERVICE);
                return tm2.getNetworkOperator();
            case "NETWORK_OPERATOR_NAME":
                final TelephonyManager tm3 = (TelephonyManager) appContext.getSystemService(Context.TELEPHONY_SERVICE);
                return tm3.getNetworkOperatorName();
            case "DATA_CONNECTIVITY":
                final TelephonyManager tm4 = (TelephonyManager) appContext.getSystemService(Context.TELEPHONY_SERVICE);
                // Only DATA_CONNECTED counts as "1"; connecting, suspended and disconnected states
                // all give "0".
                return ((tm4.getDataState() == TelephonyManager.DATA_CONNECTED) ? "1" : "0");
            case "LANGUAGE":
                // Follows the current default Locale, so the value can change while the process
                // runs.
                return Locale.getDefault().getLanguage();
            case "ADAD_VERSION":
                return "3.1";
            case "BAZAAR_VERSION":
                // An empty string means the package is not installed or its info could not be
                // read.
                Integer ver = getPackageVersionCode(appContext, bazaarPackageName);
                return (ver == null) ? "" : String.valueOf(ver);
            case "VERSION_CODE":
                try {
                    // When the app's own package cannot be found the trace is printed and break
                    // leads to the shared return null.
                    return String.valueOf(appContext.getPackageManager().getPackageInfo(appContext.getPackageName(), 0).versionCode);
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
                break;
            case "LIBRARY_NAME":
                return "Android";
            case "DISPLAY_DENSITY":
                // Display values come from the app resources' DisplayMetrics, so they follow the
                // current configuration; heightPixels and widthPixels swap with orientation.
                return String.valueOf(appContext.getResources().getDisplayMetrics().density);
            case "DISPLAY_DENSITY_DPI":
                return String.valueOf(appContext.getResources().getDisplayMetrics().densityDpi);
            case "DISPLAY_HEIGHT_PIXELS":
                return String.valueOf(appContext.getResources().getDisplayMetrics().heightPixels);
            case "DISPLAY_SCALED_DENSITY":
                return String.valueOf(appContext.getResources().getDisplayMetrics().scaledDensity);
            case "DISPLAY_WIDTH_PIXELS":
                return String.valueOf(appContext.getResources().getDisplayMetrics().widthPixels);
            case "DISPLAY_X_DPI":
                return String.valueOf(appContext.getResources().getDisplayMetrics().xdpi);
            case "DISPLAY_Y_DPI":
                return String.valueOf(appContext.getResources().getDisplayMetrics().ydpi);
            case "SCREEN_ORIENTATION":
                // Returns the Configuration orientation constant as a number, e.g. 1 for portrait
                // and 2 for landscape.
                return String.valueOf(appContext.getResources().getConfiguration().orientation);
            case "TELEPHONY_CALL_STATE":
                final TelephonyManager tm5 = (TelephonyManager) appContext.getSystemService(Context.TELEPHONY_SERVICE);
                // Call state and phone type are TelephonyManager integer constants rendered as
                // decimal text.
                return String.valueOf(tm5.getCallState());
            case "TELEPHONY_CELL_LOCATION":
                final TelephonyManager tm6 = (TelephonyManager) appContext.getSystemService(Context.TELEPHONY_SERVICE);
                // getCellLocation returns an object, so the string is its toString, or "null" when
                // absent.
                return String.valueOf(tm6.getCellLocation());
            case "TELEPHONY_PHONE_TYPE":
                final TelephonyManager tm7 = (TelephonyManager) appContext.getSystemService(Context.TELEPHONY_SERVICE);
                return String.valueOf(tm7.getPhoneType());
            case "TELEPHONY_COUNTRY_ISO":
                final TelephonyManager tm8 = (TelephonyManager) appContext.getSystemService(Context.TELEPHONY_SERVICE);
                return String.valueOf(tm8.getNetworkCountryIso());
            case "TELEPHONY_SIM_OPERATOR":
                final TelephonyManager tm9 = (TelephonyManager) appContext.getSystemService(Context.TELEPHONY_SERVICE);
                return String.valueOf(tm9.getSimOperator());
            case "TELEPHONY_SIM_OPERATOR_NAME":
                final TelephonyManager tm10 = (TelephonyManager) appContext.getSystemService(Context.TELEPHONY_SERVICE);
                return String.valueOf(tm10.getSimOperatorName());
            case "TELEPHONY_SIM_SERIAL":
                final TelephonyManager tm11 = (TelephonyManager) appContext.getSystemService(Context.TELEPHONY_SERVICE);
                return String.valueOf(tm11.getSimSerialNumber());
            case "TELEPHONY_DEVICE_SOFTWARE_VERSION":
                final TelephonyManager tm12 = (TelephonyManager) appContext.getSystemService(Context.TELEPHONY_SERVICE);
                return String.valueOf(tm12.getDeviceSoftwareVersion());
            case "TELEPHONY_NETWORK_OPERATOR":
                final TelephonyManager tm13 = (TelephonyManager) appContext.getSystemService(Context.TELEPHONY_SERVICE);
                return String.valueOf(tm13.getNetworkOperator());
            case "TELEPHONY_NETWORK_OPERATOR_NAME":
                final TelephonyManager tm14 = (TelephonyManager) appContext.getSystemService(Context.TELEPHONY_SERVICE);
                return String.valueOf(tm14.getNetworkOperatorName());
            case "DPI":
                // Same value as DISPLAY_DENSITY_DPI, formatted through Integer.toString.
                return Integer.toString(appContext.getResources().getDisplayMetrics().densityDpi);
            case "NETWORK_CLASS":
                return getNetworkClass();
            case "NETWORK_AVAILABLE":
                return isNetworkAvailable() ? "1" : "0";
        }
        return null;
    }

    public static String getManifestMetaData(String name, String defaultValue, boolean quiet) {
        // Returns the metadata value's toString when the key exists, else defaultValue; quiet only
        // suppresses the missing-key error, never the missing-package one.
        String ret = defaultValue;
        try {
            ApplicationInfo ai;
            PackageManager pm = appContext.getPackageManager();
            ai = pm.getApplicationInfo(appContext.getPackageName(), PackageManager.GET_META_DATA);
            // ai.metaData is null when the manifest declares no meta-data at all, so it is checked
            // before containsKey.
            if (ai.metaData != null && ai.metaData.containsKey(name)) {
                // toString lets non-string metadata such as integers or booleans come back as
                // text, e.g. an integer value 5 gives "5".
                ret = ai.metaData.get(name).toString();
            } else {
                if (!quiet) {
                    Log.e("Adad", String.format(Locale.ENGLISH,
                            "'%s' is not specified in manifest file. " +
                                    "Please provide testing mode using a meta like this in your AndroidManifest.xml: " +
                                    "<meta-data android:name=\"%s\" android:value=\"%s\" />",
                            name, name, ret));
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            Log.e("Adad", String.format(Locale.ENGLISH,
                    "Manifest does not include pacakge name '%s'", appContext.getPackageName()));
        }
        return ret;
    }

    private static String toHex(byte[] bytes) {
        // Signum 1 makes the bytes an unsigned magnitude, so a set high bit never yields a minus
        // sign.
        BigInteger bi = new BigInteger(1, bytes);
        String hex = bi.toString(16);
        // BigInteger drops leading zeros; padding restores two digits per byte, e.g. bytes 0x00
        // 0x0A give "a" and then "000a".
        while (hex.length() < bytes.length*2) {
            hex = "0" + hex;
        }
        return hex;
    }

    public static void init(Context context) {
        appContext = context;
        bazaarPackageName = SharedPrefs.getString("bazaarPackageName", "com.farsitel.bazaar");
    }

    public static boolean isNetworkAvailable() {
        // True only when an active network exists and reports itself connected; no active network
        // gives false.
        boolean isConnected = false;
        ConnectivityManager connectivityManager =
                (ConnectivityManager) appContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        if (activeNetworkInfo != null)
            isConnected = activeNetworkInfo.isConnected();
        return isConnected;
    }

    private static String getNetworkClass() {
        String type = "";
        try {
            // Any failure, such as a missing telephony service, is swallowed and yields the empty
            // string.
            TelephonyManager tm = (TelephonyManager) appContext.getSystemService(Context.TELEPHONY_SERVICE);
            switch (tm.getNetworkType()) {
                // Unlisted types, e.g. NETWORK_TYPE_UNKNOWN, fall to the default and give "";
                // HSPAP, for instance, maps to "3G".
                case TelephonyManager.NETWORK_TYPE_EDGE:
                case TelephonyManager.NETWORK_TYPE_GPRS:
                case TelephonyManager.NETWORK_TYPE_CDMA:
                case TelephonyManager.NETWORK_TYPE_IDEN:
                case TelephonyManager.NETWORK_TYPE_1xRTT:
                    type = "2G";
                    break;

                case TelephonyManager.NETWORK_TYPE_UMTS:
                case TelephonyManager.NETWORK_TYPE_EVDO_A:
                case TelephonyManager.NETWORK_TYPE_EVDO_0:
                case TelephonyManager.NETWORK_TYPE_HSDPA:
                case TelephonyManager.NETWORK_TYPE_HSUPA:
                case TelephonyManager.NETWORK_TYPE_HSPA:
                case TelephonyManager.NETWORK_TYPE_EHRPD:
                case TelephonyManager.NETWORK_TYPE_EVDO_B:
                case TelephonyManager.NETWORK_TYPE_HSPAP:
                    type = "3G";
                    break;

                case TelephonyManager.NETWORK_TYPE_LTE:
                    type = "4G";
                    break;

                default:
                    type = "";
                    break;
            }
        } catch (Exception e) {
        }
        return type;
    }

    public static String getProviderFlag(String uri) {
        boolean ret = false;
        final ContentResolver resolver = appContext.getContentResolver();
        // The query sits outside the try, so an exception it throws reaches the caller; the
        // finally only guards closing the cursor.
        final Cursor cursor = resolver.query(Uri.parse(uri), null, null, null, null);
        try {
            // The flag is the integer in column index 2 of the first row: "1" only when it equals
            // exactly 1, and "0" for fewer than three columns, no rows or a null cursor.
            if (cursor != null
                    && cursor.moveToFirst() && cursor.getColumnCount() > 2)
                ret = cursor.getInt(2) == 1;
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return ret ? "1" : "0";
    }

    /**
     * Create a salted md5 digest.
     * The output is the hex of the salt bytes followed by the digest bytes.
     *
     * @param json
     * @return salted md5 hash (hex) of the json param
     */
    public static String md5Salted(String json) {
        String ret = null;
        try {
            // Two salt bytes come from java.util.Random, giving 4 hex characters of salt ahead of
            // the 32 hex characters of the MD5 digest, 36 in all.
            byte[] bytes = new byte[2]; //use 2 bytes for the salt
            Random random = new Random();
            random.nextBytes(bytes);
            String saltHex = toHex(bytes);
            MessageDigest messageDigest = MessageDigest.getInstance("MD5");
            // The digest covers the JSON bytes in the platform default charset followed by the
            // salt's hex text, not the raw salt bytes; a verifier must split off the first 4 hex
            // characters and repeat this order.
            messageDigest.update(json.getBytes());
            messageDigest.update(saltHex.getBytes());
            byte[] digest = messageDigest.digest();
            int digLen = digest.length;
            // Raw salt then digest are hex-encoded together, so a salt of 0x00 0x0A starts the
            // result with "000a".
            byte[] saltedDigest = new byte[bytes.length + digLen];
            System.arraycopy(bytes, 0, saltedDigest, 0, bytes.length);
            System.arraycopy(digest, 0, saltedDigest, bytes.length, digLen);
            ret = toHex(saltedDigest);
        } catch (NoSuchAlgorithmException e) {
            AdadLog.error("Can't use MD5 message digest: " + e);
        }
        return ret;
    }
}

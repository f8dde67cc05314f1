/*
 * Gathers device and app facts once at construction and turns them into the common request
 * parameters. The constructor resolves a unique id, which is the advertising id or, if fetching it
 * throws, the ANDROID_ID setting. It also reads the app label, package and version, the screen
 * size and density, and a large-screen flag. getExpectedParams then reads those fields, plus the
 * live OS release, into a key-sorted map. Fetching the advertising id also sets _advertisingId as
 * a side effect, and that field later decides the said flag.
 */
package com.melbedex.common;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Point;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

import java.util.Random;
import java.util.TreeMap;

/**
 * Class used for encapsulating the basic sdk and device parameters. Can be extended
 * or modified by the various components of the SDK.
 * 
 *
 */
public class SdkParams {
    /**
     * Keys.
     */
    protected static final String KeyInteractiveFlag = "int";
    protected static final String KeyGaidFlag = "said";
    protected static final String KeyRandom = "rnd";
    protected static final String KeyDeviceType = "dt";
    protected static final String KeyRequestType = "t";
    protected static final String KeyUniqueId = "xsmuid";
    protected static final String KeyAppName = "an";
    protected static final String KeyAppId = "ai";
    protected static final String KeyDeviceOsVersion = "dv";
    
    /**
     * Also the version prefix of the user agent built by AdNetworkRequest.
     */
    public static final String SDK_DISPLAY_VERSION = "1.0.2";
    
    private static final String TAG = SdkParams.class.getSimpleName();
    
    protected final String _uniqueId;
	protected final String _appName;
    protected final String _appPackage;
    protected final String _appVersion;
	protected int _screenWidth;
	protected int _screenHeight;
	protected int _density;
	protected boolean _isTabletMaybe;
	/**
	 * Set only when getAdvertisingId succeeds with ad tracking allowed; otherwise it stays null.
	 */
	protected String _advertisingId;
    
    public SdkParams(Context ctx) {
		// getUniqueIdInternal is overridable and runs while the object is still under
		// construction, before the screen fields are filled.
		_uniqueId = getUniqueIdInternal(ctx);
		_appName = getAppName(ctx);
		_appPackage = ctx.getPackageName();
		String appVersion = null;
		try {
			// On NameNotFoundException the version stays null.
			appVersion = ctx.getPackageManager().getPackageInfo(_appPackage, 0).versionName;
		} catch (PackageManager.NameNotFoundException e) { /* never. don't care */ }
		_appVersion = appVersion;
		getScreenDimens(ctx);
		_isTabletMaybe = isTablet(ctx);
	}
	
    protected String getUniqueIdInternal(Context ctx) {
    	String advertisingId;
    	try {
    		// With limit-ad-tracking on, this returns an empty string without throwing, so the
    		// ANDROID_ID fallback is not taken and the unique id is empty.
    		advertisingId = getAdvertisingId(ctx);
    	} catch (Throwable t) {
    		Log.d(TAG, "Advertising id failed for reason: " + t.getMessage() + t.getCause());
    		advertisingId = Settings.Secure.getString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID); 
    	}
    	return advertisingId;
    }
    
    /**
     * Mandatory parameters that all melbedex requests should have.
     */
    public TreeMap<String, String> getExpectedParams() {
    	TreeMap<String, String> params = new TreeMap<String, String>();
    	// A new random double in [0,1) on each call, so two maps from the same instance differ in
    	// this entry.
    	params.put(KeyRandom, String.valueOf(new Random().nextDouble()));
    	params.put(KeyUniqueId, getUniqueId());
    	params.put(KeyAppName, getAppName());
    	params.put(KeyAppId, getAppPackage());
    	params.put(KeyDeviceOsVersion, getDeviceOsVersion());
    	
    	// Value "1" when an advertising id was obtained, "2" when tracking was limited or the
    	// lookup threw.
    	if (!TextUtils.isEmpty(_advertisingId))
    		params.put(KeyGaidFlag, "1");
    	else
    		params.put(KeyGaidFlag, "2");
    	
    	// The int entry is present only on API level 17 and above; below that the key is absent.
    	if (Build.VERSION.SDK_INT >= 17) {
			params.put(KeyInteractiveFlag, "1");
		}
    	
    	return params;
    }
    
    public String getDeviceType() { return "m"; }
	public String getRequestType() { return "x"; }
	public String getUniqueId() { return _uniqueId; }
	public String getDeviceOsVersion()  { return Build.VERSION.RELEASE; }
	public String getAppName()  { return _appName; }
	public String getAppPackage()  { return _appPackage; }
	
	public String getAppName(Context context)  {
	    String name = "unknown";
	    try {
	        int stringId = context.getApplicationInfo().labelRes;
	        name = context.getString(stringId);
	    } catch (Exception ex) {
	        //UNLIKELY
	    }
	    return name;
	}
	
	public String getAppVersion()  { return _appVersion; }
	
	public int getScreenWidth() { return _screenWidth; }
	public int getScreenHeight() { return _screenHeight; }
	public int getScreenDensity() { return _density; }
	
	public boolean getIsTabletMaybe() { return _isTabletMaybe; }
	
	private void getScreenDimens(Context ctx) {
		WindowManager wm = (WindowManager) ctx.getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		Point size = new Point();
		// getSize writes the display area in pixels into size.
		display.getSize(size);
		_screenWidth = size.x;
		_screenHeight = size.y;
		// Density is truncated to an int, so 2.75 becomes 2 and 1.5 becomes 1.
		_density = (int) ctx.getResources().getDisplayMetrics().density;
	}
	
	public String getAdvertisingId(Context ctx) throws Throwable {
		// Exceptions from the Play services lookup propagate to the caller, which treats any
		// Throwable as a reason to fall back.
		AdvertisingIdClient.Info info = AdvertisingIdClient.getAdvertisingIdInfo(ctx);
		String adId = "";
			if (info.isLimitAdTrackingEnabled()) {
				adId = "";
			} else {
				_advertisingId = AdvertisingIdClient.getAdvertisingIdInfo(ctx).getId();
				adId = _advertisingId;
			}
		return adId;
	}
	
	static boolean isTablet(Context context) {
	    // Keeps only the screen size bits and counts large and xlarge layouts as tablets; normal
	    // and small layouts do not count.
	    return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
	}
}

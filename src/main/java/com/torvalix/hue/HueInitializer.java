/*
 * Starts the hue module in two steps. initialize loads the huesdk and DigestFunctionBroker native
 * libraries, and attach keeps the context in a static field, then sets up SharedPrefManager and
 * RoomTypes with it. getContext returns null until attach has run.
 */
package com.torvalix.hue;

import android.content.Context;

import com.torvalix.bridge.setup.RoomTypes;
import com.torvalix.bridge2.SharedPrefManager;
import com.torvalix.common.Logger;

public class HueInitializer {

	private static Context appContext;

	public static void initialize() {
        loadNativeLibraries();
	}

    private static void loadNativeLibraries() {
        try {
            // If huesdk fails to load, DigestFunctionBroker is never attempted. The error is
            // logged, not rethrown.
            System.loadLibrary("huesdk");
            System.loadLibrary("DigestFunctionBroker");
        }
        catch (UnsatisfiedLinkError ule) {
        	
            Logger.error(
				"HueModule",
				"ERROR CRITICAL BASE 0"
			);
            
            Logger.log(
				"HueModule",
				"Could not load hue Jni library"
			);
        }
    }

	public static void attach(Context context) {
		appContext = context;
		SharedPrefManager.init(context);
		
		RoomTypes.initRooms(context);
	}

	public static Context getContext() {
		return appContext;
	}

}

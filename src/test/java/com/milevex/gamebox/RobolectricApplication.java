package com.milevex.gamebox;

import com.facebook.soloader.SoLoader;
import com.milevex.gamebox.util.MyApplication;

/**
 * The app's Application as Robolectric runs it: Fresco's SoLoader has no native library folder
 * there, so it runs in test mode.
 */
public class RobolectricApplication extends MyApplication {
    @Override
    public void onCreate() {
        SoLoader.setInTestMode();
        super.onCreate();
    }
}

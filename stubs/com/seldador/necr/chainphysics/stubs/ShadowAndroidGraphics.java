// Stand-in for the phone's GLES 2.0 driver under Robolectric: libGDX asks the device's EGL driver
// whether it has GLES 2.0, and this shadow answers that it has. Nothing else of the backend is
// replaced. Registered in src/test/resources/robolectric.properties.
package com.seldador.necr.chainphysics.stubs;

import com.badlogic.gdx.backends.android.AndroidGraphics;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(value = AndroidGraphics.class, isInAndroidSdk = false)
public class ShadowAndroidGraphics {

    @Implementation
    protected boolean checkGL20() {
        return true;
    }
}

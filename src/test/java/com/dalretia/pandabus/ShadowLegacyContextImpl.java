/*
 * Makes Robolectric's ContextImpl follow the device's service rules for this app: the check on
 * implicit service intents is skipped, and unbinding a null connection throws at once.
 */
package com.dalretia.pandabus;

import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Build;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContextImpl;

/**
 * Android accepts an implicit service intent from an app that targets SDK 20 or lower (this one
 * targets 17); Robolectric refuses it whatever the target. This shadow gives back the device's rule.
 * Android also refuses to unbind a null connection with IllegalArgumentException; Robolectric takes it
 * and fails later on the main looper.
 */
@Implements(className = "android.app.ContextImpl", isInAndroidSdk = false)
public class ShadowLegacyContextImpl extends ShadowContextImpl {

	@Override
	protected void validateServiceIntent(Intent service) {
		// LOLLIPOP is API 21, so an app that targets 20 or lower skips the check, as it would on a
		// device.
		if (RuntimeEnvironment.getApplication().getApplicationInfo().targetSdkVersion >= Build.VERSION_CODES.LOLLIPOP) {
			super.validateServiceIntent(service);
		}
	}

	@Override
	protected void unbindService(ServiceConnection conn) {
		// Throwing here puts the failure in the caller's stack rather than in a later task on the
		// looper.
		if (conn == null) {
			throw new IllegalArgumentException("connection is null");
		}
		super.unbindService(conn);
	}
}

/*
 * Part of the TV stand-in (see TvDevice): a TV's framework opens its windows out of touch mode, as it
 * has no touch screen; Robolectric's framework resources are a phone's, which open them in touch mode.
 */
package device;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.content.res.Resources;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowResources;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

@Implements(Resources.class)
public class TvResources extends ShadowResources {
	@RealObject
	private Resources real;

	@Implementation
	protected boolean getBoolean(int id) {
		if (id == real.getIdentifier("config_defaultInTouchMode", "bool", "android")) {
			return false;
		}
		return reflector(ResourcesReflector.class, real).getBoolean(id);
	}

	@ForType(Resources.class)
	interface ResourcesReflector {
		@Direct
		boolean getBoolean(int id);
	}
}

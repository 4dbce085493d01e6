/*
 * Stand-in for the Vitamio player library, which no registry serves. The stand-in plays through
 * android.media.MediaPlayer and has no native libraries to unpack, so they are always ready.
 */
package io.vov.vitamio;

import android.app.Activity;

public class LibsChecker {

	public static boolean checkVitamioLibs(Activity activity) {
		return true;
	}
}

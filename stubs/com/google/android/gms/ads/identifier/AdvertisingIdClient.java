// Stand-in for Google Play services' advertising id client. No Google Play services here:
// asking for the id fails, as on a device without them.
package com.google.android.gms.ads.identifier;

import android.content.Context;

import java.io.IOException;

public class AdvertisingIdClient {
	public static Info getAdvertisingIdInfo(Context context) throws IOException {
		throw new IOException("Google Play services not available");
	}

	public static class Info {
		public String getId() {
			// Always null in this stub; the real Info returns the advertising id.
			return null;
		}
	}
}

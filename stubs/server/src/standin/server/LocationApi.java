/*
 * Part of the stand-in server (see WatchServer): real-time positions, locate now and listen, and the geocoder.
 */
package standin.server;

class LocationApi {

	void install(final WatchServer server) {
	}
}

/*
 * Part of the stand-in server (see WatchServer): safe areas.
 */
package standin.server;

class SafeAreaApi {

	void install(final WatchServer server) {
	}
}

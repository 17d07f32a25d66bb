/*
 * Part of the stand-in server (see WatchServer): the alerts and the message centre.
 */
package standin.server;

class AlertApi {

	void install(final WatchServer server) {
	}
}

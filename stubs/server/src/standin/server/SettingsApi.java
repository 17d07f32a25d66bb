/*
 * Part of the stand-in server (see WatchServer): settings, e-mail, feedback and position mode.
 */
package standin.server;

class SettingsApi {

	void install(final WatchServer server) {
	}
}

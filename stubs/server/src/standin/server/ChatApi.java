/*
 * Part of the stand-in server (see WatchServer): voice and text chat with the watch.
 */
package standin.server;

class ChatApi {

	void install(final WatchServer server) {
	}
}

/*
 * Part of the stand-in server (see WatchServer): the baby page: profile, head image, watch controls, contacts, rewards, call plan.
 */
package standin.server;

class BabyApi {

	void install(final WatchServer server) {
	}
}

/*
 * Part of the stand-in server (see WatchServer): the family circle and the relation name.
 */
package standin.server;

class FamilyApi {

	void install(final WatchServer server) {
	}
}

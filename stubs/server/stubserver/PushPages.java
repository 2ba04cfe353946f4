/* Replacement of the app's backend server: the push message page (§D). */
package stubserver;

class PushPages {
	static void register(final StubServer s) {
	}
}

/* Replacement of the app's backend server: the member pages (§E). */
package stubserver;

class MemberPages {
	static void register(final StubServer s) {
	}
}

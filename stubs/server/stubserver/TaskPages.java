/* Replacement of the app's backend server: the task pages (§G). */
package stubserver;

class TaskPages {
	static void register(final StubServer s) {
	}
}

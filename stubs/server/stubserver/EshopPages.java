/* Replacement of the app's backend server: the e-shop pages (§F). */
package stubserver;

class EshopPages {
	static void register(final StubServer s) {
	}
}

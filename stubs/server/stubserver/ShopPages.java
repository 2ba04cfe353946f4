/* Replacement of the app's backend server: the shop pages (§C). */
package stubserver;

class ShopPages {
	static void register(final StubServer s) {
	}
}

/* Replacement of the app's backend server: the article, comment, author and search pages (inventory/server.md §B). */
package stubserver;

class ArticlePages {
	static void register(final StubServer s) {
	}
}

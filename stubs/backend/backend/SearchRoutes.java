// Part of the backend stand-in (see Backend): the paths of search and voice search (issue 7).
package backend;

final class SearchRoutes {

	private SearchRoutes() {
	}

	static void install(Backend backend) {
	}
}

// Part of the backend stand-in (see Backend): the paths of history, favourites and downloads (issue 8).
package backend;

final class LibraryRoutes {

	private LibraryRoutes() {
	}

	static void install(Backend backend) {
	}
}

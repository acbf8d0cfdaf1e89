// Part of the backend stand-in (see Backend): the paths of the main screen: categories, card feeds, notices, the splash ad (issue 4).
package backend;

final class HomeRoutes {

	private HomeRoutes() {
	}

	static void install(Backend backend) {
	}
}

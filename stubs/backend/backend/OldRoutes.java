// Part of the backend stand-in (see Backend): the paths of the older classes' paths (issue 15).
package backend;

final class OldRoutes {

	private OldRoutes() {
	}

	static void install(Backend backend) {
	}
}

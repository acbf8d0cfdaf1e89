// Part of the backend stand-in (see Backend): the paths of the play screen (issue 6).
package backend;

final class PlayRoutes {

	private PlayRoutes() {
	}

	static void install(Backend backend) {
	}
}

// Part of the backend stand-in (see Backend): the paths of the character, question cards (issue 13).
package backend;

final class CharacterRoutes {

	private CharacterRoutes() {
	}

	static void install(Backend backend) {
	}
}

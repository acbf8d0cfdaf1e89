// Part of the backend stand-in (see Backend): the paths of chat, knowledge atlas and travel photos (issue 12).
package backend;

final class ChatRoutes {

	private ChatRoutes() {
	}

	static void install(Backend backend) {
	}
}

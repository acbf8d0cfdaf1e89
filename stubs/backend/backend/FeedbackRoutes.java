// Part of the backend stand-in (see Backend): the paths of feedback (issue 10).
package backend;

final class FeedbackRoutes {

	private FeedbackRoutes() {
	}

	static void install(Backend backend) {
	}
}

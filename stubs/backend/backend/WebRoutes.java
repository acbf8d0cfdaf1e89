// Part of the backend stand-in (see Backend): the paths of web pages, share, push, ads and event upload (issue 14).
package backend;

final class WebRoutes {

	private WebRoutes() {
	}

	static void install(Backend backend) {
	}
}

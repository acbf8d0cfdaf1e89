// Part of the backend stand-in (see Backend): the paths of parent settings, app update (issue 5).
package backend;

final class SettingsRoutes {

	private SettingsRoutes() {
	}

	static void install(Backend backend) {
	}
}

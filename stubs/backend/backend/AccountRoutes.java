// Part of the backend stand-in (see Backend): the paths of sign-in, sign-out and baby info (issue 9).
package backend;

final class AccountRoutes {

	private AccountRoutes() {
	}

	static void install(Backend backend) {
	}
}

// Part of the backend stand-in (see Backend): the paths of toy shop, cart, orders, addresses and pay (issue 11).
package backend;

final class ShopRoutes {

	private ShopRoutes() {
	}

	static void install(Backend backend) {
	}
}

/*
 * Stand-in backend (test support, not part of the app): the calls of J21-J23 lab enterprises, mall, payment.
 */
package backend;

final class ShopCalls {

	private ShopCalls() {
	}

	static void register(Handlers h, Store store) {
	}
}

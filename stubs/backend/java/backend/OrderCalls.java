/*
 * Stand-in backend (test support, not part of the app): the calls of J13-J18 order lists, detail, progress, cancel, rework, return, checkout.
 */
package backend;

final class OrderCalls {

	private OrderCalls() {
	}

	static void register(Handlers h, Store store) {
	}
}

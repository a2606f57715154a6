/*
 * Stand-in backend (test support, not part of the app): the calls of J11-J12 related factories and design orders.
 */
package backend;

final class DesignCalls {

	private DesignCalls() {
	}

	static void register(Handlers h, Store store) {
	}
}

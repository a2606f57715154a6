/*
 * Stand-in backend (test support, not part of the app): the calls of J24 reject, again, comment, return detail.
 */
package backend;

final class OtherVersionCalls {

	private OtherVersionCalls() {
	}

	static void register(Handlers h, Store store) {
	}
}

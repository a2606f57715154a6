/*
 * Stand-in backend (test support, not part of the app): the calls of J5-J10 profile, doctor data, clinic application, phone, settings, service centre.
 */
package backend;

final class ProfileCalls {

	private ProfileCalls() {
	}

	static void register(Handlers h, Store store) {
	}
}

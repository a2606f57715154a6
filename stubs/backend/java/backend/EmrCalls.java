/*
 * Stand-in backend (test support, not part of the app): the calls of J19-J20 medical records.
 */
package backend;

final class EmrCalls {

	private EmrCalls() {
	}

	static void register(Handlers h, Store store) {
	}
}

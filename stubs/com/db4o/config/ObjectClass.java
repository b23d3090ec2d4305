// Stand-in for the db4o library: settings of one stored class. Objects are written whole, with
// everything they reference, so update, activation and deletion always cascade; the calls are accepted.
package com.db4o.config;

public class ObjectClass {

	public void cascadeOnUpdate(boolean flag) {
	}

	public void cascadeOnActivate(boolean flag) {
	}

	public void cascadeOnDelete(boolean flag) {
	}
}

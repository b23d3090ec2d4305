// Stand-in for the db4o library: per-class settings of a configuration.
package com.db4o.config;

public class CommonConfiguration {

	public ObjectClass objectClass(Object clazz) {
		return new ObjectClass();
	}
}

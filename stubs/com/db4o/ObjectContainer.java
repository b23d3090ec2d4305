// Stand-in for the db4o library: the object database that DB4oHelper opens (only what the app calls).
package com.db4o;

import com.db4o.ext.ExtObjectContainer;

public interface ObjectContainer {

	/** Every stored object that is an instance of the class. */
	<T> ObjectSet<T> query(Class<T> type);

	/** Adds the object, or updates it when this very instance is already stored. */
	void store(Object obj);

	void delete(Object obj);

	/** Writes the stored objects to the file. */
	void commit();

	/** Commits, then closes; ext().isClosed() is true afterwards. */
	boolean close();

	ExtObjectContainer ext();
}

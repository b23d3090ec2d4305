// Stand-in for the db4o library: the extended view of a container (only isClosed).
package com.db4o.ext;

import com.db4o.ObjectContainer;

public interface ExtObjectContainer extends ObjectContainer {

	boolean isClosed();
}

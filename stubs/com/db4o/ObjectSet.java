// Stand-in for the db4o library: the result of a query, a plain list of the matching objects.
package com.db4o;

import java.util.List;

public interface ObjectSet<T> extends List<T> {
}

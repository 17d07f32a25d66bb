/*
 * A single-method callback that is handed a SwipeMenu through create.
 */
package com.cysarix.swipelistview;

public interface SwipeMenuCreator {

	void create(SwipeMenu menu);
}

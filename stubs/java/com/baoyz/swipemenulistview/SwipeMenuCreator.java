// Stand-in for baoyz SwipeMenuListView's SwipeMenuCreator (the library is not served by the registries here).
package com.baoyz.swipemenulistview;

public interface SwipeMenuCreator {

    // fills the menu shown behind one list row
    void create(SwipeMenu menu);
}

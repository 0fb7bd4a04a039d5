// Stand-in for jwenfeng pulltorefresh's BaseRefreshListener (the library is not served by the registries here).
package com.jwenfeng.library.pulltorefresh;

public interface BaseRefreshListener {

    // pulled down while the content was at its top
    void refresh();

    // pulled up while the content was at its end
    void loadMore();
}

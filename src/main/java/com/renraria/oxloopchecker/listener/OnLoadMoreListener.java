/*
 * Single no-argument, no-result callback; a lambda can implement it.
 */
package com.renraria.oxloopchecker.listener;

public interface OnLoadMoreListener {
    void onLoadMore();
}

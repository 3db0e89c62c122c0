/*
 * Callback with a single no-argument method, onLoadMore, for requesting the next batch of list
 * items.
 */
package com.cytaro.funnywhatsappvideos.utils.listeners;

public interface OnLoadMoreListener {
    public abstract void onLoadMore();
}

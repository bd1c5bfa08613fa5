// Stand-in for the LiquidRefreshLayout library (not served here): the support SwipeRefreshLayout
// does the pull-to-refresh; refreshing() is called on a pull, completeRefresh() once it ends.
package com.madapps.liquid;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;

public class LiquidRefreshLayout extends SwipeRefreshLayout {
    public interface OnRefreshListener {
        void completeRefresh();

        void refreshing();
    }

    private OnRefreshListener listener;

    public LiquidRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnRefreshListener(final OnRefreshListener listener) {
        this.listener = listener;
        super.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                listener.refreshing();
            }
        });
    }

    public void finishRefreshing() {
        setRefreshing(false);
        if (listener != null) {
            listener.completeRefresh();
        }
    }
}

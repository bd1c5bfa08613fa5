// Stand-in for the MaterialSearchView library (not served here): appcompat's SearchView does the
// work. It stays hidden until its toolbar item is tapped; submit and change go to the listener.
package com.miguelcatalan.materialsearchview;

import android.content.Context;
import android.support.v7.widget.SearchView;
import android.util.AttributeSet;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;

public class MaterialSearchView extends FrameLayout {
    public interface OnQueryTextListener {
        boolean onQueryTextSubmit(String query);

        boolean onQueryTextChange(String newText);
    }

    private final SearchView searchView;

    public MaterialSearchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        searchView = new SearchView(context);
        searchView.setIconifiedByDefault(false);
        addView(searchView);
        setVisibility(GONE);
    }

    public void setOnQueryTextListener(final OnQueryTextListener listener) {
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                return listener.onQueryTextSubmit(query);
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                return listener.onQueryTextChange(newText);
            }
        });
    }

    public void setMenuItem(MenuItem menuItem) {
        menuItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // Nothing here hides the view again; the library's closeSearch() does.
                setVisibility(View.VISIBLE);
                searchView.requestFocus();
                return true;
            }
        });
    }
}

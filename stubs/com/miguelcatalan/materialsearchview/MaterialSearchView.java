// Replacement for the MaterialSearchView library, written for this project: only the two listener
// interfaces the app uses; the search view itself is the app's Utils.SearchView.
package com.miguelcatalan.materialsearchview;

public class MaterialSearchView {

    public interface OnQueryTextListener {

        boolean onQueryTextSubmit(String query);

        boolean onQueryTextChange(String newText);
    }

    public interface SearchViewListener {

        void onSearchViewShown();

        void onSearchViewClosed();
    }
}

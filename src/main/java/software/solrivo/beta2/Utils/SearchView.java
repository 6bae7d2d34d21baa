package software.solrivo.beta2.Utils;

import android.content.Context;
import android.graphics.Color;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MenuItem;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.miguelcatalan.materialsearchview.MaterialSearchView;

import software.solrivo.beta2.R;

/**
 * The toolbar search bar. It starts hidden, opens from its menu item, reports typing and
 * submitted text to the query listener, and closes from its close button or closeSearch().
 */
public class SearchView extends LinearLayout {

    private final EditText input;
    private MaterialSearchView.OnQueryTextListener onQueryTextListener;
    private MaterialSearchView.SearchViewListener searchViewListener;

    public SearchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(context, R.layout.search_view, this);
        input = findViewById(R.id.search_input);
        findViewById(R.id.search_close).setOnClickListener(v -> closeSearch());
        input.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (onQueryTextListener != null) onQueryTextListener.onQueryTextChange(s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        // The search stays open with its text after a submit; a listener that does not handle
        // the query (returns false) only gets the keyboard closed.
        input.setOnEditorActionListener((v, actionId, event) -> {
            if (onQueryTextListener != null && !onQueryTextListener.onQueryTextSubmit(input.getText().toString()))
                keyboard(false);
            return true;
        });
        setBackgroundColor(Color.WHITE);
        setVisibility(GONE);
    }

    private void keyboard(boolean show) {
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (show) imm.showSoftInput(input, 0);
        else imm.hideSoftInputFromWindow(input.getWindowToken(), 0);
    }

    public void setMenuItem(MenuItem menuItem) {
        menuItem.setOnMenuItemClickListener(item -> {
            showSearch();
            return true;
        });
    }

    private void showSearch() {
        setVisibility(VISIBLE);
        input.requestFocus();
        keyboard(true);
        if (searchViewListener != null) searchViewListener.onSearchViewShown();
    }

    /**
     * Clears the text, so the next search starts empty.
     */
    public void closeSearch() {
        if (!isSearchOpen()) return;
        input.setText("");
        keyboard(false);
        setVisibility(GONE);
        if (searchViewListener != null) searchViewListener.onSearchViewClosed();
    }

    public boolean isSearchOpen() {
        return getVisibility() == VISIBLE;
    }

    public void setOnQueryTextListener(MaterialSearchView.OnQueryTextListener listener) {
        onQueryTextListener = listener;
    }

    public void setOnSearchViewListener(MaterialSearchView.SearchViewListener listener) {
        searchViewListener = listener;
    }
}

/*
 * Home-screen action bar with a menu button, a search icon and a search field, forwarding user
 * actions to one HomeActionbarListener. The search icon works as a toggle. When the field is
 * unfocused, a tap focuses it and forces the keyboard open. When it is focused, a tap first clears
 * any text, and a tap on an empty field drops focus and hides the keyboard. The field's focus
 * listener swaps the icon between search and close drawables, choosing light or dark variants from
 * the app theme. Clicks still change focus and icons before a listener is set, but nothing is
 * reported until then.
 */
package com.ixvodex.media.view;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatEditText;

import com.alnolor.base.model.BaseConfig;
import com.alnolor.base.model.BaseTypeface;
import com.musicplayer.mp3player.media.musicplayer2020.R;
import com.ixvodex.media.app.App;

public class HomeActionbar extends RelativeLayout {

    private App app;
    private ImageView menuIcon, searchIcon;
    private AppCompatEditText searchEdit;
    /**
     * Optional listener. Every callback checks it for null, so events before
     * setHomeActionbarListener are dropped.
     */
    private HomeActionbarListener listener;

    public HomeActionbar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        app = (App) getContext().getApplicationContext();
        // The layout is inflated with no parent and then added with MATCH_PARENT by WRAP_CONTENT
        // params, so these params are the ones that take effect.
        View v = inflate(getContext(), R.layout.view_home_action_bar, null);
        this.addView(v, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
        RelativeLayout rl = v.findViewById(R.id.view_home_action_bar_all);
        searchIcon = v.findViewById(R.id.view_home_action_bar_ivSearch);
        searchEdit = v.findViewById(R.id.view_home_action_bar_et);
        searchEdit.setTypeface(BaseTypeface.getInstance().getRegular());
        menuIcon = v.findViewById(R.id.view_home_action_bar_ivMenu);
        // When this config value is 0, the search icon and field are hidden. Their listeners below
        // are still attached, but they cannot be tapped.
        if (BaseConfig.getInstance().getQc_r() == 0) {
            searchIcon.setVisibility(View.GONE);
            searchEdit.setVisibility(View.GONE);
        }
        menuIcon.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onMenuClick();
                }
            }
        });
        searchIcon.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Example: with the field focused and holding "abc", the first tap only empties
                // it. The second tap, on the now-empty field, drops focus, restores the search
                // icon and hides the keyboard.
                if (searchEdit.isFocused()) {
                    if (searchEdit.getText().toString().isEmpty()) {
                        // clearFocus also fires the focus listener below with hasFocus false. Only
                        // this path, and clearSearchFocus, report onSearchFocusChanged(false).
                        searchEdit.clearFocus();
                        if (app.isDefaultTheme()) {
                            searchIcon.setImageResource(R.drawable.icon_search);
                        } else {
                            searchIcon.setImageResource(R.drawable.ic_search_white_48dp_dark);
                        }
                        if (listener != null) {
                            listener.onSearchFocusChanged(false);
                        }
                        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(searchEdit.getWindowToken(), 0);
                    } else {
                        // The field is still focused, so emptying it fires afterTextChanged and
                        // the listener receives onSearchTextChanged("").
                        searchEdit.setText("");
                    }
                } else {
                    searchEdit.requestFocus();
                    InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 1);
                }
            }
        });
        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Changes are reported only while the field has focus. Text set while unfocused,
                // such as the reset on focus loss or setSearchText on an idle field, is not
                // forwarded.
                if (searchEdit.isFocused() && listener != null) {
                    listener.onSearchTextChanged(searchEdit.getText().toString());
                }
            }
        });
        searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the search IME action is consumed. Returning false for any other action
                // lets the default editor handling run.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    if (listener != null) {
                        listener.onSearchSubmit(searchEdit.getText().toString());
                    }
                    InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(searchEdit.getWindowToken(), 0);
                    return true;
                }
                return false;
            }
        });
        searchEdit.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    if (app.isDefaultTheme()) {
                        searchIcon.setImageResource(R.drawable.ic_close_white_48dp);
                    } else {
                        searchIcon.setImageResource(R.drawable.ic_close_dark_48dp);
                    }
                    if (listener != null) {
                        listener.onSearchFocusChanged(true);
                        // Gaining focus always reports an empty query first, even if the field
                        // already holds text.
                        listener.onSearchTextChanged("");
                    }
                } else {
                    if (app.isDefaultTheme()) {
                        searchIcon.setImageResource(R.drawable.icon_search);
                    } else {
                        searchIcon.setImageResource(R.drawable.ic_search_white_48dp_dark);
                    }
                    InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(searchEdit.getWindowToken(), 0);
                    // Focus is already gone here, so clearing the text does not produce an
                    // onSearchTextChanged callback.
                    searchEdit.setText("");
                }
            }
        });
        // Dark theme overrides the light defaults from the layout. Later icon swaps repeat the
        // same theme check so the variants stay consistent.
        if (!app.isDefaultTheme()) {
            menuIcon.setImageResource(R.drawable.ext_ic_menu_dark);
            searchIcon.setImageResource(R.drawable.ic_search_white_48dp_dark);
            searchEdit.setTextColor(app.getThemeTextColor());
        }
    }

    public void setSearchText(String text) {
        if (searchEdit != null) {
            searchEdit.setText(text);
            // Moves the cursor to the end of the new text. text must not be null, because its
            // length is read.
            searchEdit.setSelection(text.length());
        }
    }

    /**
     * Returns true only when focus was actually cleared, so a caller can tell whether this call
     * changed anything.
     */
    public boolean clearSearchFocus() {
        if (searchEdit != null && searchEdit.isFocused()) {
            searchEdit.clearFocus();
            if (listener != null) {
                listener.onSearchFocusChanged(false);
            }
            return true;
        }
        return false;
    }

    public void setHomeActionbarListener(HomeActionbarListener homeActionbarListener) {
        listener = homeActionbarListener;
    }
}

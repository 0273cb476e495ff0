/*
 * Search screen that shows either a suggestion list or two result pages under tabs, and switches
 * between them as the user types or picks a query. Edits to the focused input either run
 * performSearch at once or start a SuggestTask, depending on BaseConfig.getQc_r(). The task
 * fetches completions from the suggestion host for non-empty text, or loads saved past queries for
 * empty text, and refills the suggestions list the adapter shows. performSearch hides the
 * suggestions, gives the query to both pager fragments and records it at the head of a JSON
 * history file, which the empty-text case reads back. Event bus messages fade a popup overlay in
 * or out and re-apply the first page's query.
 */
package com.ixvodex.media.activity;

import android.animation.Animator;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import lib.player.app.BaseActivity;
import lib.player.app.adapter.SearchPagerAdapter;
import lib.player.app.adapter.SuggestionAdapter;
import lib.player.app.adapter.SuggestionClickListener;
import lib.player.app.search.SuggestionHistory;
import com.alnolor.base.model.Settings;
import common.ActionEvent;
import util.Logger;
import util.FileUtils;
import app.billing.ScreenSize;

import com.google.android.material.tabs.TabLayout;
import com.google.gson.Gson;
import com.alnolor.base.model.BaseConfig;
import com.musicplayer.mp3player.media.musicplayer2020.R;
import com.ixvodex.media.view.VPFixed;

import okhttp3.Request;
import okhttp3.Response;

import java.io.File;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;

/***
 * chỉ hiển thị kết quả load khi gõ từ khoá tìm kiếm / hoặc ấn vào suggest search hoặc hit search từ bàn phím
 ***/

public class SearchActivity extends BaseActivity {
    private AppCompatEditText searchInput;
    private ImageView backButton;
    private ImageView searchIcon;
    private TabLayout tabLayout;
    private VPFixed viewPager;
    private SearchPagerAdapter pagerAdapter;
    private RecyclerView suggestionList;
    private SuggestionAdapter suggestionAdapter;
    private View popupOverlay;

    /**
     * Backing list shared with suggestionAdapter; it is cleared and refilled in place so the
     * adapter keeps the same reference.
     */
    private ArrayList<String> suggestions = new ArrayList<>();
    /**
     * Latest suggestion task started by typing, kept so a newer edit, a keyboard search or a
     * suggestion tap can cancel it before its results reach the list.
     */
    private SuggestTask suggestTask = null;

    /**
     * Builds the suggestion list for one query off the UI thread, then swaps it into suggestions
     * on the UI thread. onPreExecute shows the list and hides the pager and tabs before loading
     * starts.
     */
    class SuggestTask extends AsyncTask<String, Void, ArrayList<String>> {
        @Override
        protected ArrayList<String> doInBackground(String... queries) {
            ArrayList<String> result = new ArrayList<>();
            try {
                // Non-empty text asks the suggestion host; empty text reads the saved query
                // history instead.
                if (!queries[0].equals("")) {
                    Request.Builder builder = new Request.Builder();
                    // The query is URL-encoded as UTF-8 so spaces and symbols reach the host
                    // intact, e.g. "lo fi" is sent as "lo+fi".
                    builder.url(Settings.getInstance().getSuggestHost() + "/complete/search?client=firefox&ds=yt&output=youtube&q="
                            + URLEncoder.encode(queries[0], "UTF-8"));
                    Request request = builder.build();
                    Response response = ScreenSize.getHttpClient().newCall(request).execute();
                    if (response.isSuccessful()) {
                        // The body is parsed as a JSON array whose element at index 1 is the array
                        // of suggested strings, added in order; a non-success status leaves result
                        // empty.
                        JSONArray jsonArray = new JSONArray(response.body().string());
                        JSONArray sub = jsonArray.getJSONArray(1);
                        for (int i = 0; i < sub.length(); i++) {
                            String keyword = sub.getString(i);
                            result.add(keyword);
                        }
                    }
                } else {
                    // History read failures are swallowed here, so a missing, unreadable or
                    // malformed file just yields no history rows.
                    try {
                        File file = new File(getFilesDir().getPath() + "/youtube/historySuggestion.txt");
                        if (file.exists()) {
                            SuggestionHistory suggestionHistory = new Gson().fromJson(FileUtils.readFile(file), SuggestionHistory.class);
                            result.addAll(suggestionHistory.getItems());
                        }
                    } catch (Exception ignored) {
                    }
                }
            } catch (Exception ex) {
                // Network, encoding or JSON errors are only logged; entries added before the
                // failure stay in result.
                Logger.log("error suggest search: " + ex.getMessage());
            }

            // An empty result falls back to the typed text itself, so the list always has at least
            // one row; e.g. typing "abc" with the host unreachable shows one row, "abc".
            if (result.size() == 0)
                // add key search
                result.add(queries[0]);

            return result;
        }

        /**
         * Runs only for tasks that were not cancelled, because AsyncTask sends cancelled tasks to
         * onCancelled instead; this stops an older query's results from replacing a newer one's.
         */
        @Override
        protected void onPostExecute(ArrayList<String> result) {
            super.onPostExecute(result);
            suggestions.clear();
            suggestions.addAll(result);
            suggestionAdapter.notifyDataSetChanged();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            suggestionList.setVisibility(View.VISIBLE);
            viewPager.setVisibility(View.GONE);
            tabLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Tabs are shown only when BaseConfig.getQc_r() returns 1, while the pager is always shown.
     * The history file is created holding an empty SuggestionHistory on first use, read back,
     * stripped of every copy of key, and rewritten with key at index 0, so the newest query comes
     * first with no duplicates: history [b, a, c] searched for "a" becomes [a, b, c]. Any file or
     * JSON error is ignored and leaves the stored history unchanged.
     */
    private void performSearch(String key) {
        // resets
        suggestions.clear();
        suggestionAdapter.notifyDataSetChanged();
        suggestionList.setVisibility(View.GONE);
        if (BaseConfig.getInstance().getQc_r() == 1) {
            tabLayout.setVisibility(View.VISIBLE);
        }
        viewPager.setVisibility(View.VISIBLE);

        pagerAdapter.getFirstFragment().setQuery(key);
        pagerAdapter.getSecondFragment().setQuery(key);

        try {
            File file = new File(getFilesDir().getPath() + "/youtube/historySuggestion.txt");
            if (!file.exists()) {
                SuggestionHistory suggestionHistory = new SuggestionHistory();
                FileUtils.writeFile(file, new Gson().toJson(suggestionHistory));
            }

            SuggestionHistory suggestionHistory = new Gson().fromJson(FileUtils.readFile(file), SuggestionHistory.class);

            // delete exist query key
            for (int i = 0; i < suggestionHistory.getItems().size(); i++) {
                if (key.equals(suggestionHistory.getItems().get(i))) {
                    suggestionHistory.getItems().remove(i);
                    // Stepping the index back after a removal makes the element shifted into slot
                    // i get checked too, so adjacent duplicates are all removed.
                    i--;
                }
            }

            // Empty keys are not recorded, but the file is still rewritten with their copies
            // removed.
            if (!TextUtils.isEmpty(key))
                suggestionHistory.getItems().add(0, key);
            FileUtils.writeFile(file, new Gson().toJson(suggestionHistory));
        } catch (Exception ignored) {
        }
    }

    @Override
    public void onBackPressed() {
        // BaseActivity's handlePopupBack gets the first chance; when it returns true the back
        // press is consumed here.
        if (handlePopupBack(null)){
            return;
        }

        // The keyboard is hidden using the suggestion list's window token before the default back
        // handling runs.
        if (suggestionList != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(suggestionList.getWindowToken(), 0);
        }

        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Views and listeners are wired before the pager, and an empty-text SuggestTask runs last.
        // suggestionList and suggestionAdapter must exist before any SuggestTask callback fires,
        // since those callbacks touch both.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);

        popupOverlay = findViewById(R.id.activity_search_bgPopupWindow);

        tabLayout = (TabLayout) findViewById(R.id.activity_search_tabLayout);
        viewPager = (VPFixed) findViewById(R.id.activity_search_vp);
        suggestionList = (RecyclerView) findViewById(R.id.activity_search_rcView);
        suggestionList.setLayoutManager(new LinearLayoutManager(context));

        // action bar
        backButton = (ImageView) findViewById(R.id.activity_search_actionbar_ivBack);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        searchIcon = (ImageView) findViewById(R.id.activity_search_actionbar_ivSearch);
        searchIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // While the field is focused the icon clears it. clearFocus fires the focus
                // listener's own reset, and because afterTextChanged ignores unfocused edits,
                // clearing starts no search; requestFocus then restores an empty, focused field.
                if (searchInput.hasFocus()) {
                    // clear input search
                    searchInput.clearFocus();
                    searchInput.setText("");
                    searchInput.requestFocus();
                } else {
                    // When the field is not focused, the icon focuses it and forces the soft
                    // keyboard open.
                    searchInput.requestFocus();
                    // show keyboard
                    InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
                }
            }
        });

        searchInput = (AppCompatEditText) findViewById(R.id.activity_search_actionbar_etSearch);
        // The icon mirrors focus, close while focused and search otherwise. Losing focus also
        // empties the text, and that reset starts nothing because afterTextChanged checks focus.
        searchInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // change icon
                if (hasFocus) {
                    searchIcon.setImageResource(R.drawable.ic_close_white_48dp);
                } else {
                    searchIcon.setImageResource(R.drawable.ic_search_white_48dp);
                    searchInput.setText("");
                }
            }
        });

        // prefix search
        searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Only edits made while focused react. When getQc_r() is 0, every keystroke runs
                // performSearch directly. Otherwise any running SuggestTask is cancelled and a new
                // one starts for the current text, so only the newest text's suggestions reach the
                // list.
                if (searchInput.isFocused()) {
                    if (BaseConfig.getInstance().getQc_r() == 0) {
                        // direct search
                        performSearch(searchInput.getText().toString());
                    } else {
                        if (suggestTask != null && !suggestTask.isCancelled())
                            suggestTask.cancel(true);
                        suggestTask = new SuggestTask();
                        suggestTask.execute(searchInput.getText().toString());
                    }
                }

            }
        });

        searchInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                // The keyboard's search action hides the keyboard, cancels pending suggestions so
                // their results cannot refill the list, and searches the current text. Other
                // actions return false and get default handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(suggestionList.getWindowToken(), 0);
                    if (suggestTask != null && !suggestTask.isCancelled())
                        suggestTask.cancel(true);

                    performSearch(searchInput.getText().toString());
                    return true;
                }
                return false;
            }
        });

        // end action bar
        suggestionAdapter = new SuggestionAdapter(context, suggestions, new SuggestionClickListener() {
            // Tapping a suggestion hides the keyboard, cancels any pending suggestion load and
            // searches the tapped keyword, the same steps as the keyboard search action.
            @Override
            public void onSuggestionClick(String keyword) {
                // close soft keyboard
                if (suggestionList != null) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(suggestionList.getWindowToken(), 0);
                }
                // huỷ task nếu đang chạy
                if (suggestTask != null && !suggestTask.isCancelled())
                    suggestTask.cancel(true);

                performSearch(keyword);
            }
        });
        suggestionList.setAdapter(suggestionAdapter);

        // init page view
        int pos = 0;
        // The pager's starting position comes from the launching intent's "position" extra, and
        // falls back to 0 when there are no extras or no such key.
        if (getIntent().getExtras() != null) {
            Bundle bundle = getIntent().getExtras();
            pos = bundle.getInt("position", 0);
        }
        pagerAdapter = new SearchPagerAdapter(getSupportFragmentManager(), pos);
        viewPager.setAdapter(pagerAdapter);
        // tabLayout
        tabLayout.setupWithViewPager(viewPager);
        // Keeps the selected tab in step with page swipes.
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));

        // This empty-text task loads the saved history as the first suggestions. It is held in a
        // local variable rather than the suggestTask field, so the cancel calls that go through
        // the field do not reach it.
        SuggestTask suggestTask = new SuggestTask();
        suggestTask.execute("");

        // khi vào màn hình search thì focus lun vào input search
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            searchInput.requestFocus();
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
        }

        // When getQc_r() is 0, the input shows the search string as its hint.
        if (BaseConfig.getInstance().getQc_r() == 0)
            searchInput.setHint(getString(R.string.search));
    }

    /**
     * Runs on the main thread after BaseActivity has handled the event, and any exception is
     * swallowed. Open fades the overlay to full opacity over 400 ms and makes it visible as the
     * fade starts. Close fades it to transparent and sets it GONE only when the fade ends, so it
     * stays visible while fading out.
     */
    @Override
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(ActionEvent event) {
        super.onMessageEvent(event);
        try {
            switch (event.getAction()) {
                case "action_list_file_open_popup":
                    popupOverlay.animate()
                            .setDuration(400)
                            .alpha(1)
                            .setListener(new Animator.AnimatorListener() {
                                @Override
                                public void onAnimationStart(Animator animation) {
                                    popupOverlay.setVisibility(View.VISIBLE);
                                }

                                @Override
                                public void onAnimationEnd(Animator animation) {

                                }

                                @Override
                                public void onAnimationCancel(Animator animation) {

                                }

                                @Override
                                public void onAnimationRepeat(Animator animation) {

                                }
                            })
                            .start();
                    break;

                case "action_list_file_close_popup":
                    popupOverlay.animate()
                            .setDuration(400)
                            .alpha(0)
                            .setListener(new Animator.AnimatorListener() {
                                @Override
                                public void onAnimationStart(Animator animation) {

                                }

                                @Override
                                public void onAnimationEnd(Animator animation) {
                                    popupOverlay.setVisibility(View.GONE);
                                }

                                @Override
                                public void onAnimationCancel(Animator animation) {

                                }

                                @Override
                                public void onAnimationRepeat(Animator animation) {

                                }
                            })
                            .start();
                    break;

                case "action_gen_new_data":
                    if (pagerAdapter != null) {
                        // Passes the first fragment's current query back through setQuery,
                        // re-applying the same query.
                        pagerAdapter.getFirstFragment().setQuery(pagerAdapter.getFirstFragment().getQuery());
                    }
                    break;
            }
        } catch (Exception ignored) {
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }
}

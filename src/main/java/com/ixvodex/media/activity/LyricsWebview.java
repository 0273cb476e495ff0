package com.ixvodex.media.activity;

import android.app.Activity;
import android.content.ClipboardManager;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.base.ThemeActivity;
import util.FileUtils;
import util.Logger;

import com.alnolor.base.view.TextViewExt;
import com.musicplayer.mp3player.media.musicplayer2020.R;

import java.io.File;

/**
 * Lets the user search the web for a track's lyrics, then offers to save any text copied to the
 * clipboard as that track's lyrics file.
 */
public class LyricsWebview extends ThemeActivity{

    private SwipeRefreshLayout refreshLayout;
    private WebView webView;
    private RelativeLayout helpLayout;
    private TextViewExt helpOkButton;
    private TextViewExt noButton;

    private LinearLayout secondHelpLayout;
    private TextViewExt lyricsText;
    private TextViewExt yesButton;
    /**
     * Starts empty so the search URL can be built even before the extras are read.
     */
    private String query = "";
    private String artistName;
    private String trackName;
    private ClipboardManager.OnPrimaryClipChangedListener clipChangedListener;

    /**
     * Reports RESULT_CANCELED to the caller, so it can tell a plain back from a saved lyrics file.
     */
    private void onBackClicked(View view) {
        setResult(Activity.RESULT_CANCELED);
        onBackPressed();
    }

    private void onHelpOkClicked(View view) {
        helpLayout.setVisibility(View.GONE);
    }

    private void onSecondHelpNoClicked(View view) {
        secondHelpLayout.setVisibility(View.GONE);
    }

    /**
     * Only spaces become "+". Other characters in the query are placed into the URL as they are.
     */
    private void loadSearchPage() {
        webView.loadUrl("https://www.google.com/search?q=lyrics+" + query.replaceAll(" ", "+"));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lyrics_webview);
        refreshLayout = (SwipeRefreshLayout) this.findViewById(R.id.lyrics_webview_srl);
        this.findViewById(R.id.lyrics_webview_actionbar_ivBack).setOnClickListener((v) -> onBackClicked(v));

        webView = (WebView) findViewById(R.id.lyrics_webview_webview);
        helpLayout = (RelativeLayout) this.findViewById(R.id.lyrics_webivew_help);
        helpOkButton = (TextViewExt) this.findViewById(R.id.lyrics_webivew_help_tvOk);
        helpOkButton.setOnClickListener((v) -> onHelpOkClicked(v));

        secondHelpLayout = (LinearLayout) this.findViewById(R.id.lyrics_webivew_help2);
        yesButton = (TextViewExt) this.findViewById(R.id.lyrics_webivew_help2_tvYes);
        noButton = (TextViewExt) this.findViewById(R.id.lyrics_webivew_help2_tvNo);
        lyricsText = (TextViewExt)this.findViewById(R.id.lyrics_webivew_help2_tvLyrics);
        noButton.setOnClickListener((v) -> onSecondHelpNoClicked(v));
        // Assumes the starting Intent carries extras. Without any, getExtras() returns null and
        // this line throws.
        query = getIntent().getExtras().getString("q");
        artistName = getIntent().getExtras().getString("artist");
        trackName = getIntent().getExtras().getString("trackname");
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                helpLayout.setVisibility(View.VISIBLE);
                refreshLayout.setRefreshing(false);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                webView.setVisibility(View.VISIBLE);
            }
        });
        loadSearchPage();
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A swipe always reloads the original search and does not reload the page
                // currently shown.
                loadSearchPage();
            }
        });
        // Text copied from the page is offered to be saved as the track's lyrics
        final ClipboardManager clipboardManager = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
        // The listener fires for any clipboard change in the whole system while it is registered,
        // not only for copies made in this WebView.
        clipChangedListener = new ClipboardManager.OnPrimaryClipChangedListener() {
            @Override
            public void onPrimaryClipChanged() {
                try {
                    // The whole chain is guarded by the surrounding catch. An empty clipboard, a
                    // missing item or non-text content is silently ignored.
                    final String text = clipboardManager.getPrimaryClip().getItemAt(0).getText().toString();
                    if(!TextUtils.isEmpty(text)) {
                        helpLayout.setVisibility(View.GONE);
                        secondHelpLayout.setVisibility(View.VISIBLE);
                        lyricsText.setText(text);
                        // Each clipboard change replaces this listener, so Yes always saves the
                        // most recently copied text.
                        yesButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                try {
                                    // The file name is built from the track and artist extras, so
                                    // a missing extra becomes "null" in the name.
                                    String path = getFilesDir().getPath() + "/lyrics/" + trackName + " - " + artistName + ".txt";
                                    FileUtils.writeFile(new File(path), text);
                                    setResult(Activity.RESULT_OK);
                                } catch (Exception e) {
                                    Logger.error("error write lyric file: " + e.getMessage());
                                }
                                // The activity finishes even when writing fails, in which case its
                                // result is left at the default.
                                finish();
                            }
                        });
                    }
                } catch (Exception e) {

                }
            }
        };
        clipboardManager.addPrimaryClipChangedListener(clipChangedListener);

    }

    @Override
    protected void onDestroy() {
        if (clipChangedListener != null) {
            ((ClipboardManager) getSystemService(CLIPBOARD_SERVICE)).removePrimaryClipChangedListener(clipChangedListener);
        }
        super.onDestroy();
    }
}

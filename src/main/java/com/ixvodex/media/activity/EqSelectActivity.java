/*
 * Shows equalizer presets in a list and lets the user pick one or add a new one. Picking a preset
 * returns its id to the caller with result code 11 and closes the screen. Closing by back returns
 * RESULT_OK with no data. The add panel takes a name, inserts a preset on a worker thread, then
 * hides itself and refreshes the list on the UI thread. An "isAdd" launch extra opens the add
 * panel as soon as the screen is created.
 */
package com.ixvodex.media.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import lib.player.app.BaseActivity;
import common.ui.activity.adapter.EqListAdapter;
import common.ui.activity.adapter.OnEqSelectListener;

import com.alnolor.base.model.BaseTypeface;
import com.musicplayer.mp3player.media.musicplayer2020.R;
import com.ixvodex.media.app.App;
import app.data.EqualizerPreset;

public class EqSelectActivity extends BaseActivity {

    private RecyclerView recyclerView;
    private EqListAdapter adapter;
    private App app;
    private ImageView addButton;
    private ImageView backButton;
    /**
     * Overlay holding the name input and its OK and Cancel buttons; the add button and the "isAdd"
     * extra show it, and hideAddPanel closes it.
     */
    private RelativeLayout addPanel;
    private EditText nameInput;

    /**
     * Clears the input so the next opening starts empty, and closes the keyboard using the input's
     * window token.
     */
    private void hideAddPanel() {
        addPanel.setVisibility(View.GONE);
        nameInput.setText("");
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Activity.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(nameInput.getWindowToken(), 0);
    }

    @Override
    public void onBackPressed() {
        // The result is set before the base call finishes the activity, so the caller gets
        // RESULT_OK with no preset id.
        setResult(Activity.RESULT_OK);
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_eq);
        app = application;
        TextView tvTitle = findViewById(R.id.activity_select_eq_tvTitle);
        tvTitle.setTypeface(BaseTypeface.getInstance().getRegular());
        recyclerView = (RecyclerView) findViewById(R.id.activity_select_eq_rcView);
        adapter = new EqListAdapter(context, EqualizerPreset.getPresets(null), new OnEqSelectListener() {

            @Override
            public void onSelect(EqualizerPreset eqSetting) {
                Intent intent = new Intent();
                intent.putExtra("id", eqSetting.id);
                // Code 11 differs from RESULT_OK (-1), so the caller can tell a chosen preset,
                // carried in the "id" extra, from a plain close.
                setResult(11, intent);
                finish();
            }
        });
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        recyclerView.setAdapter(adapter);
        addButton = findViewById(R.id.activity_select_eq_ivAdd);
        addButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                addPanel.setVisibility(View.VISIBLE);
                nameInput.requestFocus();
                InputMethodManager imm = (InputMethodManager) context.getSystemService(Activity.INPUT_METHOD_SERVICE);
                // Focus comes first so the keyboard that is forced up types into the name input.
                imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 1);
            }
        });
        backButton = findViewById(R.id.activity_select_eq_ivBack);
        backButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Routed through onBackPressed so the close button sets the same result as the
                // system back key.
                onBackPressed();
            }
        });
        // The layout defaults suit the dark theme; the light theme gets a dark title color and
        // dark icons instead.
        if (!app.isDarkTheme()) {
            tvTitle.setTextColor(ContextCompat.getColor(context, R.color.theme_dar_color));
            backButton.setImageResource(R.drawable.ic_close_dark_48dp);
            addButton.setImageResource(R.drawable.ic_add_dark_48dp);
        }

        TextView tv_add_title = findViewById(R.id.favorite_view_rlAdd_tvTitle);
        TextView tv_add_ok = findViewById(R.id.favorite_view_rlAdd_tvOk);
        TextView tv_add_cancel = findViewById(R.id.favorite_view_rlAdd_tvCancel);
        nameInput = findViewById(R.id.favorite_view_rlAdd_et);

        tv_add_title.setTypeface(BaseTypeface.getInstance().getMedium());
        tv_add_ok.setTypeface(BaseTypeface.getInstance().getMedium());
        tv_add_cancel.setTypeface(BaseTypeface.getInstance().getMedium());
        nameInput.setTypeface(BaseTypeface.getInstance().getRegular());

        addPanel = findViewById(R.id.favorite_view_rlAdd);
        // A tap on the panel itself closes it the same way as Cancel.
        addPanel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                hideAddPanel();
            }
        });
        tv_add_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty name shows a toast and stops here, so nothing is inserted.
                if (nameInput.getText().toString() == null || nameInput.getText().toString().equals("")) {
                    Toast.makeText(context, getString(R.string.play_list_add_et_null), Toast.LENGTH_SHORT).show();
                    return;
                }
                // Store the new preset off the UI thread, then close the panel and refresh the list
                new Thread() {
                    @Override
                    public void run() {
                        // The new preset gets the typed name and zero for all seven numeric
                        // values.
                        EqualizerPreset preset = new EqualizerPreset(nameInput.getText().toString(), 0, 0, 0, 0, 0, 0, 0);
                        // insert returns the new row's id.
                        long presetId = app.database.presetDao().insert(preset);
                        // Uses the row id returned by insert, so this step must follow the
                        // insert.
                        EqualizerPreset.find(app.database.presetDao(), presetId);
                        // View changes must run on the UI thread, so hiding the panel and
                        // refreshing the list are posted back only after the insert is done, which
                        // lets the list show the new preset.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                hideAddPanel();
                                adapter.refresh();
                            }
                        });
                    }
                }.start();
            }
        });
        tv_add_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideAddPanel();
            }
        });
        try {
            // getExtras returns null when the launching intent has no extras; the resulting
            // exception is caught, so the screen then opens with only the list visible.
            Bundle bundle = getIntent().getExtras();
            if (bundle.getBoolean("isAdd", false)){
                addPanel.setVisibility(View.VISIBLE);
                nameInput.requestFocus();
                InputMethodManager imm = (InputMethodManager) context.getSystemService(Activity.INPUT_METHOD_SERVICE);
                // Same steps as the add button, so a launch with "isAdd" set to true opens
                // straight into the name input with the keyboard up.
                imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 1);
            }
        }catch (Exception ignored){
        }

    }
}

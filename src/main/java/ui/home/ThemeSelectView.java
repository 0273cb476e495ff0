/*
 * Shows one page of twelve theme swatches with a check image over the chosen one. The
 * constructor's page index picks which gradient drawables fill the swatches. The saved theme
 * number maps to page theme/12 and slot theme%12, and the check appears only on the matching page.
 * A tap moves the check to that swatch through showCheckAt and reports the page-relative slot to
 * the listener, with no page number attached.
 */
package ui.home;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;

import com.ixvodex.media.app.App;
import app.popup.AppSettings;
import com.musicplayer.mp3player.media.musicplayer2020.R;

public class ThemeSelectView extends RelativeLayout implements View.OnClickListener {


    /**
     * Stays null until setSelectThemeListener is called; taps before then only move the check.
     */
    private ThemeSelectListener listener;
    /**
     * The ConstraintLayout holding the swatches and the check; showCheckAt rewrites its
     * constraints.
     */
    private ConstraintLayout selectContainer;
    private ImageView checkIcon;
    /**
     * Page number chosen at construction; it selects the drawable set and is compared with the
     * saved theme divided by 12.
     */
    private int themeIndex = 0;

    private ImageView swatch0, swatch1, swatch2, swatch3, swatch4, swatch5, swatch6, swatch7, swatch8, swatch9, swatch10, swatch11;

    /**
     * Needs setupViews to have run, since it dereferences every view field. It clones the
     * container's current constraints so that other children keep theirs, then pins the check's
     * left and bottom edges to the target swatch. An index outside 0 to 11 matches no case and
     * keeps swatch0's id.
     */
    private void showCheckAt(int themeIdex){
        checkIcon.setVisibility(VISIBLE);
        ConstraintSet set = new ConstraintSet();
        set.clone(selectContainer);

        int id = swatch0.getId();

        switch (themeIdex){
            case 0:
                id = swatch0.getId();
                break;
            case 1:
                id = swatch1.getId();
                break;
            case 2:
                id = swatch2.getId();
                break;
            case 3:
                id = swatch3.getId();
                break;
            case 4:
                id = swatch4.getId();
                break;
            case 5:
                id = swatch5.getId();
                break;
            case 6:
                id = swatch6.getId();
                break;
            case 7:
                id = swatch7.getId();
                break;
            case 8:
                id = swatch8.getId();
                break;
            case 9:
                id = swatch9.getId();
                break;
            case 10:
                id = swatch10.getId();
                break;
            case 11:
                id = swatch11.getId();
                break;
        }

        // Left-to-left plus bottom-to-bottom puts the check in the swatch's bottom-left corner.
        set.connect(checkIcon.getId(), ConstraintSet.LEFT, id, ConstraintSet.LEFT);
        set.connect(checkIcon.getId(), ConstraintSet.BOTTOM, id, ConstraintSet.BOTTOM);


        // Applying the cloned set puts the new check constraints into effect on the container.
        set.applyTo(selectContainer);
    }

    /**
     * Index 0, 1 and 2 get their own drawable sets, and any other value, negative ones included,
     * gets the last set.
     */
    public ThemeSelectView(Context context, int index) {
        super(context);
        this.themeIndex = index;
        setupViews();
    }

    private void setupViews() {
        App app = (App) getContext().getApplicationContext();
        View view = inflate(getContext(), R.layout.view_select_theme, null);
        // Height comes from a dimension resource, while width fills the parent.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(-1, (int) getResources().getDimension(R.dimen.select_theme_size_vp_select));
        addView(view, params);
        // Looks up through this view rather than the inflated one, which works only because
        // addView has already attached it.
        selectContainer = (ConstraintLayout) findViewById(R.id.view_select_theme_select);

        checkIcon = view.findViewById(R.id.view_select_theme_ivCb);
        swatch0 =  view.findViewById(R.id.view_select_theme_select_0);
        swatch1 =  view.findViewById(R.id.view_select_theme_select_1);
        swatch2 =  view.findViewById(R.id.view_select_theme_select_2);
        swatch3 =  view.findViewById(R.id.view_select_theme_select_3);
        swatch4 =  view.findViewById(R.id.view_select_theme_select_4);
        swatch5 =  view.findViewById(R.id.view_select_theme_select_5);
        swatch6 =  view.findViewById(R.id.view_select_theme_select_6);
        swatch7 =  view.findViewById(R.id.view_select_theme_select_7);
        swatch8 =  view.findViewById(R.id.view_select_theme_select_8);
        swatch9 =  view.findViewById(R.id.view_select_theme_select_9);
        swatch10 =  view.findViewById(R.id.view_select_theme_select_10);
        swatch11 =  view.findViewById(R.id.view_select_theme_select_11);


        // Page 0 changes only swatch0; swatches 1 to 11 keep whatever background the inflated
        // layout gives them.
        if (themeIndex == 0) {
            swatch0.setBackgroundResource(R.drawable.background_gradient_0_select);
        } else if (themeIndex == 1) {

            // Page 1 maps slot n to gradient 12+n, so the drawable number equals the saved theme
            // value.
            swatch0.setBackgroundResource(R.drawable.background_gradient_12_select);
            swatch1.setBackgroundResource(R.drawable.background_gradient_13_select);
            swatch2.setBackgroundResource(R.drawable.background_gradient_14_select);
            swatch3.setBackgroundResource(R.drawable.background_gradient_15_select);
            swatch4.setBackgroundResource(R.drawable.background_gradient_16_select);
            swatch5.setBackgroundResource(R.drawable.background_gradient_17_select);
            swatch6.setBackgroundResource(R.drawable.background_gradient_18_select);
            swatch7.setBackgroundResource(R.drawable.background_gradient_19_select);
            swatch8.setBackgroundResource(R.drawable.background_gradient_20_select);
            swatch9.setBackgroundResource(R.drawable.background_gradient_21_select);
            swatch10.setBackgroundResource(R.drawable.background_gradient_22_select);
            swatch11.setBackgroundResource(R.drawable.background_gradient_23_select);
        } else if (themeIndex == 2) {
            swatch0.setBackgroundResource(R.drawable.background_gradient_24_select);
            swatch1.setBackgroundResource(R.drawable.background_gradient_25_select);
            swatch2.setBackgroundResource(R.drawable.background_gradient_26_select);
            swatch3.setBackgroundResource(R.drawable.background_gradient_27_select);
            swatch4.setBackgroundResource(R.drawable.background_gradient_28_select);
            swatch5.setBackgroundResource(R.drawable.background_gradient_29_select);
            swatch6.setBackgroundResource(R.drawable.background_gradient_30_select);
            swatch7.setBackgroundResource(R.drawable.background_gradient_31_select);
            swatch8.setBackgroundResource(R.drawable.background_gradient_32_select);
            swatch9.setBackgroundResource(R.drawable.background_gradient_33_select);
            swatch10.setBackgroundResource(R.drawable.background_gradient_34_select);
            swatch11.setBackgroundResource(R.drawable.background_gradient_35_select);
        } else {
            // Slot n gets gradient 36+n, consistent with theme value 3*12+n.
            swatch0.setBackgroundResource(R.drawable.background_gradient_36_select);
            swatch1.setBackgroundResource(R.drawable.background_gradient_37_select);
            swatch2.setBackgroundResource(R.drawable.background_gradient_38_select);
            swatch3.setBackgroundResource(R.drawable.background_gradient_39_select);
            swatch4.setBackgroundResource(R.drawable.background_gradient_40_select);
            swatch5.setBackgroundResource(R.drawable.background_gradient_41_select);
            swatch6.setBackgroundResource(R.drawable.background_gradient_42_select);
            swatch7.setBackgroundResource(R.drawable.background_gradient_43_select);
            swatch8.setBackgroundResource(R.drawable.background_gradient_44_select);
            swatch9.setBackgroundResource(R.drawable.background_gradient_45_select);
            swatch10.setBackgroundResource(R.drawable.background_gradient_46_select);
            swatch11.setBackgroundResource(R.drawable.background_gradient_47_select);
        }

        // Each page holds 12 themes; mark the saved one only if it is on this page
        if(AppSettings.getInstance().getThemeColor()/12==themeIndex){
            // Example: saved theme 27 gives 27/12 = 2, so only page 2 shows the check, at slot 27
            // % 12 = 3, over swatch3, whose drawable is gradient 27.
            showCheckAt(AppSettings.getInstance().getThemeColor()%12);
        }else checkIcon.setVisibility(GONE);

        // All twelve swatches share this view as their listener, and onClick tells them apart by
        // id.
        swatch0.setOnClickListener(this);
        swatch1.setOnClickListener(this);
        swatch2.setOnClickListener(this);
        swatch3.setOnClickListener(this);
        swatch4.setOnClickListener(this);
        swatch5.setOnClickListener(this);
        swatch6.setOnClickListener(this);
        swatch7.setOnClickListener(this);
        swatch8.setOnClickListener(this);
        swatch9.setOnClickListener(this);
        swatch10.setOnClickListener(this);
        swatch11.setOnClickListener(this);


    }

    /**
     * Gives callers the check image itself, so they can change it outside showCheckAt.
     */
    public ImageView getIvCb(){
        return checkIcon;
    }

    @Override
    public void onClick(View v) {
        // Any exception from moving the check or from the listener is swallowed, so a tap can fail
        // silently.
        try {
            // Zero covers swatch0 and any id that matches no case.
            int selectIndex = 0;
            // Switching on R.id values requires them to be compile-time constants, as they are in
            // an application module.
            switch (v.getId()) {
                case R.id.view_select_theme_select_0:

                    break;
                case R.id.view_select_theme_select_1:
                    selectIndex = 1;

                    break;
                case R.id.view_select_theme_select_2:
                    selectIndex = 2;

                    break;
                case R.id.view_select_theme_select_3:
                    selectIndex = 3;

                    break;
                case R.id.view_select_theme_select_4:
                    selectIndex = 4;

                    break;
                case R.id.view_select_theme_select_5:
                    selectIndex = 5;

                    break;case R.id.view_select_theme_select_6:
                    selectIndex = 6;

                    break;
                case R.id.view_select_theme_select_7:
                    selectIndex = 7;

                    break;
                case R.id.view_select_theme_select_8:
                    selectIndex = 8;

                    break;
                case R.id.view_select_theme_select_9:
                    selectIndex = 9;

                    break;
                case R.id.view_select_theme_select_10:
                    selectIndex = 10;

                    break;
                case R.id.view_select_theme_select_11:
                    selectIndex = 11;

                    break;
            }
            // The check moves before the listener is told, so it shows even when no listener is
            // set.
            showCheckAt(selectIndex);
            // Passes only the slot 0 to 11; it carries no page index.
            if (listener != null)
                listener.onThemeSelected(selectIndex);
        } catch (Exception e) {
        }
    }

    /**
     * Replaces any earlier listener, and passing null stops the callbacks.
     */
    public void setSelectThemeListener(ThemeSelectListener listener) {
        this.listener = listener;
    }
}

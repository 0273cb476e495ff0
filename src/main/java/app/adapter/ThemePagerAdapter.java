/*
 * Shows four ThemeSelectView pages in a ViewPager and merges their selections into a single theme
 * index. Each view is built once in the constructor with its page number and kept for the
 * adapter's life, so instantiateItem re-adds the same instance after destroyItem removes it. When
 * a page reports a choice, its handler hides the check icon on the other three pages. It then
 * forwards the index, offset by 12 for each page before it, to the registered ThemeSelectListener.
 */
package app.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import ui.home.ThemeSelectView;

public class ThemePagerAdapter extends PagerAdapter {
    private ThemeSelectView themeViewOne;
    private ThemeSelectView themeViewTwo;
    private ThemeSelectView themeViewThree;
    private ThemeSelectView themeViewFour;
    /**
     * Set later through setThemeSelectListener. Choices made before then are not forwarded.
     */
    private ThemeSelectListener listener;

    public ThemePagerAdapter(Context context){
        themeViewOne = new ThemeSelectView(context, 0);
        themeViewTwo = new ThemeSelectView(context, 1);
        themeViewThree = new ThemeSelectView(context, 2);
        themeViewFour = new ThemeSelectView(context, 3);

        themeViewOne.setSelectThemeListener(new ui.home.ThemeSelectListener() {
            @Override
            public void onThemeSelected(int index) {
                themeViewTwo.getIvCb().setVisibility(View.GONE);
                themeViewThree.getIvCb().setVisibility(View.GONE);
                themeViewFour.getIvCb().setVisibility(View.GONE);
                if(listener != null){
                    listener.onThemeSelected(index);
                }
            }
        });

        // Each page reports its own index; offset it by 12 per page
        themeViewTwo.setSelectThemeListener(new ui.home.ThemeSelectListener() {
            @Override
            public void onThemeSelected(int index) {
                themeViewOne.getIvCb().setVisibility(View.GONE);
                themeViewThree.getIvCb().setVisibility(View.GONE);
                themeViewFour.getIvCb().setVisibility(View.GONE);
                if(listener != null){
                    // Item 3 on this second page is reported as 15.
                    listener.onThemeSelected(index + 12);
                }
            }
        });

        themeViewThree.setSelectThemeListener(new ui.home.ThemeSelectListener() {
            @Override
            public void onThemeSelected(int index) {
                themeViewOne.getIvCb().setVisibility(View.GONE);
                themeViewTwo.getIvCb().setVisibility(View.GONE);
                themeViewFour.getIvCb().setVisibility(View.GONE);
                if(listener != null){
                    listener.onThemeSelected(index + 24);
                }
            }
        });

        themeViewFour.setSelectThemeListener(new ui.home.ThemeSelectListener() {
            @Override
            public void onThemeSelected(int index) {
                themeViewOne.getIvCb().setVisibility(View.GONE);
                themeViewTwo.getIvCb().setVisibility(View.GONE);
                themeViewThree.getIvCb().setVisibility(View.GONE);
                if(listener != null){
                    listener.onThemeSelected(index + 36);
                }
            }
        });
    }

    @Override
    public int getCount() {
        // Fixed page count, matching the four views.
        return 4;
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        // Each page object is the view itself, as returned by instantiateItem.
        return view == o;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Titles are the zero-based page numbers as text, "0" to "3".
        return position + "";
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        if(position == 0){
            container.addView(themeViewOne);
            return themeViewOne;
        }
        if(position == 1){
            container.addView(themeViewTwo);
            return themeViewTwo;
        }
        if(position == 2){
            container.addView(themeViewThree);
            return themeViewThree;
        }
        // Any position other than 0, 1 or 2 falls through to the fourth view.
        container.addView(themeViewFour);
        return themeViewFour;
    }

    /**
     * Replaces any earlier listener. Passing null stops forwarding, since each page handler checks
     * for it.
     */
    public void setThemeSelectListener(ThemeSelectListener listener){
        this.listener = listener;
    }

}

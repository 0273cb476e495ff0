/*
 * Builds the two-page search pager with one result fragment per source, ordered by the position
 * given. It keeps references to both fragments so the search screen can reach them through the
 * getters.
 */
package lib.player.app.adapter;

import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.ixvodex.media.app.App;
import com.musicplayer.mp3player.media.musicplayer2020.R;

import lib.player.app.search.SearchResultFragment;

/**
 * The two result pages of the search screen: online videos and watched videos. The position
 * given picks the kind of the first page.
 */
public class SearchPagerAdapter extends FragmentPagerAdapter {
    private SearchResultFragment firstFragment;
    private SearchResultFragment secondFragment;

    public SearchPagerAdapter(FragmentManager fm, int position) {
        super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        // Only SOURCE_HISTORY puts history first; any other value, such as 0 or 5, puts online
        // first. The second page always gets the other source.
        int first = position == SearchResultFragment.SOURCE_HISTORY ? SearchResultFragment.SOURCE_HISTORY : SearchResultFragment.SOURCE_ONLINE;
        firstFragment = SearchResultFragment.newInstance(first);
        secondFragment = SearchResultFragment.newInstance(first == SearchResultFragment.SOURCE_ONLINE ? SearchResultFragment.SOURCE_HISTORY : SearchResultFragment.SOURCE_ONLINE);
    }

    public SearchResultFragment getFirstFragment() {
        return firstFragment;
    }

    public SearchResultFragment getSecondFragment() {
        return secondFragment;
    }

    @Override
    public Fragment getItem(int position) {
        // Returns the fragment already built in the constructor rather than a new one, so each
        // page keeps one instance.
        return position == 0 ? firstFragment : secondFragment;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // When the FragmentManager still holds a fragment for this page, for example after the
        // activity is recreated, super returns that one without calling getItem. Storing it keeps
        // the getters pointing at the fragment that is actually shown.
        Object item = super.instantiateItem(container, position);
        if (position == 0) {
            firstFragment = (SearchResultFragment) item;
        } else {
            secondFragment = (SearchResultFragment) item;
        }
        return item;
    }

    @Override
    public int getCount() {
        return 2;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // The title follows the fragment's own source, not the page index, so with history first,
        // page 0 gets the history title.
        int source = position == 0 ? firstFragment.getSource() : secondFragment.getSource();
        return App.getInstance().getString(source == SearchResultFragment.SOURCE_ONLINE ? R.string.search : R.string.home_bottom_bar_title_history);
    }
}

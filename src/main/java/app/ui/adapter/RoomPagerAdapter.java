/*
 * Supplies room fragments to a ViewPager. Pages are matched to fragment identity rather than
 * position, so the list can be swapped for a reordered or shorter one. getItemId and
 * getItemPosition together decide which existing pages are kept, moved or removed.
 */
package app.ui.adapter;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * One page per room fragment. The list can be replaced while the pager is showing: kept fragments
 * move to their new position, fragments no longer in the list are dropped.
 */
public final class RoomPagerAdapter extends FragmentPagerAdapter {

    private List<Fragment> fragments;

    public RoomPagerAdapter(@NonNull FragmentManager fm, int behavior, @Nullable List<Fragment> fragments) {
        super(fm, behavior);
        // A null list becomes an empty one, so getCount returns 0 instead of throwing.
        this.fragments = fragments == null ? new ArrayList<>() : fragments;
    }

    /**
     * Call notifyDataSetChanged afterwards to update the pages.
     */
    public void setFragments(@Nullable List<Fragment> fragments) {
        // The list is stored as given, not copied, so later changes the caller makes to it show up
        // here too.
        this.fragments = fragments == null ? new ArrayList<>() : fragments;
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    /**
     * The pager finds an added fragment again by this id, so it follows the fragment and not its
     * position.
     */
    @Override
    public long getItemId(int position) {
        return fragments.get(position).hashCode();
    }

    @Override
    public int getItemPosition(@NonNull Object object) {
        int index = fragments.indexOf(object);
        // POSITION_NONE makes the pager remove a fragment that has left the list; any other index
        // moves that page to the index.
        return index < 0 ? POSITION_NONE : index;
    }
}

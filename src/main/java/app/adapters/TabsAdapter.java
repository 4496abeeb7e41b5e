/*
 * Feeds a pager with fragments registered in order. Three parallel lists keep, for each position,
 * its fragment, tab title and integer id. Call addFragment for every tab before the pager asks for
 * items; getItem then gives the fragment a Bundle holding its position and id and returns that
 * same instance.
 */
package app.adapters;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

public class TabsAdapter extends FragmentPagerAdapter {

    //Crear aquí listas con los fragmentos a mostrar y con sus títulos en las vistas
    private final List<Fragment> fragments = new ArrayList<>();
    private final List<String> titles = new ArrayList<>();
    private final List<Integer> fragmentIds = new ArrayList<>();

    public TabsAdapter(FragmentManager fragmentManager) {
        super(fragmentManager);
    }

    @Override
    public Fragment getItem(int position) {
        Bundle args = new Bundle();
        args.putInt("position", position);
        args.putInt("id", getFragmentId(position));
        // Runs each time the pager requests this position, so any earlier arguments on the
        // fragment are replaced by a fresh Bundle with the same two values.
        fragments.get(position).setArguments(args);
        return fragments.get(position);
    }

    /**
     * The three lists grow together and nothing removes from them, so index i in each one always
     * describes the same tab.
     */
    public void addFragment(Fragment fragment, String title, int id) {
        fragments.add(fragment);
        titles.add(title);
        fragmentIds.add(id);
    }

    /**
     * A position outside 0 to getCount()-1 throws IndexOutOfBoundsException.
     */
    public Integer getFragmentId(int position) {
        return fragmentIds.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles.get(position);
    }

}

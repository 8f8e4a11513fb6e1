/*
 * Hosts a two-tab screen whose tabs are icons and whose pages are a DeviceFragment and a
 * FolderFragment. onCreateView inflates the layout, then onViewCreated finds the TabLayout and
 * ViewPager and wires them together. Swiping moves the tab selection, and tapping a tab moves the
 * pager. The selected tab's icon is tinted colorPrimaryDark and unselected icons black, using
 * BlendModeColorFilter on Android 10 and later and the PorterDuff overload before that.
 */
package cn.pelletor.studio.fragment;

import android.content.Context;
import android.graphics.BlendMode;
import android.graphics.BlendModeColorFilter;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.pelletor.ealbum.R;
import com.google.android.material.tabs.TabLayout;

public final class MainTabsFragment extends Fragment {

    public TabLayout tabLayout;
    public ViewPager pager;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        super.onViewCreated(view, savedInstanceState);

        tabLayout = view.findViewById(R.id.tab_layout);
        pager = view.findViewById(R.id.pager);

        // This must come after both lookups, since setupTabs uses tabLayout and pager directly.
        setupTabs();

    }

    private final void setupTabs() {
        TabLayout.Tab deviceTab = tabLayout.newTab();
        deviceTab.setIcon(R.drawable.ic_device);
        tabLayout.addTab(deviceTab);
        TabLayout.Tab albumTab = tabLayout.newTab();
        albumTab.setIcon(R.drawable.ic_album);
        tabLayout.addTab(albumTab);
        FragmentManager fragmentManager = getParentFragmentManager();
        // Read after both tabs are added, so the pager is sized to two pages.
        int tabCount = tabLayout.getTabCount();
        TabPagerAdapter pagerAdapter = new TabPagerAdapter(fragmentManager, tabCount);
        pager.setAdapter(pagerAdapter);
        Context context = requireContext();
        int color = ContextCompat.getColor(context, R.color.colorPrimaryDark);
        // Tint the icon of the initially selected first tab
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // Only the first tab is tinted here, because the tab-selected listener is registered
            // later and does not fire for that initial selection.
            TabLayout.Tab firstTab = tabLayout.getTabAt(0);
            Drawable icon = firstTab.getIcon();
            // BlendModeColorFilter exists only from API 29, hence the version check.
            icon.setColorFilter(new BlendModeColorFilter(color, BlendMode.SRC_IN));
        } else {
            TabLayout.Tab firstTab = tabLayout.getTabAt(0);
            Drawable icon = firstTab.getIcon();
            icon.setColorFilter(color, PorterDuff.Mode.SRC_IN);
        }
        // Keeps the tab selection in step with swipes; a swipe then selects the tab, which runs
        // onTabSelected below.
        pager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // When the selection came from a swipe, the pager is already on this page.
                getPager().setCurrentItem(tab.getPosition());
                Context context = MainTabsFragment.this.requireContext();
                int color = ContextCompat.getColor(context, R.color.colorPrimaryDark);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    Drawable icon = tab.getIcon();
                    icon.setColorFilter(new BlendModeColorFilter(color, BlendMode.SRC_IN));
                    return;
                }
                Drawable icon = tab.getIcon();
                icon.setColorFilter(color, PorterDuff.Mode.SRC_IN);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                Context context = MainTabsFragment.this.requireContext();
                // Unselected icons go back to black, so only the current tab stands out.
                int color = ContextCompat.getColor(context, R.color.black);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    Drawable icon = tab.getIcon();
                    icon.setColorFilter(new BlendModeColorFilter(color, BlendMode.SRC_IN));
                    return;
                }
                Drawable icon = tab.getIcon();
                icon.setColorFilter(color, PorterDuff.Mode.SRC_IN);

            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        return rootView = inflater.inflate(R.layout.layout_all_fragments, container, false);
    }

    public final ViewPager getPager() {
        return pager;
    }

    /**
     * Creates page fragments on demand for the ViewPager: position 0 is DeviceFragment, position 1
     * is FolderFragment, and any other position gets an empty Fragment.
     */
    public static final class TabPagerAdapter extends FragmentPagerAdapter {
        private int tabCount;

        public TabPagerAdapter(FragmentManager fm, int tabCount) {
            super(fm);
            this.tabCount = tabCount;
        }

        @Override
        public Fragment getItem(int position) {
            Fragment fragment = new Fragment();
            if (position == 0) {
                fragment = new DeviceFragment();
            } else if (position == 1) {
                fragment = new FolderFragment();
            }
            return fragment;


        }

        @Override
        public int getCount() {
            // Equals the tab count given at construction, so pages and tabs match one to one.
            return tabCount;
        }
    }

    private View rootView;
}

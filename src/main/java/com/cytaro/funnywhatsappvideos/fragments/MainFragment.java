/*
 * Builds a three-page swipeable screen of HomeFragment pages, and each page learns which tab it
 * serves from a "tab_id" argument. onCreateView inflates the layout, reads the "from_notif" flag,
 * and takes the ViewPager and the host activity's TabLayout. onActivityCreated then fills the
 * pager and links the tab strip to it.
 */
package com.cytaro.funnywhatsappvideos.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cytaro.funnywhatsappvideos.R;
import com.cytaro.funnywhatsappvideos.adapters.FragmentPagerAdapter;
import com.cytaro.funnywhatsappvideos.ui.MainActivity;
import com.cytaro.funnywhatsappvideos.utils.Constants;

public class MainFragment extends Fragment {

    private ViewPager viewPager;
    private TabLayout tabs;
    private boolean fromNotif;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_main, container, false);
        // getArguments() must be non-null here, so this fragment has to be created with an
        // argument bundle. A missing "from_notif" key reads as false.
        fromNotif = getArguments().getBoolean("from_notif");
        init(view);
        return view;
    }

    private void init(View parent) {
        viewPager = (ViewPager) parent.findViewById(R.id.viewpager);
        // The cast requires the host to be MainActivity. The tab strip belongs to the activity,
        // not to this fragment's layout.
        tabs = ((MainActivity) getActivity()).tabs;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setupViewpager();
    }

    private void setupViewpager() {
        // The child fragment manager makes the nested pages belong to this fragment rather than to
        // the activity.
        FragmentPagerAdapter adapter = new FragmentPagerAdapter(getChildFragmentManager());
        adapter.addFragment(getHomeFragment(Constants.TABS.TAB_HOME), "Home");
        adapter.addFragment(getHomeFragment(Constants.TABS.TAB_LATEST), "Latest");
        adapter.addFragment(getHomeFragment(Constants.TABS.TAB_MOST_VIEWED), "Top");
        viewPager.setAdapter(adapter);

        // Without a TabLayout the pager still works, but no tab titles are shown.
        if (tabs != null) tabs.setupWithViewPager(viewPager);

        // Index 1 is the "Latest" page, the second one added above, so opening from a notification
        // lands there instead of on "Home".
        if (fromNotif)
            viewPager.setCurrentItem(1);
    }

    private Fragment getHomeFragment(int tabId) {
        Fragment fragment = new HomeFragment();
        Bundle bundle = new Bundle();
        // HomeFragment reads this key to know which of the three Constants.TABS lists it shows.
        bundle.putInt("tab_id", tabId);
        fragment.setArguments(bundle);
        return fragment;
    }

}

/*
 * Backs a tabbed ViewPager with fragments and their tab titles, kept in two lists with the same
 * index order. addFragment appends to both lists, so the page count comes from fragments and the
 * title at each position matches its fragment. As a FragmentStatePagerAdapter, it lets the pager
 * destroy off-screen fragments and keep only their saved state.
 */
package com.quavolio.evsato.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 탭 관련 ViewPager adapter
 */
public class UserMgtTabPagerAdapter extends FragmentStatePagerAdapter {
    private final List<Fragment> fragments = new ArrayList<>();
    private final List<String> titles = new ArrayList<>();

    public UserMgtTabPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    public void addFragment(Fragment fragment, String title) {
        fragments.add(fragment);
        titles.add(title);
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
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

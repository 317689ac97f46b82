/*
 * Supplies the two pages of the offline order tabs: the product list fragment at index 0 and the
 * order fragment at index 1, the tab whose title OfflineProductListAdapter updates with the cart
 * size. Both fragments are created once in the constructor and the same instances are returned on
 * every getItem. getCount returns the number passed in, so a value above 2 makes getItem throw
 * IndexOutOfBoundsException.
 */
package com.renmebex.lwsaleswise.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.renmebex.lwsaleswise.salesman_activities.offline_orders.OfflineOrderFragment;
import com.renmebex.lwsaleswise.salesman_activities.offline_orders.OfflineProductListFragment;

import java.util.ArrayList;
import java.util.List;

public class OfflineTabAdapter extends FragmentStatePagerAdapter {
    int mNumOfTabs;

    private List<Fragment> fragments;

    public OfflineTabAdapter(FragmentManager fm, int NumOfTabs) {
        super(fm);
        this.mNumOfTabs = NumOfTabs;
        fragments = new ArrayList<>();
        fragments.add(new OfflineProductListFragment());
        fragments.add(new OfflineOrderFragment());

    }

    @Override
    public Fragment getItem(int i) {
        System.out.println("Current Fragment return at position " + i + " by Adapter is " + fragments.get(i).getClass().getName());

        return fragments.get(i);
    }


    @Override
    public int getCount() {
        return mNumOfTabs;
    }

}

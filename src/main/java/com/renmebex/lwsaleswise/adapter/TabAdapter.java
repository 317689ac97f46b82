/*
 * Supplies the two pages of the online order tabs: PlaceOrderFragment at index 0 and
 * OrderListFragment at index 1. Both fragments are created once in the constructor, and getItem
 * returns the same instances each time. getCount returns the number passed in, so a value above 2
 * makes getItem throw IndexOutOfBoundsException.
 */
package com.renmebex.lwsaleswise.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.renmebex.lwsaleswise.salesman_activities.place_orders.OrderListFragment;
import com.renmebex.lwsaleswise.salesman_activities.place_orders.PlaceOrderFragment;

import java.util.ArrayList;
import java.util.List;

public class TabAdapter extends FragmentStatePagerAdapter {
    int mNumOfTabs;

    private List<Fragment> fragments;

    public TabAdapter(FragmentManager fm, int NumOfTabs) {
        super(fm);
        this.mNumOfTabs = NumOfTabs;
        fragments = new ArrayList<>();
        fragments.add(new PlaceOrderFragment());
        fragments.add(new OrderListFragment());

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

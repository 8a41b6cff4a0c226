/*
 * Pages through a JSON array of hymns, building one HymnFragment per page from the array element
 * at that index. The page count is the array size.
 */
package com.prirezo.guhimbaza.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.google.gson.JsonArray;
import com.prirezo.guhimbaza.fragment.HymnFragment;

public class HymnAdapter extends FragmentStatePagerAdapter {

    private JsonArray hymnArray;


    public HymnAdapter(FragmentManager fm, JsonArray hymnArray) {
        // This behavior lets only the visible page reach the resumed state; neighbouring pages
        // stay started.
        super(fm, FragmentStatePagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        this.hymnArray = hymnArray;
    }

    @Override
    public Fragment getItem(int i) {
        // Each element must be a JSON object, since getAsJsonObject throws for any other element
        // type.
        return HymnFragment.newInstance(hymnArray.get(i).getAsJsonObject());
    }

    @Override
    public int getCount() {
        return hymnArray.size();
    }
}

/*
 * Supplies one detail fragment per news item to a pager. Each fragment receives, as JSON under
 * "newsItemList", the item at its own position followed by the next item when one exists.
 */
package sg.eldaza.mobile.adapter;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.google.gson.Gson;

import java.util.ArrayList;

import sg.eldaza.mobile.domain.PropertyNewsPO;
import sg.eldaza.mobile.fragment.PropertyNewsDetailFragment;

public class PropertyNewsPagerAdapter extends FragmentStatePagerAdapter {

    ArrayList<PropertyNewsPO> newsList;

    public PropertyNewsPagerAdapter(FragmentManager fm, ArrayList<PropertyNewsPO> list) {
        super(fm);

        this.newsList = list;
    }

    @Override
    public Fragment getItem(int position) {
        Fragment fragment = new PropertyNewsDetailFragment();


        // The next item is added only when one exists. In a list of 3, position 1 gets items 1 and
        // 2, while position 2 gets only item 2.
        ArrayList<PropertyNewsPO> twoNewsItems = new ArrayList<>();
        twoNewsItems.add(newsList.get(position));

        if (position < newsList.size() - 1) {
            twoNewsItems.add(newsList.get(position + 1));
        }

        // The pair is passed as a Gson JSON string in the arguments Bundle, under the key
        // "newsItemList".
        Gson gson = new Gson();
        String newsItemList = gson.toJson(twoNewsItems);

        Bundle args = new Bundle();
        args.putString("newsItemList", newsItemList);


        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public int getCount() {
        return newsList.size();
    }
}

/*
 * A ViewPager adapter over a fixed list of prebuilt views. Each page's key object is the view
 * itself, which isViewFromObject compares by identity.
 */
package com.lanlelix.zcleaner.model;

import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import java.util.List;

public class ReadyoptionAdapter extends PagerAdapter {
    private List<View> views;
    public ReadyoptionAdapter(List<View> views) {
        this.views = views;
    }

    @Override
    public int getCount() {
        return views.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // True only for the same instance that instantiateItem returned.
        return view == object;
    }

    @Override
    public Object instantiateItem( ViewGroup container, int position) {
        // A view can have only one parent, so a view still attached elsewhere is detached first.
        // This clears every child of that old parent, not only this view.
        ViewGroup viewGroup = (ViewGroup) views.get(position).getParent();
        if (viewGroup != null) {
            viewGroup.removeAllViews();
        }
        container.addView(views.get(position));
        return views.get(position);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Removes the page by its position in views, ignoring object.
        container.removeView(views.get(position));
    }
}

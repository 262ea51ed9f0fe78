/*
 * Wraps another PagerAdapter so a ViewPager sees an effectively unbounded page count. Most calls
 * go straight to the wrapped adapter, but instantiateItem shifts the pager position so that the
 * middle of the range reaches the wrapped adapter as position zero, letting the user scroll both
 * ways from there.
 */
package com.solrafen.snappii.calendar;

import android.os.Parcelable;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

public class InfinitePagerAdapter extends PagerAdapter {

    private PagerAdapter realAdapter;

    public InfinitePagerAdapter(PagerAdapter adapter) {
        realAdapter = adapter;
    }

    @Override
    public Parcelable saveState() {
        return realAdapter.saveState();
    }

    @Override
    public void restoreState(Parcelable state, ClassLoader loader) {
        realAdapter.restoreState(state, loader);
    }

    @Override
    public CharSequence getPageTitle(int pos) {
        return realAdapter.getPageTitle(pos);
    }

    @Override
    public float getPageWidth(int position) {
        return realAdapter.getPageWidth(position);
    }

    @Override
    public void startUpdate(ViewGroup container) {
        realAdapter.startUpdate(container);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // getCount() / 2 is Integer.MAX_VALUE / 2 = 1073741823. So pager position 1073741823
        // reaches the wrapped adapter as 0, the page before it as -1, and the page after it as 1.
        return realAdapter.instantiateItem(container, position - getCount() / 2);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        realAdapter.destroyItem(container, position, object);
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        realAdapter.setPrimaryItem(container, position, object);
    }

    @Override
    public void finishUpdate(ViewGroup container) {
        realAdapter.finishUpdate(container);
    }

    @Override
    public int getCount() {
        // The huge constant count is what makes the pager appear endless in both directions from
        // the centre page.
        return Integer.MAX_VALUE;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE makes the pager drop and recreate every page whenever notifyDataSetChanged
        // is called.
        return POSITION_NONE;
    }
}

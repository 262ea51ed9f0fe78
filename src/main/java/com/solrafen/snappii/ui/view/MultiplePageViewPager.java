/*
 * Listeners added through addOnPageChangeListener are also kept in a local list. setCurrentPage
 * can then replay onPageSelected when the requested page is already current. Listeners set through
 * the inherited setOnPageChangeListener are not in that list and are not replayed.
 */
package com.solrafen.snappii.ui.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.viewpager.widget.ViewPager;

import com.solrafen.snappii.ui.adapters.FormPageAdapter;
import com.solrafen.snappii.ui.view.form.FormLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Swipes between a form's pages. Choosing the page already shown tells the listeners again, so
 * the first page is announced like the others.
 */
public class MultiplePageViewPager extends ViewPager implements IViewPager {

    private final List<OnPageChangeListener> listeners = new ArrayList<>();
    private FormPageAdapter adapter;

    public MultiplePageViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public int getCurrentPage() {
        return getCurrentItem();
    }

    @Override
    public void setCurrentPage(int page) {
        // At page 0, setCurrentPage(0) calls onPageSelected(0) on each listener directly, while
        // any other page goes through setCurrentItem.
        if (page == getCurrentItem()) {
            // A copy is iterated so that a listener may remove itself during the callback.
            for (OnPageChangeListener listener : new ArrayList<>(listeners)) {
                listener.onPageSelected(page);
            }
        } else {
            setCurrentItem(page);
        }
    }

    @Override
    public FormLayout getPageView(int page) {
        // Returns null before any adapter has been set.
        return adapter != null ? adapter.getPageView(page) : null;
    }

    @Override
    public void setAdapter(FormPageAdapter adapter) {
        // The adapter is kept with its FormPageAdapter type for getPageView, while super keeps it
        // as a plain PagerAdapter.
        this.adapter = adapter;
        super.setAdapter(adapter);
    }

    @Override
    public void addOnPageChangeListener(OnPageChangeListener listener) {
        super.addOnPageChangeListener(listener);
        listeners.add(listener);
    }

    @Override
    public void removeOnPageChangeListener(OnPageChangeListener listener) {
        super.removeOnPageChangeListener(listener);
        listeners.remove(listener);
    }
}

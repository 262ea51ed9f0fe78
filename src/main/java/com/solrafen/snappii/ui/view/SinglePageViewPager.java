/*
 * Takes the place of a pager when a form has one page, putting that page straight into the host
 * view group; page numbers passed in are ignored and page 0 is always current.
 */
package com.solrafen.snappii.ui.view;

import android.view.ViewGroup;

import androidx.viewpager.widget.ViewPager;

import com.solrafen.snappii.ui.adapters.FormPageAdapter;
import com.solrafen.snappii.ui.view.form.FormLayout;

/**
 * Shows a form's only page right in the form's view.
 */
public class SinglePageViewPager implements IViewPager {

    private final ViewGroup host;
    private FormPageAdapter adapter;
    private ViewPager.OnPageChangeListener listener;

    public SinglePageViewPager(ViewGroup host) {
        this.host = host;
    }

    @Override
    public int getCurrentPage() {
        return 0;
    }

    @Override
    public void setCurrentPage(int page) {
        // The requested page is ignored; the listener, if set, always hears page 0, so set it
        // before setAdapter to hear the first selection.
        if (listener != null) {
            listener.onPageSelected(0);
        }
    }

    @Override
    public FormLayout getPageView(int page) {
        return adapter != null ? adapter.getPageView(page) : null;
    }

    @Override
    public void setAdapter(FormPageAdapter adapter) {
        // The old adapter's page is removed from the host first so the old and new pages are not
        // both left in it.
        if (this.adapter != null && this.adapter.getPageView(0) != null) {
            this.adapter.destroyItem(host, 0, this.adapter.getPageView(0));
        }
        this.adapter = adapter;
        if (adapter != null && adapter.getCount() > 0) {
            adapter.instantiateItem(host, 0);
            setCurrentPage(0);
        }
    }

    @Override
    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        this.listener = listener;
    }
}

/*
 * Pages are addressed by zero-based index. MultiplePageViewPager implements this over a ViewPager,
 * where getPageView returns null until an adapter is set.
 */
package com.solrafen.snappii.ui.view;

import androidx.viewpager.widget.ViewPager;

import com.solrafen.snappii.ui.adapters.FormPageAdapter;
import com.solrafen.snappii.ui.view.form.FormLayout;

/**
 * Shows a form's pages one at a time.
 */
public interface IViewPager {

    int getCurrentPage();

    void setCurrentPage(int page);

    FormLayout getPageView(int page);

    void setAdapter(FormPageAdapter adapter);

    void setOnPageChangeListener(ViewPager.OnPageChangeListener listener);
}

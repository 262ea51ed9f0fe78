package com.solrafen.snappii.ui.adapters;

import androidx.viewpager.widget.PagerAdapter;

import com.solrafen.snappii.ui.view.SView;
import com.solrafen.snappii.ui.view.form.FormLayout;

import java.util.List;

/**
 * The pages of a form, made when they are first shown.
 */
public abstract class BaseFormPageAdapter extends PagerAdapter {

    public interface Listener {
        void onPageCreationStarted(BaseFormPageAdapter adapter, int pageNumber);

        void onPageCreated(BaseFormPageAdapter adapter, int pageNumber, FormLayout pageView);
    }

    public abstract List<SView> getViewsOnPage(int pageNumber);
}

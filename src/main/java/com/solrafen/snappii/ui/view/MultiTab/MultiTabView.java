/*
 * The constructor builds every page's layout up front, keeping pages parallel to tabs by index.
 * select only swaps which built page sits in the content frame, so pages that are not shown keep
 * their views. Every view created on any page is recorded by control id and also passed to the
 * form's callback. value is only stored and returned here.
 */
package com.solrafen.snappii.ui.view.MultiTab;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import com.solrafen.snappii.SnappiiApplication;
import com.solrafen.snappii.config.controls.MultiTabControl;
import com.solrafen.snappii.config.controls.SnappiiPage;
import com.solrafen.snappii.ui.view.BaseSView;
import com.solrafen.snappii.ui.view.LayoutBuilder;
import com.solrafen.snappii.ui.view.SView;
import com.solrafen.snappii.ui.view.SViewFactory;
import com.solrafen.snappii.values.SValue;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Tabs inside a form: a row of tab buttons, one per page, over the chosen page's controls. The
 * controls' views belong to the form like the page's other views.
 */
public class MultiTabView extends LinearLayout implements BaseSView<SValue> {

    /**
     * Field initializers run after super(context), so getContext() is already valid here.
     */
    private final LinearLayout tabBar = new LinearLayout(getContext());
    private final FrameLayout content = new FrameLayout(getContext());
    private final List<Button> tabs = new ArrayList<>();
    private final List<ViewGroup> pages = new ArrayList<>();
    private final Map<String, SView> views = new HashMap<>();
    private SValue value;

    public MultiTabView(Context context, MultiTabControl control, SViewFactory factory, LayoutBuilder.OnViewCreated callback) {
        super(context);
        setOrientation(VERTICAL);
        HorizontalScrollView scroll = new HorizontalScrollView(context);
        scroll.addView(tabBar);
        addView(scroll);
        // A height of 0 with weight 1 makes the content frame take all the height below the tab
        // bar.
        addView(content, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
        LayoutBuilder builder = SnappiiApplication.getInstance().getAppModule().getLayoutBuilder();
        for (SnappiiPage page : control.getPages()) {
            Button tab = new Button(context);
            tab.setText(page.getTitle());
            // The index is read before the add, so it is this tab's position in both tabs and
            // pages.
            final int index = tabs.size();
            tab.setOnClickListener(v -> select(index));
            tabBar.addView(tab);
            tabs.add(tab);
            // Page layouts are built with no container and without wrapHeight. If control ids
            // repeat across pages, the later view replaces the earlier one in views.
            pages.add(builder.buildLayout(page.getControls(), context, null, false, factory, view -> {
                views.put(view.getControlId(), view);
                callback.onViewCreated(view);
            }));
        }
        // With no pages, nothing is selected and the content frame stays empty.
        if (!pages.isEmpty()) {
            select(0);
        }
    }

    private void select(int index) {
        // Removing first is needed because a view may have only one parent, and a page shown
        // before would otherwise still be attached.
        content.removeAllViews();
        content.addView(pages.get(index));
        for (int i = 0; i < tabs.size(); i++) {
            tabs.get(i).setSelected(i == index);
        }
    }

    /**
     * Any page's view can be returned, whether its page is shown or not, and an unknown id gives
     * null.
     */
    public SView getVisibleViewById(String controlId) {
        return views.get(controlId);
    }

    /**
     * Shows or hides the tab of the page with that title.
     */
    public void visibilityOfTabChanged(String itemId, boolean visible) {
        for (Button tab : tabs) {
            // Tabs are matched by their title text, so every tab with that title changes.
            if (tab.getText().toString().equals(itemId)) {
                tab.setVisibility(visible ? VISIBLE : GONE);
            }
        }
    }

    @Override
    public SValue getValue() {
        return value;
    }

    @Override
    public void setValue(SValue value) {
        this.value = value;
    }
}

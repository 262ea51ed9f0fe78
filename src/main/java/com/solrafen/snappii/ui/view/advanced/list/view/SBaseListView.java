package com.solrafen.snappii.ui.view.advanced.list.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.solrafen.snappii.interfaces.InvalidateListener;
import com.solrafen.snappii.ui.view.BaseSView;
import com.solrafen.snappii.values.SValue;

/**
 * A view of a data source's rows; the sub view shows them.
 */
public abstract class SBaseListView<SVALUE extends SValue> extends LinearLayout implements BaseSView<SVALUE> {

    public interface SearchListener {
        void onSearchStarted(String controlId, String value);
    }

    private SVALUE value;
    private InvalidateListener invalidateListener;

    public SBaseListView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        inflateSubView(LayoutInflater.from(context), this);
    }

    protected abstract void inflateSubView(LayoutInflater layoutInflater, ViewGroup parent);

    protected abstract IAdvancedListSubView getSubView();

    /**
     * True when the list sits in a page that scrolls, so it takes the height of its rows.
     */
    protected boolean needAdjustHeight() {
        return false;
    }

    public void setInvalidateListener(InvalidateListener invalidateListener) {
        this.invalidateListener = invalidateListener;
    }

    @Override
    public SVALUE getValue() {
        return value;
    }

    @Override
    public void setValue(SVALUE value) {
        this.value = value;
    }
}

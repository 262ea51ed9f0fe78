/*
 * Turns a checkable data provider's rows into RecyclerView cells. Each bound row is wrapped in a
 * form value keyed by the list's control id and given to a holder made by the factory, together
 * with the shared cell state, the row's checked flag and the edit permissions. While loadingMore
 * is set, one extra position after the rows holds a progress-bar row. The state applies to every
 * cell at once, so changing it rebinds the whole list.
 */
package com.solrafen.snappii.ui.view.advanced.list.view;

import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.oreilly_build.oreilly_build.R;
import com.solrafen.snappii.database.DatasourceItem;
import com.solrafen.snappii.ui.view.advanced.list.presenter.CheckableDataProvider;
import com.solrafen.snappii.values.SFormValue;

/**
 * The cells of a list's rows, and a loading row at the end while the next page loads.
 */
public class CellViewAdapter extends RecyclerView.Adapter<CellViewHolder> {

    /**
     * Whether the user may edit or delete a row.
     */
    public interface EditPermissions {
        boolean isAllowItemEdit(DatasourceItem item);

        boolean isAllowItemDelete(DatasourceItem item);
    }

    /**
     * The two view types are the provider's rows and the single progress row at the end.
     */
    private static final int CELL = 0;
    private static final int LOADING = 1;

    private final String controlId;
    private final CheckableDataProvider<DatasourceItem> dataProvider;
    private final EditPermissions editPermissions;
    private final CellViewHolderFactory holderFactory;
    private final CellViewHolder.Listener listener;
    /**
     * This one overlay mode is shared by every cell, and it stays NONE until the list view sets
     * its default.
     */
    private CellViewState state = CellViewState.NONE;
    private boolean loadingMore;
    /**
     * The loading row's position is fixed to the row count at the moment loading starts, and
     * removing the row notifies that same position.
     */
    private int loadingPosition;

    public CellViewAdapter(String controlId, CheckableDataProvider<DatasourceItem> dataProvider, EditPermissions editPermissions,
                           CellViewHolderFactory holderFactory, CellViewHolder.Listener listener) {
        this.controlId = controlId;
        this.dataProvider = dataProvider;
        this.editPermissions = editPermissions;
        this.holderFactory = holderFactory;
        this.listener = listener;
    }

    public CellViewState getState() {
        return state;
    }

    public void setState(CellViewState state) {
        this.state = state;
        // Every cell must show the new overlay, so all of them are rebound, not only the visible
        // ones.
        notifyDataSetChanged();
    }

    public boolean isItemChecked(int position) {
        return dataProvider.isItemChecked(position);
    }

    /**
     * Shows or hides the loading row after the rows there are when it shows.
     */
    public void setLoadingMore(boolean loadingMore) {
        // A repeated call with the same flag is ignored, which keeps each insert notification
        // paired with one removal.
        if (this.loadingMore == loadingMore) {
            return;
        }
        this.loadingMore = loadingMore;
        if (loadingMore) {
            // With 20 rows the loading row goes at position 20, and getItemCount becomes 21.
            loadingPosition = dataProvider.getCount();
            notifyItemInserted(loadingPosition);
        } else {
            notifyItemRemoved(loadingPosition);
        }
    }

    @Override
    public int getItemCount() {
        // While loading, the count uses the stored position rather than the provider's count, so
        // rows the provider gains meanwhile are not counted until loading ends.
        return loadingMore ? loadingPosition + 1 : dataProvider.getCount();
    }

    @Override
    public int getItemViewType(int position) {
        return loadingMore && position == loadingPosition ? LOADING : CELL;
    }

    @NonNull
    @Override
    public CellViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        CellViewHolder holder;
        if (viewType == LOADING) {
            ProgressBar progressBar = new ProgressBar(parent.getContext());
            progressBar.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            holder = holderFactory.createProgressHolder(progressBar);
        } else {
            // Data cells are inflated from the list_cell layout, and its root is cast to
            // ItemCellView.
            holder = holderFactory.createDataHolder((ItemCellView) LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.list_cell, parent, false));
        }
        // Every holder reports taps, checks and button presses to the one listener given to the
        // adapter.
        holder.setListener(listener);
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull CellViewHolder holder, int position) {
        SFormValue rowValue = new SFormValue(controlId);
        rowValue.setDatasourceItem(dataProvider.getItem(position));
        holder.setValues(rowValue, position);
        // Only data cells get the overlay state and run their formulas; the loading row only
        // receives the values.
        if (getItemViewType(position) == CELL) {
            holder.setState(state, dataProvider.isItemChecked(position), editPermissions);
            holder.performCalculations(null);
        }
    }
}

/*
 * A list control's screen that the presenter drives through AdvancedControlView, while the view
 * passes the user's actions back to the presenter. init builds the toolbar, a content frame with
 * the subclass's sub view, an empty-data label and a progress bar. setPresenter then registers for
 * the data source's invalidations, and initAdapter creates the cell adapter, whose holders report
 * to this view. Toolbar mode and cell state change together: mode 0 uses the default state, mode 2
 * shows the edit controls, and any other mode shows checkboxes. onDestroyView unregisters the
 * listener and destroys and clears the presenter.
 */
package com.solrafen.snappii.ui.view.advanced.list.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.solrafen.snappii.SnappiiApplication;
import com.solrafen.snappii.config.controls.AdvancedControl;
import com.solrafen.snappii.config.controls.Control;
import com.solrafen.snappii.config.controls.ControlType;
import com.solrafen.snappii.config.controls.TableSelectionControl;
import com.solrafen.snappii.database.DataSourceInvalidateListener;
import com.solrafen.snappii.database.DataSourceManager;
import com.solrafen.snappii.database.DatasourceItem;
import com.solrafen.snappii.interfaces.HasSerializableState;
import com.solrafen.snappii.interfaces.InvalidateListener;
import com.solrafen.snappii.interfaces.Refreshable;
import com.solrafen.snappii.interfaces.ViewLifecycleListener;
import com.solrafen.snappii.network.NewSnappiiRequestor;
import com.solrafen.snappii.ui.view.BaseSView;
import com.solrafen.snappii.ui.view.SBundle;
import com.solrafen.snappii.ui.view.SSearchable;
import com.solrafen.snappii.ui.view.SView;
import com.solrafen.snappii.ui.view.SViewFactory;
import com.solrafen.snappii.ui.view.WaitActivityResult;
import com.solrafen.snappii.ui.view.advanced.list.presenter.AdvancedListPresenter;
import com.solrafen.snappii.ui.view.advanced.list.presenter.CheckableDataProvider;
import com.solrafen.snappii.ui.view.advanced.list.presenter.TableSelectionPresenter;
import com.solrafen.snappii.utils.FileUtils;
import com.solrafen.snappii.utils.Utils;
import com.solrafen.snappii.values.SFormValue;
import com.solrafen.snappii.values.STableSelectionValue;
import com.solrafen.snappii.values.SValue;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A view of a data source's rows: a toolbar (search, add, edit, share, and Done for a table
 * selection; in share mode select all, share and close; in edit mode close), the sub view of the
 * rows, and the loading and empty states. Its presenter loads the rows and acts on what the user
 * does.
 */
public abstract class SBaseListView<SVALUE extends SValue> extends LinearLayout implements BaseSView<SVALUE>,
        FormReportListView, CellViewHolder.Listener, SSearchable, Refreshable, ViewLifecycleListener, WaitActivityResult,
        HasSerializableState {

    /**
     * Given the list's control id and the search box text when a search starts.
     */
    public interface SearchListener {
        void onSearchStarted(String controlId, String value);
    }

    /**
     * This stored value is returned for lists whose presenter is not a table selection; for a
     * table selection the presenter's value is returned instead.
     */
    private SVALUE value;
    private InvalidateListener invalidateListener;
    private SearchListener searchListener;
    private AdvancedControl control;
    private DetailView detailView;
    private ItemEditView editView;
    private AdvancedListPresenter presenter;
    private CellViewAdapter adapter;
    private Toolbar toolbar;
    private ProgressBar progressBar;
    /**
     * Subclasses set this to false to keep the central progress bar hidden during loading.
     */
    private boolean progressBarVisible = true;
    /**
     * Invalidations are posted to the UI thread through Utils.callOnUIThread before they reach the
     * presenter; the null check drops any that arrive after onDestroyView has cleared it, and the
     * handlers argument is not used.
     */
    private final DataSourceInvalidateListener invalidationOnMainThread = (dataSourceId, reason, keys, handlers) ->
            Utils.callOnUIThread(() -> {
                if (presenter != null) {
                    presenter.onDataSourceInvalidated(dataSourceId, reason, keys);
                }
            });

    public SBaseListView(Context context) {
        super(context);
        setOrientation(VERTICAL);
    }

    /**
     * Builds the view for the control; its presenter comes next (setPresenter).
     */
    public void init(AdvancedControl advancedControl, DetailView detailView, ItemEditView itemEditView) {
        // The control must be set first, because needAdjustHeight, the toolbar's buttons and the
        // empty message all read it.
        this.control = advancedControl;
        this.detailView = detailView;
        this.editView = itemEditView;
        LayoutInflater inflater = LayoutInflater.from(getContext());
        addView(getToolbarLayout(inflater));
        FrameLayout content = new FrameLayout(getContext());
        // In a framed page the content wraps its rows (weight 0); otherwise it takes all the
        // height left below the toolbar (height 0, weight 1).
        addView(content, new LayoutParams(LayoutParams.MATCH_PARENT, needAdjustHeight() ? LayoutParams.WRAP_CONTENT : 0,
                needAdjustHeight() ? 0 : 1));
        // The subclass adds its rows' view to content first, so the empty label and the progress
        // bar, added later, are drawn above it in the frame.
        inflateSubView(inflater, content);
        TextView emptyView = new TextView(getContext());
        emptyView.setText(control.getEmptyDataMessage() != null ? control.getEmptyDataMessage()
                : Utils.getLocalString("noDataMessage", "No data"));
        emptyView.setGravity(Gravity.CENTER);
        content.addView(emptyView, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        // The sub view shows the label only while its adapter has no rows, or has no adapter at
        // all.
        getSubView().setEmptyView(emptyView);
        progressBar = new ProgressBar(getContext());
        progressBar.setVisibility(GONE);
        content.addView(progressBar, new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }

    protected abstract void inflateSubView(LayoutInflater layoutInflater, ViewGroup parent);

    protected abstract IAdvancedListSubView getSubView();

    /**
     * True when the list sits in a page that scrolls (it is framed in a page), so it takes the
     * height of its rows.
     */
    protected boolean needAdjustHeight() {
        return control.getControlType() == ControlType.FRAME;
    }

    /**
     * The layout above the rows; it holds the toolbar.
     */
    protected View getToolbarLayout(LayoutInflater inflater) {
        LinearLayout layout = new LinearLayout(getContext());
        layout.setOrientation(VERTICAL);
        toolbar = new Toolbar();
        layout.addView(toolbar);
        return layout;
    }

    public Toolbar getToolbar() {
        return toolbar;
    }

    public boolean isShowAdd() {
        return control.isUserHasAddPermission();
    }

    public boolean isShowEdit() {
        // The Edit button shows if the user may update or delete rows, or if the control allows
        // changing the owner.
        return control.isUserHasUpdatePermission() || control.isUserHasDeletePermission() || control.isAllowChangeToOwner();
    }

    public AdvancedControl getAdvancedControl() {
        return control;
    }

    protected AdvancedListPresenter getPresenter() {
        return presenter;
    }

    public CellViewAdapter getAdapter() {
        return adapter;
    }

    public void setInvalidateListener(InvalidateListener invalidateListener) {
        this.invalidateListener = invalidateListener;
    }

    @Override
    public void setSearchListener(SearchListener listener) {
        searchListener = listener;
    }

    @Override
    public SVALUE getValue() {
        // For a table selection the value comes from the presenter's checked rows, not from the
        // stored field.
        if (presenter instanceof TableSelectionPresenter) {
            return (SVALUE) ((TableSelectionPresenter) presenter).getValue();
        }
        return value;
    }

    @Override
    public void setValue(SVALUE value) {
        this.value = value;
        // The value is stored either way, and a table selection presenter also receives it so that
        // it can check the matching rows.
        if (presenter instanceof TableSelectionPresenter && value instanceof STableSelectionValue) {
            ((TableSelectionPresenter) presenter).setValue((STableSelectionValue) value);
        }
    }

    @Override
    public void setPresenter(AdvancedListPresenter presenter) {
        this.presenter = presenter;
        // Registers for this control's data source only; the listener is removed in onDestroyView.
        DataSourceManager.getInstance().registerInvalidateListener(invalidationOnMainThread, control.getDataSourceId());
    }

    @Override
    public void initAdapter(CheckableDataProvider<DatasourceItem> dataProvider, CellViewAdapter.EditPermissions editPermissions) {
        // Even positions take the list colour and odd ones the alternate colour, so positions 0
        // and 2 match and position 1 differs.
        CellViewBackgroundProvider backgrounds = position -> new ColorDrawable(position % 2 == 0
                ? SnappiiApplication.getAppTheme().getListBackgroundColor() : SnappiiApplication.getAppTheme().getListAltBackgroundColor());
        adapter = new CellViewAdapter(control.getControlId(), dataProvider, editPermissions,
                new CustomCellViewHolderFactory(control, new SViewFactory(getContext(), NewSnappiiRequestor.getSharedInstance()), backgrounds), this);
        // A table selection list starts with checkboxes showing, and other lists start with no
        // overlay.
        adapter.setState(getDefaultCellState());
        getSubView().setAdapter(adapter);
        // The sub view's reports of the last visible row, before and after a scroll, go straight
        // to the presenter.
        getSubView().setOnScrollChangedListener(presenter::onScrollChanged);
    }

    private CellViewState getDefaultCellState() {
        return control instanceof TableSelectionControl ? CellViewState.SELECT : CellViewState.NONE;
    }

    protected void setProgressBarVisibility(boolean visible) {
        progressBarVisible = visible;
    }

    @Override
    public void showLoading() {
        // The bar appears only if subclasses have left progressBarVisible set.
        progressBar.setVisibility(progressBarVisible ? VISIBLE : GONE);
    }

    @Override
    public void hideLoading() {
        progressBar.setVisibility(GONE);
    }

    @Override
    public void showItemLoadingIndicator() {
        // The adapter appends the loading row after the rows there are now.
        adapter.setLoadingMore(true);
    }

    @Override
    public void hideItemLoadingIndicator() {
        adapter.setLoadingMore(false);
    }

    @Override
    public void onDataLoaded() {
    }

    @Override
    public void showDataLoadingError(Throwable error) {
        showToast(Utils.getLocalString("dataLoadingError", "The data could not be loaded"));
    }

    @Override
    public void dataInvalidated() {
        adapter.notifyDataSetChanged();
    }

    @Override
    public void itemChanged(int position) {
        adapter.notifyItemChanged(position);
    }

    @Override
    public void itemRangeChanged(int positionStart, int itemCount) {
        adapter.notifyItemRangeInserted(positionStart, itemCount);
    }

    @Override
    public void onItemRemoved(int position) {
        adapter.notifyItemRemoved(position);
    }

    @Override
    public void onSearchStarted() {
        // The keyboard is hidden first, and the listener gets the text still in the search box.
        Utils.hideKeyboard(getContext(), this);
        if (searchListener != null) {
            searchListener.onSearchStarted(getControlId(), toolbar.search.getText().toString());
        }
    }

    /**
     * Mode 2, edit (the rows' edit and delete buttons show), is the view's own.
     */
    @Override
    public void setToolbarMode(int mode) {
        toolbar.setMode(mode);
        // Mode 2 gives EDIT, modes 1, 3 and 4 give SELECT, and mode 0 gives the default, which is
        // SELECT only for a table selection.
        adapter.setState(mode == 2 ? CellViewState.EDIT : mode != 0 ? CellViewState.SELECT : getDefaultCellState());
    }

    @Override
    public void showToast(String text) {
        Toast.makeText(getContext(), text, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void showMessage(String text) {
        new AlertDialog.Builder(getContext()).setMessage(text).setPositiveButton(Utils.getLocalString("okButton", "OK"), null).show();
    }

    @Override
    public void showError(Throwable error) {
        // An error without a message is shown by its toString instead.
        showMessage(error.getMessage() != null ? error.getMessage() : error.toString());
    }

    @Override
    public void showShareDialog(CharSequence[] options) {
        // The text of the option picked is passed to the presenter's share.
        new AlertDialog.Builder(getContext()).setItems(options, (dialog, which) -> presenter.share(options[which].toString())).show();
    }

    @Override
    public void onCloseShare() {
        presenter.onCloseShare();
    }

    @Override
    public void openEmailClient(File pdf, List<String> attachments) {
        ArrayList<Uri> files = new ArrayList<>();
        // The PDF comes first, as a FileProvider uri; each attachment string is parsed as a uri as
        // it is.
        files.add(FileUtils.convertUriForFileProvider(getContext(), pdf));
        for (String attachment : attachments) {
            files.add(Uri.parse(attachment));
        }
        // All the streams are sent with read permission for the app chosen, and the subject is the
        // PDF's file name.
        Intent email = new Intent(Intent.ACTION_SEND_MULTIPLE).setType("application/pdf")
                .putExtra(Intent.EXTRA_SUBJECT, pdf.getName())
                .putParcelableArrayListExtra(Intent.EXTRA_STREAM, files).addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        getContext().startActivity(Intent.createChooser(email, Utils.getLocalString("shareButton", "Share")));
    }

    @Override
    public void showPdf(File pdf) {
        showReport(pdf, "application/pdf");
    }

    @Override
    public void showReport(File report, String mimeType) {
        // The file is opened through a FileProvider uri with read permission, in a chooser titled
        // with the file name.
        Intent view = new Intent(Intent.ACTION_VIEW).setDataAndType(FileUtils.convertUriForFileProvider(getContext(), report), mimeType)
                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        getContext().startActivity(Intent.createChooser(view, report.getName()));
    }

    @Override
    public DetailView getDetailView() {
        return detailView;
    }

    @Override
    public ItemEditView getEditView() {
        return editView;
    }

    /**
     * Reloads the rows.
     */
    @Override
    public void refresh() {
        presenter.loadData();
    }

    @Override
    public boolean onActivityResult(SBundle result) {
        // The list handles no activity results itself and always returns false.
        return false;
    }

    @Override
    public Serializable getState() {
        // The list saves no state of its own.
        return null;
    }

    @Override
    public void loadState(Serializable state) {
    }

    @Override
    public void onDestroyView() {
        // Unregistered before the presenter is destroyed and cleared; any invalidation already
        // posted then finds it null and is dropped.
        DataSourceManager.getInstance().unregisterInvalidateListener(invalidationOnMainThread);
        presenter.onDestroy();
        presenter = null;
    }

    @Override
    public void onClick(CellViewHolder holder) {
        // The position is read at the moment of the tap, because a holder's position changes as
        // rows move.
        int position = holder.getAdapterPosition();
        // With checkboxes showing, a tap toggles the row's check instead of opening the row.
        if (adapter.getState().isShowSelectionControl()) {
            onCheckChanged(holder, !adapter.isItemChecked(position));
        } else {
            presenter.onItemClick(position);
        }
    }

    @Override
    public void onCheckChanged(CellViewHolder holder, boolean checked) {
        if (adapter.getState().isShowSelectionControl()) {
            presenter.onItemCheck(holder.getAdapterPosition(), checked);
            // Outside mode 0 the presenter also syncs the select all button, whose text depends on
            // mode 3 or 4.
            if (toolbar.mode != 0) {
                presenter.syncSelectAllButtonState();
            }
        } else {
            // Without checkboxes, a check change acts as a tap on the row.
            presenter.onItemClick(holder.getAdapterPosition());
        }
    }

    @Override
    public void onEditClick(CellViewHolder holder) {
        presenter.editItem(holder.getAdapterPosition());
    }

    @Override
    public void onDeleteClick(CellViewHolder holder) {
        // The position is captured before the dialog opens, so Yes deletes whatever row is at that
        // position when it is pressed.
        int position = holder.getAdapterPosition();
        new AlertDialog.Builder(getContext())
                .setMessage(Utils.getLocalString("deleteMultientryMessage", "Do you want to delete this record?"))
                .setPositiveButton(Utils.getLocalString("yesButton", "Yes"), (dialog, which) -> presenter.deleteItem(position))
                .setNegativeButton(Utils.getLocalString("noButton", "No"), null)
                .show();
    }

    /**
     * A button in a cell that opens a screen opens it with the cell's row.
     */
    @Override
    public void onSButtonClicked(CellViewHolder holder, SFormValue rowValue, SView button) {
        Control control = SnappiiApplication.getConfig().getControlById(button.getControlId());
        // Only buttons whose control is a container open a screen; the form pushed is the wrapped
        // control's, and it carries the cell's row.
        if (control != null && control.isControlContainer()) {
            SFormValue screenValue = new SFormValue(control.getWrappedControl().getControlId());
            screenValue.setDatasourceItem(rowValue.getDatasourceItem());
            SnappiiApplication.getFormManager().pushForm(screenValue);
        }
    }

    /**
     * The row of buttons above the list; its mode is the presenter's toolbar mode.
     */
    public class Toolbar extends LinearLayout {
        /**
         * Mode 0 is normal, 1 share, 2 edit, 3 all checked and 4 some unchecked; setMode shows the
         * buttons each mode needs.
         */
        private int mode;
        final EditText search;
        private final Button add;
        private final Button edit;
        private final Button share;
        private final Button done;
        private final Button selectAll;
        private final Button close;

        Toolbar() {
            super(SBaseListView.this.getContext());
            search = new EditText(getContext());
            search.setSingleLine();
            search.setHint(Utils.getLocalString("searchHint", "Search"));
            search.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
            search.setOnEditorActionListener((v, actionId, event) -> {
                // Any editor action in the box starts a search, not only the search key, since the
                // action id is not checked.
                presenter.search(search.getText().toString());
                return true;
            });
            addView(search, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
            selectAll = button(Utils.getLocalString("selectAllButton", "Select all"), () -> {
                // In mode 3, with all rows checked, the button unchecks them all; in any other
                // mode it checks them all.
                presenter.selectAll(mode != 3);
                presenter.syncSelectAllButtonState();
            });
            add = button(Utils.getLocalString("addButton", "Add"), () -> presenter.addItem());
            // Edit mode belongs to this view; the outer setToolbarMode is called so that the cells
            // switch to EDIT too.
            edit = button(Utils.getLocalString("editButton", "Edit"), () -> setToolbarMode(2));
            share = button(Utils.getLocalString("shareButton", "Share"), () -> {
                // From normal mode the first press enters share mode; in a share mode a press
                // starts the share.
                if (mode == 0) {
                    presenter.enableShareMode();
                } else {
                    presenter.onShareClicked();
                }
            });
            done = button(Utils.getLocalString("doneButton", "Done"), () -> {
                // Pops this form with a form value under the control id that carries the list's
                // current value.
                SFormValue result = new SFormValue(control.getControlId());
                result.addControlValue(getValue());
                SnappiiApplication.getFormManager().popForm(result, true);
            });
            close = button(Utils.getLocalString("closeButton", "Close"), () -> {
                // Close leaves edit mode here, while a share mode is closed by the presenter.
                if (mode == 2) {
                    setToolbarMode(0);
                } else {
                    presenter.onCloseShare();
                }
            });
            // Starts in normal mode; isShowAdd and isShowEdit can read the control because init
            // sets it before building the toolbar.
            setMode(0);
        }

        private Button button(String text, Runnable action) {
            Button button = new Button(getContext());
            button.setText(text);
            button.setOnClickListener(v -> action.run());
            addView(button);
            return button;
        }

        public int getMode() {
            return mode;
        }

        void setMode(int mode) {
            this.mode = mode;
            // Mode 0 shows search, Add and Edit when permitted, Share, and Done only for a table
            // selection; mode 2 shows only Close; modes 1, 3 and 4 show select all, Share and
            // Close.
            search.setVisibility(mode == 0 ? VISIBLE : GONE);
            add.setVisibility(mode == 0 && isShowAdd() ? VISIBLE : GONE);
            edit.setVisibility(mode == 0 && isShowEdit() ? VISIBLE : GONE);
            share.setVisibility(mode != 2 ? VISIBLE : GONE);
            done.setVisibility(mode == 0 && control instanceof TableSelectionControl ? VISIBLE : GONE);
            selectAll.setVisibility(mode != 0 && mode != 2 ? VISIBLE : GONE);
            selectAll.setText(mode == 3 ? Utils.getLocalString("unselectAllButton", "Unselect all")
                    : Utils.getLocalString("selectAllButton", "Select all"));
            close.setVisibility(mode != 0 ? VISIBLE : GONE);
        }
    }
}

/*
 * A button that saves a row to the favorites data source. The row comes from setDatasourceItem;
 * until then a tap does nothing. A tap copies row values into a map through the control's
 * reference mapping and adds reference keys. The map is then written on an I/O thread, with a
 * toast on success. The value is only stored and never read here.
 */
package com.solrafen.snappii.ui.view;

import android.content.Context;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatButton;

import com.solrafen.snappii.config.controls.AddToFavoritesButton;
import com.solrafen.snappii.database.DataSourceManager;
import com.solrafen.snappii.database.DatasourceItem;
import com.solrafen.snappii.database.query.AddDataQuery;
import com.solrafen.snappii.utils.FavoritesUtils;
import com.solrafen.snappii.utils.Utils;
import com.solrafen.snappii.values.SValue;

import io.reactivex.Completable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;
import java.util.Map;

import timber.log.Timber;

/**
 * The add-to-favorites button of a row: a tap adds a favorite of the row to the favorites data
 * source.
 */
public class SAddToFavoritesButtonView extends AppCompatButton implements BaseSView<SValue> {
    private final AddToFavoritesButton control;
    private SValue value;
    private DatasourceItem item;

    public SAddToFavoritesButtonView(Context context, AddToFavoritesButton control) {
        super(context);
        this.control = control;
        setText(control.getLabel() != null ? control.getLabel() : control.getTitle());
        setOnClickListener(v -> addToFavorites());
    }

    public void setDatasourceItem(DatasourceItem item) {
        this.item = item;
    }

    private void addToFavorites() {
        if (item == null) {
            return;
        }
        Map<String, String> favorite = new HashMap<>();
        for (Map.Entry<String, String> field : FavoritesUtils.parseMapping(control.getReferenceMapping()).entrySet()) {
            // Mapping keys name favorite fields and mapping values name row columns. A column the
            // row lacks gives an empty string; e.g. an entry title to name, with no name in the
            // row, stores title as "".
            String rowValue = item.getRawValues().get(field.getValue());
            favorite.put(field.getKey(), rowValue != null ? rowValue : "");
        }
        // Put after the mapped fields, so these keys win over any mapped field of the same name.
        favorite.put("favoritesMode", control.getFavoritesMode());
        favorite.put("parentDataSourceId", String.valueOf(item.getDataSourceId()));
        favorite.put("referencePrimaryKey", item.getPrimaryKey());
        favorite.put("referenceMapping", control.getReferenceMapping());
        if (control.getDetailViewId() != null) {
            favorite.put("detailViewId", control.getDetailViewId());
        }
        // The write runs on an I/O thread and the toast shows on the main thread; a failure is
        // only logged.
        Completable.fromAction(() -> DataSourceManager.getInstance().add(AddDataQuery.create(FavoritesUtils.getFavoritesDataSourceId(), favorite)))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(() -> Toast.makeText(getContext(), Utils.getLocalString("addedToFavorites", "Added to favorites"), Toast.LENGTH_SHORT).show(),
                        Timber::e);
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

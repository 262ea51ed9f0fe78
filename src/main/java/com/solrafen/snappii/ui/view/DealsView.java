/*
 * The constructor builds one row per deal once, in the order ReceivedDeals.list returns them, and
 * the list is not rebuilt afterwards. Tapping a row sends MarkDealAsReadCommand on the io
 * scheduler. On success, back on the main thread, the deal is recorded as read and that row loses
 * its bold. The deal's URL is opened right away, without waiting for the server.
 */
package com.solrafen.snappii.ui.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.util.TypedValue;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.solrafen.snappii.SnappiiApplication;
import com.solrafen.snappii.gcm.messages.ReceivedDeals;
import com.solrafen.snappii.network.SnappiiApiClient;
import com.solrafen.snappii.network.commands.MarkDealAsReadCommand;
import com.solrafen.snappii.utils.Utils;

import org.apache.commons.lang3.StringUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import timber.log.Timber;

/**
 * The Deals tab: the deals the app received, newest first, unread ones in bold. Opening one
 * marks it read on the server and opens its URL when it has one.
 */
public class DealsView extends ScrollView {

    public DealsView(Context context) {
        super(context);
        LinearLayout list = new LinearLayout(context);
        list.setOrientation(LinearLayout.VERTICAL);
        // Converts 16 dp to pixels for the current density, so at density 2 this is 32 px of
        // padding on each side.
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, getResources().getDisplayMetrics());
        for (ReceivedDeals.Deal deal : ReceivedDeals.list(context)) {
            TextView row = new TextView(context);
            row.setText(deal.message);
            row.setPadding(padding, padding, padding, padding);
            row.setTypeface(null, deal.read ? Typeface.NORMAL : Typeface.BOLD);
            // The lambda captures its own row, so a later success can un-bold exactly that row.
            row.setOnClickListener(v -> open(deal, row));
            list.addView(row);
        }
        addView(list);
    }

    private void open(ReceivedDeals.Deal deal, TextView row) {
        SnappiiApplication app = SnappiiApplication.getInstance();
        MarkDealAsReadCommand command = new MarkDealAsReadCommand.Builder(null)
                .setAppId(app.getPackageName())
                .setDealId(deal.id)
                .setDeviceId(Utils.getDeviceId())
                .setUserId(app.getUserInfo().getID())
                .buildCommand();
        // The answer is observed on the main thread so that setTypeface runs on the UI thread. A
        // failure is only logged, and the row stays bold.
        SnappiiApiClient.getInstance().execute(command)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(answer -> {
                    ReceivedDeals.markRead(getContext(), deal.id);
                    row.setTypeface(null, Typeface.NORMAL);
                }, error -> Timber.e(error, "Deal %s not marked read", deal.id));
        // isNotEmpty is false for both null and empty, so deals without a URL only get marked
        // read.
        if (StringUtils.isNotEmpty(deal.url)) {
            getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(deal.url)));
        }
    }
}

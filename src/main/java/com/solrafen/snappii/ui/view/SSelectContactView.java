/*
 * On tap, asks for the contacts permission, then opens the system contact picker with a request
 * code registered for this control id. When the result comes back, it reads the contact's rows and
 * fills every given view whose control id is mapped to a contact field. setViews must be called
 * before the result arrives, or the result is not handled.
 */
package com.solrafen.snappii.ui.view;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds;

import com.solrafen.snappii.application.activityresultbus.ActivityResultBus;
import com.solrafen.snappii.config.controls.SelectContactButton;
import com.solrafen.snappii.ui.fragments.PermissionExplanation;
import com.solrafen.snappii.values.SValue;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import snappii.store2phone.com.permissiondispatcher.RxPermissionDispatcherActivity;

/**
 * A button that fills inputs of its form from a contact the user picks; it is given the form's
 * views before a picked contact comes back. It asks for the contacts permission first.
 */
public class SSelectContactView extends SCustomButtonView {

    /**
     * Maps the MIME type of a contact data row to a field name; rows of any other type are
     * ignored.
     */
    private static final Map<String, String> CONTACT_FIELDS = Map.of(
            CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE, "name",
            CommonDataKinds.Phone.CONTENT_ITEM_TYPE, "phone",
            CommonDataKinds.Email.CONTENT_ITEM_TYPE, "email");

    /**
     * Keyed by a view's control id; each value is one of "name", "phone" or "email".
     */
    private final Map<String, String> contactFields;
    private List<SView> views;

    public SSelectContactView(Context context, SelectContactButton control) {
        super(context, control);
        contactFields = control.getContactFields();
        // This replaces the click listener set in the parent constructor, so a tap starts the
        // permission flow instead of calling the button listener.
        setOnClickListener(v -> PermissionExplanation.request((RxPermissionDispatcherActivity) getContext(), Manifest.permission.READ_CONTACTS)
                .subscribe(granted -> {
                    if (granted) {
                        // When permission is refused, nothing happens.
                        pickContact();
                    }
                }));
    }

    public void setViews(List<SView> views) {
        this.views = views;
    }

    private void pickContact() {
        // The SBundle carries this control id so that onActivityResult can tell its own result
        // apart; the context must be an Activity.
        int requestCode = ActivityResultBus.getInstance().generateRequestCode(new SBundle(getControlId()));
        ((Activity) getContext()).startActivityForResult(new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI), requestCode);
    }

    @Override
    @SuppressWarnings("unchecked")
    public boolean onActivityResult(SBundle bundle) {
        // A result is ignored unless it is for this control id, returned RESULT_OK and carries
        // data, and views have been set.
        if (!bundle.getControlId().equals(getControlId()) || bundle.getResultCode() != Activity.RESULT_OK
                || bundle.getData() == null || views == null) {
            return false;
        }
        Map<String, String> contact = readContact(bundle.getData().getData());
        for (SView view : views) {
            // For example, contactFields {"phoneInput" → "phone"} gives the view "phoneInput" the
            // contact's phone; unmapped views look up a null key and get null.
            String text = contact.get(contactFields.get(view.getControlId()));
            SValue value = view.getValue();
            // A view is skipped when the contact has no such field or the view has no value.
            if (text != null && value != null) {
                value.setTextValue(text);
                value.setDefault(false);
                // The value is written back and then announced, so the view redraws before
                // listeners hear of the change.
                view.setValue(value);
                if (view instanceof BaseSView) {
                    ((BaseSView<SValue>) view).notifyValueChanged(value);
                }
            }
        }
        // true means the result was handled, even if no view was filled.
        return true;
    }

    /**
     * The picked contact's name, and its first phone and first email.
     */
    private Map<String, String> readContact(Uri contactUri) {
        Map<String, String> contact = new HashMap<>();
        String[] projection = {ContactsContract.Data.MIMETYPE, ContactsContract.Data.DATA1};
        try (Cursor cursor = getContext().getContentResolver().query(ContactsContract.Data.CONTENT_URI, projection,
                ContactsContract.Data.CONTACT_ID + " = ?", new String[]{contactUri.getLastPathSegment()}, null)) {
            // A null cursor yields an empty map.
            while (cursor != null && cursor.moveToNext()) {
                String field = CONTACT_FIELDS.get(cursor.getString(0));
                if (field != null) {
                    // putIfAbsent keeps the first row of each kind; with no sort order, "first" is
                    // the order the provider returns.
                    contact.putIfAbsent(field, cursor.getString(1));
                }
            }
        }
        return contact;
    }
}

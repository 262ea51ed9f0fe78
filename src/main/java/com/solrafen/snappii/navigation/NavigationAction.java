package com.solrafen.snappii.navigation;

/**
 * Why a screen was opened from a form, so that its result goes back to the right place.
 */
public enum NavigationAction {
    /**
     * There is one value each for table forms, table selection, PDF editing, and the address and
     * card pickers.
     */
    ENTER_TABLE_ADD_FORM, ENTER_TABLE_EDIT_FORM, ENTER_TABLE_SELECTION, DOCUMENT_UPLOAD_PDF_EDIT,
    SELECT_ADDRESS_FROM_LIST, SELECT_CREDIT_CARD_FROM_LIST, ADD_CREDIT_CARD_FORM
}

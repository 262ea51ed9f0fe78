package com.solrafen.snappii.ui.view;

import com.solrafen.snappii.values.SDataUploadValue;

/**
 * The view of a data upload input.
 */
public interface SDataUploadInputView extends SView<SDataUploadValue> {
}

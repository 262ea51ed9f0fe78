/*
 * Wraps an address list as a container control. Its id is the list's id plus "-wrapper", so input
 * a1 gives "a1-address-list-wrapper", and setControl makes isControlContainer true.
 */
package com.solrafen.snappii.config.controls.dynamic;

import com.solrafen.snappii.config.Config;
import com.solrafen.snappii.config.controls.Control;
import com.solrafen.snappii.config.controls.SnappiiButton;

/**
 * The screen around an address input's saved-address list.
 */
public class AdvancedAddressListWrapper extends SnappiiButton implements DynamicControl {

    public AdvancedAddressListWrapper(AdvancedAddressList addressList) {
        setControlId(addressList.getControlId() + "-wrapper");
        setControl(addressList);
    }

    @Override
    public Control getControl(Config config) {
        // Ignores config and returns this same wrapper.
        return this;
    }
}

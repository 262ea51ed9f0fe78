package com.solrafen.snappii

import com.solrafen.snappii.config.controls.Control
import com.solrafen.snappii.ui.view.SView

/**
 * The control a view shows, from the loaded config; null before the config is loaded.
 */
fun getControlById(view: SView<*>): Control? = SnappiiApplication.config?.getControlById(view.controlId)

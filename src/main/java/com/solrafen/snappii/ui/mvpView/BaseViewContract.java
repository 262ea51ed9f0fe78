package com.solrafen.snappii.ui.mvpView;

/**
 * A view driven by a presenter.
 */
public interface BaseViewContract<P> {

    /**
     * Attaches the presenter that drives this view.
     */
    void setPresenter(P presenter);
}

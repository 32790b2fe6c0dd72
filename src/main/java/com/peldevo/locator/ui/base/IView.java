/*
 * View contract through which a presenter of type P is handed in.
 */
package com.peldevo.locator.ui.base;

public interface IView<P extends IPresenter> {


    public void bindPresenter(P presenter);
}

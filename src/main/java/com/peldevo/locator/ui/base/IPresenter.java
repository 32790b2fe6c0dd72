/*
 * Presenter contract with a single start entry point.
 */
package com.peldevo.locator.ui.base;

public interface IPresenter {

    public void start();
}

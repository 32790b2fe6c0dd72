/*
 * Cell models implement this to report an int layout identifier for their display.
 */
package com.peldevo.locator.ui.base;

public interface CellData {

    int getDataBindingLayout();
}

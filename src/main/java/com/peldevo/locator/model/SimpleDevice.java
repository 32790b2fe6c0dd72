/*
 * List cell for a scanned peripheral. It wraps a VKPeripheral with a display name and a connection
 * flag, classifies the peripheral as a locator or a key by its runtime class, and chooses an icon
 * for that type and connection state. The layout comes from getDataBindingLayout.
 */
package com.peldevo.locator.model;

import com.peldevo.locator.R;
import com.peldevo.locator.bluetooth.KeyPeripheral;
import com.peldevo.locator.bluetooth.LocatorPeripheral;
import com.peldevo.locator.bluetooth.VKPeripheral;
import com.peldevo.locator.ui.base.CellData;

public class SimpleDevice implements CellData {
    private String name;

    private VKPeripheral peripheral;

    private boolean isConnected;

    public VKPeripheral getPeripheral() {
        return peripheral;
    }

    public void setPeripheral(VKPeripheral peripheral) {
        this.peripheral = peripheral;
    }

    public boolean isConnected() {
        return isConnected;
    }

    public void setConnected(boolean connected) {
        isConnected = connected;
    }

    public static final int DEVICE_TYPE_LOCATOR = 0x0;
    public static final int DEVICE_TYPE_KEY = 0x1;

    /**
     * Anything that is not a LocatorPeripheral, including a null peripheral, counts as a key.
     */
    public int getType() {
        if (peripheral instanceof KeyPeripheral) {
            return DEVICE_TYPE_KEY;
        } else if (peripheral instanceof LocatorPeripheral) {
            return DEVICE_TYPE_LOCATOR;
        } else {
            return DEVICE_TYPE_KEY;
        }
    }

    /**
     * Each type has a pressed icon when connected and a normal icon otherwise; a null peripheral
     * gets the key icons.
     */
    public int getDrawableResId() {
        switch (getType()) {
            case DEVICE_TYPE_LOCATOR: {
                return isConnected() ? R.drawable.search_list_bottle_pre : R.drawable.search_list_bottle_nor;
            }
            case DEVICE_TYPE_KEY: {
                return isConnected() ? R.drawable.search_list_key_pre : R.drawable.search_list_key_nor;
            }
        }
        return R.drawable.search_list_bottle_nor;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public int getDataBindingLayout() {
        return R.layout.item_simple_device;
    }

    /**
     * Two cells are equal when their peripherals are equal; name and connection state are ignored.
     * A cell with a null peripheral equals nothing, itself included.
     */
    @Override
    public boolean equals(Object o) {
        if (o instanceof SimpleDevice) {
            SimpleDevice another = (SimpleDevice) o;
            if (peripheral != null) {
                return peripheral.equals(another.getPeripheral());
            }
        }
        return false;
    }
}

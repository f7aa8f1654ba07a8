package com.jalrolor.app.smartlink.superbridge.uart;

/**
 * Makes the UART key helpers of the rule editors: the self-adapting UART form and the 2.4G form bound
 * to an RF address (their constructors are package-private to this package).
 */
public class UARTKeyHelperFactory {
    public static AbstractUARTDeviceKeyObjectHelper createUartHelper() {
        return new SelfAdaptionUARTDeviceKeyObjectHelper();
    }

    public static AbstractUARTDeviceKeyObjectHelper create24GHelper(String rf2_4gAddress) {
        return new RF2_4gUARTDeviceKeyObjectHelper(rf2_4gAddress);
    }
}

/*
 * Holds one shared constant, DEFAULT_VALUE, a boxed Integer set to 1.
 */
package app.common.toast;

public final class ConstantValues {

    public static final Integer DEFAULT_VALUE = 1;

}

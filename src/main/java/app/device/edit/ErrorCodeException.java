/*
 * Carries a numeric transfer or command error code alongside an exception message, and turns such
 * a code into a localized line that joins a per-code description with the number itself. The
 * static helper needs only a Context and a code, so callers can use it without an exception
 * instance.
 */
package app.device.edit;

import android.content.Context;
import com.jalrolor.app.smartlink.R;

public class ErrorCodeException extends Exception {
    /**
     * Public and non-final, so code that catches the exception reads the number straight from this
     * field.
     */
    public int errorCode;

    public ErrorCodeException(String message, int errorCode){
        super(message);
        this.errorCode = errorCode;
    }

    public static final String getErrorMessage(Context context, int errorCode){
        // Used for any code the switch doesn't list, such as -1 or 14.
        int res_itemName= R.string.file_transfer_error_other;
        switch (errorCode){
            case 0:
                res_itemName= R.string.file_transfer_error_0;
                break;
            case 1:
            // Codes 1, 2, 6 and 7 all share the same not-acked description.
            case 2:
            case 6:
            case 7:
                res_itemName= R.string.file_transfer_error_not_acked;
                break;
            case 3:
                res_itemName= R.string.file_transfer_error_cancelled;
                break;
            case 4:
                res_itemName= R.string.file_transfer_error_4;
                break;
            case 5:
                res_itemName= R.string.file_transfer_error_disconnected;
                break;
            case 8:
                res_itemName= R.string.file_transfer_error_verify;
                break;
            case 9:
                res_itemName= R.string.file_transfer_error_timeout;
                break;
            case 10:
                res_itemName= R.string.file_transfer_error_too_many;
                break;
            case 11:
                res_itemName= R.string.file_transfer_error_too_large;
                break;
            case 12:
                res_itemName= R.string.command_error_cloud_offline;
                break;
            case 13:
                res_itemName= R.string.command_error_device_deleted;
                break;
            default:
                break;
        }
        // The format resource receives the chosen description text and the raw number; for
        // example, code 6 yields the not-acked text together with 6.
        String errStr =context.getString(R.string.format_super_repeater_error_item_code, context.getString(res_itemName), errorCode);
        return errStr;
    }
}

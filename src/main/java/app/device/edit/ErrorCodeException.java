package app.device.edit;

import android.content.Context;

/**
 * Exception that carries a numeric errorCode, which getErrorMessage maps to text.
 */
public class ErrorCodeException extends Exception {
    public int errorCode;

    public ErrorCodeException(String message, int errorCode){
        super(message);
        this.errorCode = errorCode;
    }

    /**
     * Maps errorCode to a resource, then formats it together with the number. Codes 1, 2, 6 and 7
     * share one message. Codes outside 0 to 13 use the default resource set first.
     */
    public static final String getErrorMessage(Context context, int errorCode){
        int res_itemName= 2131888001;
        switch (errorCode){
            case 0:
                res_itemName= 2131888002;
                break;
            case 1:
            case 2:
            case 6:
            case 7:
                res_itemName= 2131887995;
                break;
            case 3:
                res_itemName= 2131887993;
                break;
            case 4:
                res_itemName= 2131887996;
                break;
            case 5:
                res_itemName= 2131887994;
                break;
            case 8:
                res_itemName= 2131887997;
                break;
            case 9:
                res_itemName= 2131888000;
                break;
            case 10:
                res_itemName= 2131887999;
                break;
            case 11:
                res_itemName= 2131887998;
                break;
            case 12:
                res_itemName= 2131887072;
                break;
            case 13:
                res_itemName= 2131887078;
                break;
            default:
                break;
        }
        String errStr =context.getString(2131887256, context.getString(res_itemName), errorCode);
        return errStr;
    }
}

/*
 * AcPanelController subclass that keeps the Context it is built with and forwards attachView
 * unchanged to the superclass.
 */
package ir.zendebex;

import android.content.Context;
import android.view.View;

import ir.prinorix.AcPanelController;

public class IrAcPanelBase extends AcPanelController {
    private Context context;

    public IrAcPanelBase(Context context){
        super();
        this.context = context;
    }

    @Override
    public void attachView(View view){
        super.attachView(view);
    }
}

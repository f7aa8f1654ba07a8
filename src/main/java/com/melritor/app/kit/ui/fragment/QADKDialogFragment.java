/*
 * Hosts another fragment inside a dialog, naming it by class in the dialog's arguments.
 * newInstance2 packs the class name, a nested "arguments" bundle for the content and the copied
 * theme and shape flags into the dialog's arguments, then shows the dialog. onCreate reads these
 * back and, in custom layout mode, requires explicit window bounds that adjustWindowAttributes
 * applies. onViewCreated either reuses a child already in content_frame or builds one by
 * reflection, hands it its arguments and the dialog id, notifies it when it implements the attach
 * listener, and commits it.
 */
package com.melritor.app.kit.ui.fragment;

import app.util.DebugLog;

import android.app.Dialog;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.melritor.app.kit.R;

public class QADKDialogFragment extends BaseDialogFragment
{
    private String className; //支持通过反射来构造新的Fragment
    private Fragment contentFragment;
    private boolean layoutConfigCustom = false;
    private float widthRatio = 0.75f;
    private Bundle dialogArguments;

    /**
     * The material-shape flag is read from the arguments, defaulting to false. The base class
     * decides only when there are no arguments at all.
     */
    @Override
    protected boolean isMaterialShapeEnabled()
    {
        if (getArguments() != null)
            return getArguments().getBoolean("extra:applyWindowBackgroundMaterialShape", false);
        else
            return super.isMaterialShapeEnabled();
    }

    /**
     * Content fragments that implement this receive the hosting dialog, whether they were newly
     * created or restored.
     */
    public interface OnDialogFragmentAttachedListener
    {
        void onDialogFragmentAttached(QADKDialogFragment dialog);
    }

    /**
     * Always sets custom layout to false, so these dialogs use the base window sizing. A null args
     * becomes an empty bundle. Only the theme and shape keys are copied to the dialog level; the
     * whole bundle goes to the content, and the dialog is shown before it is returned.
     */
    public static QADKDialogFragment newInstance2(FragmentManager manager, String tag, Class<?> targetClass, Bundle args, boolean cancelable)
    {
        Bundle dialogArgs = new Bundle();
        dialogArgs.putBoolean("extra_layout_config_custom", false);
        dialogArgs.putString("className", targetClass.getName());
        // Create an instance of the dialog fragment and show it
        QADKDialogFragment dialog = new QADKDialogFragment();
        if (args == null)
            args = new Bundle();

        if (args.containsKey("Intents:extra_dialog_theme"))
            dialogArgs.putInt("Intents:extra_dialog_theme", args.getInt("Intents:extra_dialog_theme"));

        if (args.containsKey("extra:applyWindowBackgroundMaterialShape"))
            dialogArgs.putBoolean("extra:applyWindowBackgroundMaterialShape", args.getBoolean("extra:applyWindowBackgroundMaterialShape"));

        dialogArgs.putBundle("arguments", args);
        dialog.setCancelable(cancelable);
        dialog.setArguments(dialogArgs);
        dialog.show(manager, tag);

        return dialog;
    }

    @Override
    protected void adjustWindowAttributes()
    {
        // Custom mode anchors the window at its top-left corner and takes x, y, width and height
        // directly from the arguments; for example, l=10 and t=20 place it 10 px right and 20 px
        // down.
        if (layoutConfigCustom)
        {
            // set a large value for the dialog fragment
            Dialog dialog = getDialog();
            if (dialog != null)
            {
                Window window = dialog.getWindow();
                DebugLog.debugPrint(QADKDialogFragment.class.getSimpleName(), "adjustWindowAttr layoutConfigCustom " + layoutConfigCustom);

                WindowManager.LayoutParams layoutParams = window.getAttributes();
                window.setGravity(Gravity.LEFT | Gravity.TOP);

                layoutParams.x = dialogArguments.getInt("extra_layout_l");
                layoutParams.y = dialogArguments.getInt("extra_layout_t");
                layoutParams.width = dialogArguments.getInt("extra_layout_w");
                layoutParams.height = dialogArguments.getInt("extra_layout_h");

                window.setAttributes(layoutParams);
            }
        }
        else
            super.adjustWindowAttributes();
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        dialogArguments = getArguments();
        if (dialogArguments != null)
        {
            this.layoutConfigCustom = dialogArguments.getBoolean("extra_layout_config_custom", false);
            // Custom mode requires all four bounds keys, or creation fails with a
            // RuntimeException.
            if (this.layoutConfigCustom)
            {
                if (!dialogArguments.containsKey("extra_layout_l") || !dialogArguments.containsKey("extra_layout_t") || !dialogArguments.containsKey("extra_layout_w") || !dialogArguments.containsKey("extra_layout_h"))
                    throw new RuntimeException("must set EXTRA_LAYOUT_H and EXTRA_LAYOUT_W in setArguments()");
            }

            this.className = dialogArguments.getString("className");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Inflate the layout to use as dialog or embedded fragment
        return inflater.inflate(R.layout.content_frame, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        // A child already in content_frame, for example after recreation, is reused instead of
        // being built again, so the content is never duplicated.
        Fragment restored = getChildFragmentManager().findFragmentById(R.id.content_frame);
        if (restored != null)
        {
            contentFragment = restored;
            if (restored instanceof OnDialogFragmentAttachedListener)
                ((OnDialogFragmentAttachedListener) restored).onDialogFragmentAttached(this);
        }
        else if (this.className != null)
        {
            try
            {
                // Needs a public no-argument constructor. A class that is not a Fragment is
                // ignored, and any exception is printed, leaving the dialog empty.
                Object controller = Class.forName(this.className).newInstance();
                if (controller instanceof Fragment)
                {
                    contentFragment = (Fragment) controller;
                    Bundle fragmentBundle = dialogArguments.getBundle("arguments");
                    if (fragmentBundle == null)
                        fragmentBundle = new Bundle();
                    // The nested bundle is modified in place to carry dialogId under
                    // "extra_dialog_id".
                    fragmentBundle.putInt("extra_dialog_id", dialogId);
                    contentFragment.setArguments(fragmentBundle);

                    // The listener is called before the transaction is committed, so the content
                    // already holds the dialog when its lifecycle starts.
                    if (controller instanceof OnDialogFragmentAttachedListener)
                        ((OnDialogFragmentAttachedListener) controller).onDialogFragmentAttached(this);
                    getChildFragmentManager().beginTransaction().replace(R.id.content_frame, contentFragment).commit();
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    }
}

/*
 * Runs a dialog fragment that tracks under a lock whether it is showing and gives each shown
 * instance a numeric id. It talks to other code over the default EventBus: it posts start, dismiss
 * and cancel events carrying that id, and it dismisses itself when a DismissEvent with its own id
 * arrives. onCreate reads the dialog style, the theme overlay and any restored id from arguments
 * and saved state, then registers on the bus and creates the progress child fragment; onDestroy
 * unregisters. onCreateDialog and onStart then shape the window by style, optional Material
 * background, margin and gravity. It also keeps legacy numbered dialogs, page tracking across
 * resume and pause, and dispatches activity results to overridable hooks by a pending request
 * type.
 */
package com.melritor.app.kit.ui.fragment;

import app.util.DebugLog;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.view.ContextThemeWrapper;
import androidx.core.view.ViewCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.google.android.material.R;
import com.alnorix.core.theme.AppSkinSupportDialogFragment;

import com.google.android.material.color.MaterialColors;

import dialog.AlertDialogBuilder;
import com.google.android.material.dialog.MaterialDialogs;

import java.util.HashMap;

import org.greenrobot.eventbus.ThreadMode;

import com.google.android.material.shape.MaterialShapeDrawable;
import com.google.android.material.shape.ShapeAppearanceModel;

import stats.PageStatTracker;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class BaseDialogFragment extends AppSkinSupportDialogFragment {
    /**
     * Theme attribute and fallback style from which createMaterialShapeDrawable reads the shape
     * appearance and the background insets.
     */
    private static final int alertDialogStyleAttr = R.attr.alertDialogStyle;
    private static final int materialAlertDialogStyle = R.style.MaterialAlertDialog_MaterialComponents;

    /**
     * Shared by all instances; only nextDialogId changes it, and it does so under the class lock.
     */
    private static int dialogIdCounter = 1;
    /**
     * The counter is incremented before it is returned, so the first id handed out is 2. After
     * 100000 it wraps: a counter at 100000 becomes 100001, is reset to 1, and 1 is returned. Ids
     * therefore stay in 1..100000 and never equal the -1 marker for no id, but they can repeat
     * after wrapping.
     */
    public static synchronized int nextDialogId() {
        ++dialogIdCounter;
        if (dialogIdCounter > 100000) {
            dialogIdCounter = 1;
        }
        return dialogIdCounter;
    }

    private static final String LOG_TAG = "BaseDialogFragment";

    /**
     * -1 means no id yet. It is assigned on the first show() or restored in onCreate, and it is
     * used to match DismissEvents and to tag posted events.
     */
    protected int dialogId = -1;

    /**
     * Starts as DIALOG_STYLE_AS_THEME so that onCreate may replace it from arguments; a different
     * value set through setDialogStyle before onCreate is kept.
     */
    private int dialogStyle = DIALOG_STYLE_AS_THEME;

    /**
     * Dialogs built by showDialogById when no activity is attached, keyed by id; removeDialogById
     * dismisses them and drops them.
     */
    private HashMap<Integer, Dialog> dialogs = new HashMap<Integer, Dialog>();

    /**
     * Guards showing in show, dismiss, dismissAllowingStateLoss and dismissIfShown.
     */
    private Object lock = new Object();
    /**
     * Set by show() and cleared by dismiss, dismissAllowingStateLoss, dismissIfShown or onDestroy;
     * show() ignores repeated calls while it is set.
     */
    private boolean showing = false;

    /**
     * Cleared on the first onResume of this instance so that onFirstResume runs once; a recreated
     * fragment starts with it true again.
     */
    protected boolean firstResumePending = true;

    /**
     * True between onStart and onStop.
     */
    private boolean started = false;

    /**
     * A subclass sets this to REQUEST_FILE or REQUEST_CAMERA before starting an activity for a
     * result; onActivityResult picks the hook by this value, not by the request code.
     */
    protected int pendingRequestType = -1;

    protected static final int REQUEST_FILE = 11001;
    protected static final int REQUEST_CAMERA = 11002;



    /**
     * Closes whatever hosts the given fragment, trying these in order: the fragment itself when it
     * is a DialogFragment shown as a dialog, then its parent DialogFragment, then finishing its
     * activity. As a last step it posts a DismissEvent with the id stored in the fragment's
     * arguments, so a registered BaseDialogFragment with that id dismisses itself. An embedded
     * DialogFragment, whose getShowsDialog is false, falls through to the later checks.
     */
    public static void dismissHostFragment(Fragment hostFragment) {
        if ((hostFragment instanceof DialogFragment) &&  ((DialogFragment)hostFragment).getShowsDialog()) {
            ((DialogFragment)hostFragment).dismiss();
            DebugLog.debugPrint(LOG_TAG, "tryDismissDialogFragmentHost is DialogFragment, fragment= " + hostFragment.getClass().getSimpleName());
        }
        else if (hostFragment.getParentFragment() instanceof DialogFragment) {
            ((DialogFragment)hostFragment.getParentFragment()).dismiss();
            DebugLog.debugPrint(LOG_TAG, "tryDismissDialogFragmentHost ParentFragment is DialogFragment, fragment= " + hostFragment.getClass().getSimpleName());
        }
        else if (hostFragment.getActivity() != null) {
            DebugLog.debugPrint(LOG_TAG, "tryDismissDialogFragmentHost has Activity, fragment= " + hostFragment.getClass().getSimpleName());
            hostFragment.getActivity().finish();
        } else {
            DebugLog.debugPrint(LOG_TAG, "tryDismissDialogFragmentHost postRequestDismissEvent, fragment= " + hostFragment.getClass().getSimpleName());
            BaseDialogFragment.postRequestDismissEventFromArgs(hostFragment.getArguments());
        }
    }

    /**
     * Posted from onStart with this fragment and its current id.
     */
    public static final class StartEvent {
        public int dialogId = -1;
        public BaseDialogFragment dialogFragment;
    }

    /**
     * Posted from onDismiss with the fragment, or from postRequestDismissEvent with only an id;
     * each registered instance whose id matches dismisses itself in onDismissEvent.
     */
    public static final class DismissEvent {
        public int dialogId = -1;
        public BaseDialogFragment dialogFragment;
    }

    /**
     * Posted from onCancel and cancelDialog; nothing in this class subscribes to it.
     */
    public static final class CancelEvent {
        public int dialogId = -1;
        public BaseDialogFragment dialogFragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Alert style builds an empty AlertDialog with the theme set by setStyle in onCreate;
        // onStart later puts the fragment's view into it.
        if (dialogStyle == DIALOG_STYLE_ALERT_DIALOG) {
            return new AlertDialog.Builder(getContext(), getTheme()).create();
        } else {
            // Other styles use the platform dialog. They change its window background only when a
            // subclass turns on Material shapes and the theme defines appDialogShapeStyle;
            // otherwise the theme's background stays.
            Dialog superDialog = super.onCreateDialog(savedInstanceState);
            Context context = superDialog.getContext();

            if (isMaterialShapeEnabled()) {
                Drawable windowBackgroundDrawable = createWindowBackgroundDrawable(context, superDialog.getWindow(), getClass());
                if (windowBackgroundDrawable != null) {
                    Window window = superDialog.getWindow();
                    window.setBackgroundDrawable(windowBackgroundDrawable);
                }
            }
            return superDialog;
        }
    }

    /**
     * Off by default; subclasses override it to return true to get the shaped background in
     * onCreateDialog.
     */
    protected boolean isMaterialShapeEnabled() {
        return false;
    }

    // begin material

    public static Drawable createMaterialShapeDrawable(
            Context context, Window window, Class<?> clazz) {
        // Builds a surface-coloured shape from the alertDialogStyle attribute, falling back to the
        // Material alert style. It sets the shape's elevation from windowElevation and returns the
        // shape wrapped in the dialog background insets.
        MaterialShapeDrawable materialShapeDrawable = null;
        TypedValue value = new TypedValue();

        int shapeDrawableSurfaceColor = MaterialColors.getColor(context, R.attr.colorSurface, clazz.getCanonicalName());
        ShapeAppearanceModel shapeAppearanceModel = ShapeAppearanceModel
                .builder(context, null, alertDialogStyleAttr, materialAlertDialogStyle)
                .build();
        materialShapeDrawable = new MaterialShapeDrawable(shapeAppearanceModel);
        materialShapeDrawable.initializeElevationOverlay(context);
        materialShapeDrawable.setFillColor(ColorStateList.valueOf(shapeDrawableSurfaceColor));
        // windowElevation is read in one of three ways. A null value takes the decor view's
        // current elevation, a resource reference is read as a pixel offset, and an inline
        // dimension is converted with display metrics, so 6dp at density 2.0 gives 12 px. When the
        // theme lacks the attribute, the elevation is left as built.
        if (context.getTheme().resolveAttribute(android.R.attr.windowElevation, value, true)) {
            if (value.type == TypedValue.TYPE_NULL) {
                View decorView = window.getDecorView();
                materialShapeDrawable.setElevation(ViewCompat.getElevation(decorView));
                DebugLog.debugPrint(LOG_TAG, "createMaterialShapeDrawable decorView elevation="+ViewCompat.getElevation(decorView)+",clz name="+clazz.getCanonicalName());
            } else {
                if (value.resourceId != 0) {
                    int elevation = context.getResources().getDimensionPixelOffset(value.resourceId);
                    DebugLog.debugPrint(LOG_TAG, "createMaterialShapeDrawable resourceId windowElevation="+elevation+",clz name="+clazz.getCanonicalName());
                    materialShapeDrawable.setElevation(elevation);
                } else {
                    int elevation = (int) value.getDimension(context.getResources().getDisplayMetrics());
                    DebugLog.debugPrint(LOG_TAG, "createMaterialShapeDrawable data windowElevation="+elevation+",clz name="+clazz.getCanonicalName());
                    materialShapeDrawable.setElevation(elevation);
                }
            }
        }
        // Wraps the shape in the background insets that the Material alert dialog style defines,
        // so the visible card sits inside the window bounds.
        Drawable background =
                MaterialDialogs.insetDrawable(
                        materialShapeDrawable, MaterialDialogs.getDialogBackgroundInsets(context, alertDialogStyleAttr, materialAlertDialogStyle));
        return background;
    }
    public static MaterialShapeDrawable createWindowBackgroundDrawable(
            Context context, Window window, Class<?> clazz) {
        // Returns null unless the theme resolves appDialogShapeStyle; onCreateDialog then keeps
        // the default background.
        TypedValue value = new TypedValue();
        if (context.getTheme().resolveAttribute(com.melritor.app.kit.R.attr.appDialogShapeStyle, value, true)) {
            MaterialShapeDrawable materialShapeDrawable = null;
            // The surface colour comes from the unwrapped context, while the shape and the
            // elevation come from the style overlay below.
            int shapeDrawableSurfaceColor = MaterialColors.getColor(context, R.attr.colorSurface, clazz.getCanonicalName());
            DebugLog.debugPrint(LOG_TAG, "createWindowBackgroundMaterialShapeDrawable() appDialogShapeStyle resourceId = "+ value.resourceId);
            // Overlaying the style's resource on the context makes the shape appearance and
            // windowElevation lookups below see that style's values. The shape falls back to the
            // Material 3 medium-component shape.
            Context wrappedContext =
                    new ContextThemeWrapper(context, value.resourceId);
            ShapeAppearanceModel shapeAppearanceModel = ShapeAppearanceModel
                    .builder(wrappedContext, null, R.attr.shapeAppearanceMediumComponent, R.style.ShapeAppearance_Material3_MediumComponent)
                    .build();
            materialShapeDrawable = new MaterialShapeDrawable(shapeAppearanceModel);
            materialShapeDrawable.initializeElevationOverlay(wrappedContext);
            materialShapeDrawable.setFillColor(ColorStateList.valueOf(shapeDrawableSurfaceColor));
            Context theme = wrappedContext;
            // value is reused here: this lookup overwrites the appDialogShapeStyle result read
            // above. The three elevation cases match createMaterialShapeDrawable, but no insets
            // are added.
            if (theme.getTheme().resolveAttribute(android.R.attr.windowElevation, value, true)) {
                if (value.type == TypedValue.TYPE_NULL) {
                    View decorView = window.getDecorView();
                    materialShapeDrawable.setElevation(ViewCompat.getElevation(decorView));
                    DebugLog.debugPrint(LOG_TAG, "createWindowBackgroundMaterialShapeDrawable decorView elevation="+ViewCompat.getElevation(decorView)+",clz name="+clazz.getCanonicalName());
                } else {
                    if (value.resourceId != 0) {
                        int elevation = context.getResources().getDimensionPixelOffset(value.resourceId);
                        DebugLog.debugPrint(LOG_TAG, "createWindowBackgroundMaterialShapeDrawable resourceId windowElevation="+elevation+",clz name="+clazz.getCanonicalName());
                        materialShapeDrawable.setElevation(elevation);
                    } else {
                        int elevation = (int) value.getDimension(context.getResources().getDisplayMetrics());
                        DebugLog.debugPrint(LOG_TAG, "createWindowBackgroundMaterialShapeDrawable data windowElevation="+elevation+",clz name="+clazz.getCanonicalName());
                        materialShapeDrawable.setElevation(elevation);
                    }
                }
            }
            return materialShapeDrawable;
        }
        return null;
    }

    // end material
    private ProgressDialog progressDialog;
    /**
     * Shows the progress child fragment created in onCreate; a null or empty message becomes the
     * default wait text. It uses the child fragment manager so that the progress dialog is tied to
     * this fragment.
     */
    protected void showProgressDialog(String msg) {
        if (TextUtils.isEmpty(msg)) {
            msg = getString(com.alnorix.core.R.string.msg_progressdialog_wait);
        }
        progressFragment.setMessage3(msg);
        progressFragment.show(getChildFragmentManager(), "BaseDialogFragment:QADKProgressDialogFragment");
    }

    @Override
    public void dismissAllowingStateLoss() {
        // Clears the flag before dismissing, with no further check, so this runs even when the
        // fragment is not showing.
        synchronized (lock) {
            showing = false;
            super.dismissAllowingStateLoss();
        }
    }

    @Override
    public void dismiss() {
        synchronized (lock) {
            // Forwards only when a show is pending or the fragment is attached, so a repeated
            // dismiss after removal does nothing.
            if (showing || isAdded()) {
                showing = false;
                super.dismiss();
            }
        }
    }

    /**
     * Created non-cancelable in onCreate; showProgressDialog uses it and dismissProgressFragment
     * closes it.
     */
    protected QADKSimpleProgressDialogFragment progressFragment;

    @Override
    public void show(FragmentManager manager, String tag) {
        // Once the manager's state is saved a commit would throw, so the call is dropped with a
        // log and no id is assigned.
        if (manager.isStateSaved()) {
            DebugLog.logError(LOG_TAG, "show() ignore, isStateSaved");
            return;
        }
        synchronized (lock) {
            if (!showing) {
                // The id is kept across repeated shows of one instance, so listeners can match it
                // from show to dismiss.
                if (dialogId == -1) {
                    dialogId = nextDialogId();
                }
                showing = true;
                // Commits through a fresh transaction while the lock is held, so two threads
                // cannot both pass the showing check.
                super.show(manager.beginTransaction(), tag);
            }
        }
    }

    // Shows the dialog unless it is already showing (show() keeps the showing flag).
    public void show2(FragmentManager manager, String tag) {
        show(manager, tag);
    }

    // Hides the dialog if it is showing, so that a later show2() shows it again.
    public void dismissIfShown() {
        synchronized (lock) {
            // Dismisses only when the fragment is both flagged and attached, but clears the flag
            // in every case so that the next show() is not ignored.
            if (showing && isAdded()) {
                dismissAllowingStateLoss();
            }
            showing = false;
        }
    }

    /**
     * Behaves exactly like dismissIfShown.
     */
    public void clearShownFlag() {
        dismissIfShown();
    }

    /**
     * -1 leaves the window width alone; onStart applies any value of 0 or more.
     */
    private int dialogMarginDp = -1;

    /** Leaves this many dp between the dialog window and the screen's left and right edges. */
    public void setDialogMargin(int dp) {
        dialogMarginDp = dp;
    }

    // null until a caller sets it; then applied to the dialog in onStart.
    private Boolean cancelableOnTouchOutside;

    public void setCancelableOnTouchOutside(boolean cancelable) {
        // Stored for onStart, and also applied at once when the dialog already exists.
        cancelableOnTouchOutside = cancelable;
        Dialog dialog = getDialog();
        if (dialog != null) {
            dialog.setCanceledOnTouchOutside(cancelable);
        }
    }

    /**
     * Called at the end of onStart. When the window gravity is -1 it is set to Gravity.CENTER; any
     * other gravity is kept.
     */
    protected void adjustWindowAttributes() {
        Dialog dialog = getDialog();
        if (dialog != null) {
            Window window = dialog.getWindow();
            WindowManager.LayoutParams params = window.getAttributes();
            DebugLog.debugPrint(LOG_TAG, "adjustWindowAttr() gravity "+params.gravity);
            if (params.gravity == -1) {
                params.gravity = Gravity.CENTER;
                window.setAttributes(params);
            }
        }
    }
    /**
     * Key for page tracking in onResume and onPause; subclasses may override it.
     */
    protected String getSimpleClassName() {
        return getClass().getSimpleName();
    }

    protected void dismissProgressFragment() {
        if ((progressFragment != null) && progressFragment.isAdded()) {
            progressFragment.dismiss();
        }
    }

    /**
     * Subclasses return false to skip the page tracking calls.
     */
    protected boolean shouldTrackPage() {
        return true;
    }

    /**
     * Uses the same key as the saved-state id and returns -1 when the argument is absent.
     */
    public static int getDialogId(Bundle arguments) {
        return arguments.getInt("extra_dialog_id", -1);
    }

    /**
     * Posts only for a real id; -1 just logs. The event carries no fragment, so only instances
     * that match by id in onDismissEvent react.
     */
    public static final void postRequestDismissEvent(int dialogId) {
        if (dialogId != -1) {
            DebugLog.debugPrint(LOG_TAG, "postRequestDismissEvent dialogId=" + dialogId);
            DismissEvent event = new DismissEvent();
            event.dialogId = dialogId;

            EventBus.getDefault().post(event);
        } else {
            DebugLog.logError(LOG_TAG, "postRequestDismissEvent dialogId=" + dialogId);
        }
    }

    public static final void postRequestDismissEventFromArgs(Bundle arguments) {
        postRequestDismissEvent(getDialogId(arguments));
    }

    /**
     * Builds the legacy numbered dialogs that showDialogById uses when no activity is attached. It
     * returns null without an activity or for an unknown id.
     */
    public Dialog onCreateDialogById(int id) {
        if (getActivity() == null) {
            DebugLog.logError(LOG_TAG, "onCreateDialog() id = " + id + ", getActivity()=" + getActivity());
            return null;
        }
        Dialog dialog = null;
        switch (id) {
            // List of picture sources: item 0 calls onCameraOptionSelected, item 1 calls
            // onGalleryOptionSelected, and other items do nothing.
            case 10002:  // choose picture source
                dialog = new AlertDialog.Builder(getActivity())
                        .setItems(getResources().getStringArray(
                                com.alnorix.core.R.array.picture_op_items),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog,
                                                        int which) {
                                        switch (which) {
                                            case 0:
                                                onCameraOptionSelected();
                                                break;
                                            case 1:
                                                onGalleryOptionSelected();
                                                break;
                                        }
                                    }
                                }).setNegativeButton(android.R.string.cancel, null).create();
                break;
            // Non-cancelable notice whose close button calls onCloseButtonClick.
            case 10003:  // sd card not available
                dialog = new AlertDialog.Builder(getActivity())
                        .setMessage(com.alnorix.core.R.string.msg_sd_unavailable)
                        .setCancelable(false)
                        .setPositiveButton(com.alnorix.core.R.string.button_close,
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        onCloseButtonClick();
                                    }
                                }).create();
                break;
            case 10008:  // progress
                // Kept in progressDialog as well as returned.
                dialog = progressDialog = new ProgressDialog(getActivity());
                progressDialog.setMessage(getString(com.alnorix.core.R.string.msg_progressdialog_wait));
                progressDialog.setCancelable(false);
                break;
        }
        return dialog;
    }

    /**
     * With an activity this delegates to the activity's managed dialogs; otherwise it dismisses
     * and forgets the dialog cached by showDialogById.
     */
    protected void removeDialogById(int id) {
        Activity activity = getActivity();
        DebugLog.debugPrint(LOG_TAG, "removeDialog id=" + id + ", activity=" + activity + ", this=" + this);
        if (activity != null) {
            activity.removeDialog(id);
        } else {
            Dialog dialog = dialogs.get(id);
            if (dialog != null) {
                dialog.dismiss();
                dialogs.remove(id);
            }
        }
    }

    protected void onCameraOptionSelected() {

    }
    protected void onGalleryOptionSelected() {

    }
    /**
     * Called from onActivityResult with the result's Uri and the request code.
     */
    protected void onFileChosen(Uri data, int type) {
    }
    protected void onCameraResult(int type) {
    }

    /**
     * Takes effect in onCreateDialog and onStart. A value other than DIALOG_STYLE_AS_THEME set
     * before onCreate stops onCreate from reading the style from arguments.
     */
    public void setDialogStyle(int style) {
        dialogStyle = style;
    }

    /**
     * Only ALERT_DIALOG changes behaviour in this class; DIALOG and AS_THEME both take the
     * platform dialog path in onCreateDialog.
     */
    public static final int DIALOG_STYLE_ALERT_DIALOG = 2;
    public static final int DIALOG_STYLE_DIALOG = 1;
    public static final int DIALOG_STYLE_AS_THEME = 0;


    /**
     * With an activity this goes through Activity.showDialog, which builds dialogs with the
     * activity's own onCreateDialog, not onCreateDialogById. Without an activity the dialog is
     * created once and cached. A null result is cached too, so get returns null again and creation
     * is retried on the next call.
     */
    public void showDialogById(int id) {
        Activity activity = getActivity();
        DebugLog.debugPrint(LOG_TAG, "showDialog id=" + id + ", activity=" + activity + ", this=" + this);
        if (activity != null) {
            activity.showDialog(id);
        } else {
            Dialog dialog = dialogs.get(id);
            if (dialog == null) {
                dialog = onCreateDialogById(id);
                dialogs.put(id, dialog);
            }
            if (dialog != null) {
                dialog.show();
            }
        }
    }



    // Cancels the dialog.
    public void cancelDialog() {
        // Needs an id from show() or from saved state. It posts the CancelEvent before dismissing,
        // so listeners see the event while the fragment is still attached.
        if (dialogId != -1) {
            DebugLog.debugPrint(LOG_TAG, "postCancelEvent dialogId=" + dialogId);
            CancelEvent event = new CancelEvent();
            event.dialogId = dialogId;
            event.dialogFragment = this;

            EventBus.getDefault().post(event);
            dismiss();
        } else {
            DebugLog.logError(LOG_TAG, "postCancelEvent dialogId=" + dialogId);
        }
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        CancelEvent event = new CancelEvent();
        event.dialogId = dialogId;
        event.dialogFragment = this;
        EventBus.getDefault().post(event);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 0 leaves setStyle without a theme overlay.
        int themeOverlayResId = 0;

        Bundle arguments = getArguments();
        if (arguments != null) {
            // Arguments decide the style only while it is still the default. The kit alert and
            // progress themes force alert style; anything else takes extra_dialog_style,
            // defaulting to DIALOG_STYLE_DIALOG. Without arguments the style stays
            // DIALOG_STYLE_AS_THEME.
            if (dialogStyle == DIALOG_STYLE_AS_THEME) {
                int defaultTheme = arguments.getInt("Intents:extra_dialog_theme", 0);
                if ((defaultTheme == com.melritor.app.kit.R.style.AppKitTheme_Base_AlertDialog) ||
                        (defaultTheme == com.melritor.app.kit.R.style.AppKitTheme_Base_ProgressDialog)) {
                    dialogStyle = DIALOG_STYLE_ALERT_DIALOG;
                }
                else {
                    dialogStyle = arguments.getInt("extra_dialog_style", DIALOG_STYLE_DIALOG);
                }
            }
            themeOverlayResId = arguments.getInt("Intents:extra_dialog_theme_overlay", 0);
        }
        setStyle(DialogFragment.STYLE_NO_TITLE, themeOverlayResId);
        // Registered here and unregistered in onDestroy, so onDismissEvent receives events for the
        // whole fragment lifetime, not only while the dialog is shown.
        EventBus.getDefault().register(this);
        progressFragment = new QADKSimpleProgressDialogFragment();
        progressFragment.setCancelable(false);

        // Restoring the id lets DismissEvents posted with the old id still reach the recreated
        // fragment.
        if (savedInstanceState != null) {
            dialogId = savedInstanceState.getInt("extra_dialog_id", -1);
            DebugLog.logError(LOG_TAG, "onCreate restore dialogId = " + dialogId);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        DebugLog.debugPrint(LOG_TAG, "onDestroy() this=" + getClass().getSimpleName());
        EventBus.getDefault().unregister(this);
        // Also closes any progress child fragment that is still added.
        showing = false;
        dismissProgressFragment();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        DebugLog.debugPrint(LOG_TAG, "onDestroyView() this=" + getClass().getSimpleName());
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);

        // Only fragments with an id announce the dismiss; listeners can read the fragment from the
        // event.
        if (dialogId != -1) {
            DebugLog.debugPrint(LOG_TAG, "onDismiss() post QADKDialogFragmentDismissEvent dialogId=" + dialogId);
            DismissEvent event = new DismissEvent();
            event.dialogId = dialogId;
            event.dialogFragment = this;

            EventBus.getDefault().post(event);
        }
    }

    /**
     * Delivered on the main thread. Instances without an id ignore every event; a match calls
     * dismiss(), whose guard makes a repeat do nothing.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDismissEvent(DismissEvent event) {
        if ((dialogId != -1) && (dialogId == event.dialogId)) {
            DebugLog.debugPrint(LOG_TAG, "onDismissEvent " + event.dialogId + ", class=" + getClass().getSimpleName());
            dismiss();
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        DebugLog.debugPrint(LOG_TAG, "onPause() this=" + getClass().getSimpleName());
        // endPage here pairs with startPage in onResume under the same name.
        if (shouldTrackPage()) {
            PageStatTracker.getInstance().endPage(getSimpleClassName());
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        DebugLog.debugPrint(LOG_TAG, "onResume() this=" + getClass().getSimpleName());
        if (shouldTrackPage()) {
            PageStatTracker.getInstance().startPage(getSimpleClassName());
        }
        // onFirstResume runs after tracking has started, and only once per instance.
        if (firstResumePending) {
            firstResumePending = false;
            onFirstResume();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Read back in onCreate under the same key.
        outState.putInt("extra_dialog_id", dialogId);
    }

    /**
     * Depth-first search of the view tree, visiting children from last to first and stopping at
     * the first view that reports itself a text editor; a leaf view checks only itself.
     */
    static boolean containsTextEditor(View view) {
        if (view.onCheckIsTextEditor()) {
            return true;
        }

        if (view instanceof ViewGroup) {
            ViewGroup root = (ViewGroup) view;
            for (int i = root.getChildCount(); i > 0; ) {
                i--;
                View child = root.getChildAt(i);
                if (containsTextEditor(child)) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Applies a setting made before the dialog existed; null leaves the dialog's default.
        if ((cancelableOnTouchOutside != null) && (getDialog() != null)) {
            getDialog().setCanceledOnTouchOutside(cancelableOnTouchOutside);
        }
        if ((dialogMarginDp >= 0) && (getDialog() != null) && (getDialog().getWindow() != null)) {
            int screenWidth = getResources().getDisplayMetrics().widthPixels;
            // The window width is the screen width minus twice the margin in pixels: 16 dp at
            // density 2.75 gives 44 px, so a 1080 px screen yields a 992 px wide window. The
            // height wraps the content.
            int margin = (int) (dialogMarginDp * getResources().getDisplayMetrics().density);
            getDialog().getWindow().setLayout(screenWidth - 2 * margin, WindowManager.LayoutParams.WRAP_CONTENT);
        }
        if ((dialogStyle == DIALOG_STYLE_ALERT_DIALOG) && (getView() != null) && (getDialog() != null)) {
            // The alert dialog from onCreateDialog has no content of its own, so the fragment's
            // view is placed in it here.
            getDialog().setContentView(getView());

            boolean canTextInput = containsTextEditor(getView());
            DebugLog.debugPrint(LOG_TAG, "onStart DIALOG_STYLE_ALERT_DIALOG canTextInput=" + canTextInput);
            // AlertDialog can set FLAG_ALT_FOCUSABLE_IM on its window, which keeps the soft
            // keyboard from showing; clearing the flag lets a text field in the view take input.
            if (canTextInput) {
                getDialog().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
            }
        }

        started = true;
        // Posted on each start, including returns from the background, with the current id.
        StartEvent event = new StartEvent();
        event.dialogId = dialogId;
        event.dialogFragment = this;

        EventBus.getDefault().post(event);

        // Runs last, so the gravity is fixed after the content and layout changes above.
        adjustWindowAttributes();
    }

    @Override
    public void onStop() {
        super.onStop();
        started = false;
        DebugLog.debugPrint(LOG_TAG, "onStop() this=" + getClass().getSimpleName());
    }

    protected void onFirstResume() {
    }

    protected void onCloseButtonClick() {
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only successful results are handled. The hook is chosen by pendingRequestType and
        // receives requestCode as its type argument; for a file result the chosen Uri comes from
        // data.getData().
        if (resultCode == Activity.RESULT_OK) {
            switch (pendingRequestType) {
                case REQUEST_FILE:
                    onFileChosen(data.getData(), requestCode);
                    break;
                case REQUEST_CAMERA:
                    onCameraResult(requestCode);
                    break;
            }
        }

    }
}

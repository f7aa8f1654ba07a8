/*
 * Hosts an iCLICKChooseDaleiFragment inside a popup-styled host activity. start builds the host
 * bundle with this class name, a title and a theme, merges the caller's extras and launches
 * AdjustPanFragmentHostActivity. onCreate copies the arguments, adds the static studyDeviceId and
 * creates the child, and onViewCreated places the child in layout_container.
 */
package com.jalrolor.app.smartlink.iclick.choose.iclickdevice;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jalrolor.app.smartlink.R;
import com.melritor.app.kit.ui.activity.AdjustPanFragmentHostActivity;
import com.melritor.app.kit.ui.fragment.QADKFragment;

@Deprecated
public class iCLICKSupportedSmartDeviceControllerChooseFragment extends QADKFragment {
    public static void start(Context context, Bundle extras) {
        Bundle bundle = new Bundle();
        bundle.putString("extra_className", iCLICKSupportedSmartDeviceControllerChooseFragment.class.getName());
        bundle.putString("Intents:extra_title", context.getString(R.string.title_choose_supported_smart_device));
        bundle.putInt("Intents:extra_theme", R.style.AppTheme_Fragment_PopupScreen_Button_Bar);
        // putAll runs after the defaults, so caller extras with the same keys replace the class
        // name, title or theme.
        if (extras != null) {
            bundle.putAll(extras);
        }
        AdjustPanFragmentHostActivity.launch(context, bundle);
    }

    private iCLICKChooseDaleiFragment childFragment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arguments = getArguments();
        // Copying keeps the added study id out of this fragment's own arguments while passing
        // everything else to the child.
        Bundle bundle = new Bundle(arguments);
        bundle.putInt("iCLICKAddDeviceHelper:extra_studyDeviceId", studyDeviceId);
        childFragment = new iCLICKChooseDaleiFragment();
        childFragment.setArguments(bundle);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_daleifragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // replace rather than add, so recreating the view swaps in the same child instead of
        // stacking a second one.
        getChildFragmentManager().beginTransaction().replace(R.id.layout_container, childFragment).commit();
    }

    /**
     * Public, static and not final, so any value assigned before onCreate is what the next child
     * receives; it defaults to R.id.add_ukey.
     */
    public static int studyDeviceId = R.id.add_ukey;
}

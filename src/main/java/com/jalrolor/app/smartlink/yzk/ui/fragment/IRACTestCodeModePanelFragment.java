/*
 * Adds a second panel to the IR test-code screen that lists more test codes from the current
 * candidate's key class, so the user can try them and save one. initPanels runs the base binding,
 * then sets two interceptors. The keyPanel one, for the more-keys button, gathers matching entries
 * from testCodeCache and shows them in a TestKeysPanel. The confirmPanel one saves the code shown
 * on that panel instead of the main candidate. TestKeysPanel pages through its list with keyIndex,
 * gives each code to an InfoPanel player and sends test keys through studyManager. Its keyList is
 * the shared signal: non-null means a pick from the more-keys panel is pending.
 */
package com.jalrolor.app.smartlink.yzk.ui.fragment;

import touch.TouchInterceptor;

import panel.BasePanel;

import app.device.command.DeviceKey;
import app.options.InfoPanel;
import app.util.DebugLog;

import ir.prinorix.AcIrCode;
import ir.prinorix.BaseKey;
import ir.prinorix.ChecksumUtil;

import iclick.remote.ICLickRemoteHelper;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalrolor.app.smartlink.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class IRACTestCodeModePanelFragment extends IRTestCodeModePanelFragment {
    private TestKeysPanel moreKeysPanel;

    /**
     * Calls super.bindKeyViews through initPanels first, then builds the more-keys panel and the
     * interceptors.
     */
    @Override
    protected void bindKeyViews(View parentView) {
        initPanels(parentView);
    }

    private class TestKeysPanel extends BasePanel {
        private List<ChecksumUtil> keyList;
        private TextView titleText;
        private ImageView prevButton;
        private ImageView nextButton;
        /**
         * Position in keyList of the shown code; setKeyList resets it to 0, and prev and next move
         * it.
         */
        private int keyIndex = 0;

        private Animation fadeInAnimation = null;
        private Animation fadeOutAnimation = null;

        private InfoPanel keyPlayer = new InfoPanel(getContext());

        public TestKeysPanel(View rootView) {
            super(rootView);
            keyPlayer.attachView(rootView.findViewById(R.id.key_player));

            fadeInAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.base_push_down_in);
            fadeOutAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.base_push_down_out);

            titleText = (TextView) rootView.findViewById(R.id.tv_title);
            prevButton = (ImageView) rootView.findViewById(R.id.btn_prev);
            nextButton = (ImageView) rootView.findViewById(R.id.btn_next);
            prevButton.setOnClickListener(this);
            nextButton.setOnClickListener(this);
            rootView.findViewById(R.id.btn_more_keys_back).setOnClickListener(this);
            rootView.findViewById(R.id.btn_more_keys_save).setOnClickListener(this);

            rootView.findViewById(R.id.btn_channel_minus).setOnClickListener(this);
            rootView.findViewById(R.id.btn_volume_minus).setOnClickListener(this);
            rootView.findViewById(R.id.btn_volume_plus).setOnClickListener(this);
            rootView.findViewById(R.id.btn_channel_plus).setOnClickListener(this);
            rootView.findViewById(R.id.btn_power).setOnClickListener(this);
        }

        /**
         * Builds a key for the action number with the player's buildKeyDefault and has
         * studyManager send it as a test.
         */
        private void sendKeyCode(int action) {
            DeviceKey key = keyPlayer.buildKeyDefault(action, true);
            studyManager.testKey(key);
        }

        /**
         * Only the title uses index; button visibility and the shown code use the keyIndex field,
         * which every caller has already set. Example: keyIndex 0 in a list of 3 shows position 1
         * of 3, hides prev and shows next; at keyIndex 2 next is hidden.
         */
        private void showKeyAt(int index) {
            this.titleText.setText(getString(R.string.title_test_codes_for_more_keys, (index + 1), keyList.size()));

            prevButton.setVisibility(View.INVISIBLE);
            nextButton.setVisibility(View.INVISIBLE);
            if (keyIndex > 0) {
                prevButton.setVisibility(View.VISIBLE);
            }
            if (keyIndex < (keyList.size() - 1)) {
                nextButton.setVisibility(View.VISIBLE);
            }

            // The shown entry's code is converted to an AcIrCode and handed to the player, which
            // refreshView then redraws.
            AcIrCode acIrCode = AcIrCode.fromBaseCode(keyList.get(keyIndex).code);
            keyPlayer.setCode(acIrCode);
            keyPlayer.refreshView(-1);
        }

        /**
         * Plays the push-down in or out animation on each change, then sets the root VISIBLE or
         * GONE.
         */
        @Override
        public void setVisible(boolean visible) {
            if (visible) {
                rootView.startAnimation(fadeInAnimation);
            } else {
                rootView.startAnimation(fadeOutAnimation);
            }
            rootView.setVisibility(visible ? View.VISIBLE : View.GONE);
        }

        public void setKeyList(List<ChecksumUtil> keyList) {
            this.keyList = keyList;
            keyIndex = 0;
            showKeyAt(keyIndex);
        }

        @Override
        public void onClick(View v) {
            // BasePanel's own click handling runs first for every view.
            super.onClick(v);
            switch (v.getId()) {
                case R.id.btn_channel_minus:
                    sendKeyCode(2);
                    break;
                case R.id.btn_volume_minus:
                    sendKeyCode(10);
                    break;
                case R.id.btn_volume_plus:
                    sendKeyCode(9);
                    break;
                case R.id.btn_channel_plus:
                    sendKeyCode(5);
                    break;
                case R.id.btn_power:
                    sendKeyCode(6);
                    break;
                case R.id.btn_prev:
                    // Prev and next are only visible when a neighbour exists, which keeps keyIndex
                    // inside the list.
                    showKeyAt(--keyIndex);
                    break;
                case R.id.btn_next:
                    showKeyAt(++keyIndex);
                    break;
                case R.id.btn_more_keys_back:
                    keyList = null; // left without a pick: a later confirm saves the main panel's candidate
                    moreKeysPanel.setVisible(false);
                    break;
                case R.id.btn_more_keys_save:
                    // Save keeps keyList, so the confirm interceptor can later store the code at
                    // keyIndex.
                    moreKeysPanel.setVisible(false);
                    showSuccess();
                    break;
            }
        }
    }

    private void initPanels(View rootView) {
        super.bindKeyViews(rootView);
        moreKeysPanel = new TestKeysPanel(rootView.findViewById(R.id.panel_more_default_keys));

        // The more-keys button reports to keyPanel, and the interceptor below takes that id.
        rootView.findViewById(R.id.btn_more_keys).setOnClickListener(keyPanel);
        keyPanel.setInterceptor(new TouchInterceptor() {
            @Override
            public boolean intercept(View target) {
                int id = target.getId();
                // Every other view gets false; the more-keys button always gets true, even when
                // the candidate is not a ChecksumUtil and nothing is shown.
                if (id != R.id.btn_more_keys) {
                    return false;
                }

                TestKey testKey = keyPanel.currentKey;
                BaseKey baseKey = testKey.candidates.get(testKey.valueIndex);
                if (baseKey instanceof ChecksumUtil) {
                    ChecksumUtil original = (ChecksumUtil) baseKey;
                    // 同一类的按键以 keyCode 第 3 位之后的部分分组，前 3 位为组序号
                    String classCode = original.classIndex.substring(3);
                    // Example: a candidate classIndex "012ABC" looks up group "ABC"; if it holds
                    // "012ABC" and "034ABC", the prefixes collected are "012" and "034".
                    List<BaseKey> sameClassKeys = keyPanel.currentKey.tempGroups.get(classCode);
                    List<String> keyGroupIndexs = new ArrayList<>(sameClassKeys.size());
                    for (BaseKey key : sameClassKeys) {
                        ChecksumUtil keyObject = (ChecksumUtil) key;
                        keyGroupIndexs.add(keyObject.classIndex.substring(0, 3));
                        DebugLog.debugPrint("IRACTestCodeModePanelFragment", "initMoreTestKeysPanel find needTestMoreKeyClassIndex " + keyObject.classIndex.substring(0, 3));
                    }
                    // Each cached test code is parsed with the current remote's generation and
                    // kept once if its first three characters equal any collected prefix. Its
                    // index records its position in codeArray, and entries that fail to parse are
                    // skipped.
                    List<ChecksumUtil> gridKeyDatas = new ArrayList<>(testCodeCache.codeArray.length());
                    int remoteGeneration = ICLickRemoteHelper.getRemoteGeneration(ICLickRemoteHelper.currentRemote);
                    for (int i = 0; i < testCodeCache.codeArray.length(); i++) {
                        try {
                            ChecksumUtil keyObject = ChecksumUtil.parseTestKey(testCodeCache.codeArray.getJSONObject(i), remoteGeneration);
                            for (String classIndex : keyGroupIndexs) {
                                if (classIndex.equals(keyObject.classIndex.substring(0, 3))) {
                                    keyObject.index = i;
                                    DebugLog.debugPrint("IRACTestCodeModePanelFragment", "initMoreTestKeysPanel find hxd_ac_ir_keyObject " + keyObject.classIndex +
                                            ", groupIndex=" + keyObject.index);
                                    gridKeyDatas.add(keyObject);
                                    break;
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    showMoreKeys(gridKeyDatas);
                }
                return true;
            }
        });

        // Returns true only for confirm save while the more-keys panel holds a list; skip and
        // every other button return false.
        confirmPanel.setInterceptor(new TouchInterceptor() {
            @Override
            public boolean intercept(View target) {
                int id = target.getId();
                if (id == R.id.skip_button) {
                    moreKeysPanel.keyList = null; // a skipped pick is dropped, as the more-keys back drops it
                }
                if (id != R.id.confirm_save_button || moreKeysPanel.keyList == null) {
                    return false;
                }
                // Save stores the code picked on the more-keys panel, not the candidate on the main
                // test panel.
                ChecksumUtil selectedKey = moreKeysPanel.keyList.get(moreKeysPanel.keyIndex);

                saveSelectedCode(selectedKey);
                return true;
            }
        });

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.rc_panel_ir_ac_test_code, container, false);
        return rootView;
    }

    private void showMoreKeys(List<ChecksumUtil> keyList) {
        moreKeysPanel.setKeyList(keyList);
        moreKeysPanel.setVisible(true);
    }

    /**
     * While the more-keys panel shows, a study start only saves the player's state and skips the
     * base handling.
     */
    @Override
    public void onStudyModeStart() {
        if (moreKeysPanel.isShowing()) {
            moreKeysPanel.keyPlayer.saveState();
        } else {
            super.onStudyModeStart();
        }
    }
}

/*
 * Keeps an editable list of names and runs a dice-style roll that gives each name a distinct
 * random point from 0 to 100. The roll result is spoken aloud and logged, then the names are
 * ranked from highest to lowest point. The names are loaded from default preferences in onCreate
 * and saved back as one comma-joined string in onDestroy. A settings panel (list editing) and a
 * roll panel are switched by buttons. A background RollThread computes points and appends to a log
 * builder shared with the UI thread. It paces itself by waiting on a lock that the speech-finish
 * callback notifies, for at most 3 seconds per utterance.
 */
package com.jalrolor.app.smartlink.yzk.ui.fragment.smallgame;

import app.util.PreferenceHelper;

import app.common.toast.SmartLinkApplication;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.baidu.tts.client.SpeechSynthesizer;
import com.baidu.tts.client.TtsMode;
import com.jalrolor.app.smartlink.R;
import com.melritor.app.kit.ui.fragment.QADKFragment;
import com.melritor.app.kit.ui.fragment.QADKInputDialogFragment;
import com.melritor.app.kit.widget.QADKRecyclerView;
import com.melritor.app.kit.widget.RecyclerBaseAdapter;

import speech.SpeechManager;
import speech.SpeechListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Random;

public class RollGameFragment extends QADKFragment implements View.OnClickListener {

    private View settingsPanel;
    private View rollPanel;

    private QADKRecyclerView recyclerView;
    private RecyclerBaseAdapter<RollPerson> personAdapter;
    private QADKInputDialogFragment inputDialog;
    /**
     * Shared between the roll thread, which appends, and the UI thread, which reads and clears it;
     * every access synchronizes on this builder itself.
     */
    private StringBuilder logBuilder = new StringBuilder();
    private ScrollView scrollView;
    private TextView logView;
    private View startButton;
    private View stopButton;
    /**
     * The most recently started roll thread; the end-of-roll UI callback compares itself against
     * this field so that an older thread cannot reset the buttons.
     */
    private RollThread rollThread;
    /**
     * Created lazily by the first roll thread that runs and released in onDestroy.
     */
    private SpeechSynthesizer speechSynthesizer;

    /**
     * An empty name means a new entry is added; otherwise the entry with the same name is renamed.
     * The dialog is built once and reused, but its listener is replaced on every call so that it
     * captures the current person.
     */
    private void showPersonInputDialog(final RollPerson person) {
        if (inputDialog == null) {
            inputDialog = new QADKInputDialogFragment();
            inputDialog.setCancelOptions(false, true);
            inputDialog.setAllowEmpty(false);
            inputDialog.setTitle(getString(R.string.hint_yourname));
        }
        inputDialog.setDefaultText(person.name);
        inputDialog.setOnConfirmListener(new QADKInputDialogFragment.OnConfirmListener() {
            @Override
            public void onConfirm(String name, boolean isFire) {
                // When the flag is false, the entered text is dropped and the list is unchanged.
                if (isFire) {
                    if (TextUtils.isEmpty(person.name)) {
                        personAdapter.add2(new RollPerson(name));
                    } else {
                        // Entries are matched by name rather than by identity, so with two entries
                        // named "Ann", editing either one renames the first in the list.
                        int index = 0;
                        RollPerson mp = null;
                        List<RollPerson> items = personAdapter.getItems();
                        for (RollPerson person1: items) {
                            if (person1.name.equals(person.name)) {
                                mp = person1;
                                break;
                            }
                            index += 1;
                        }
                        if (mp != null) {
                            mp.name = name;
                            personAdapter.replaceItem(index, mp);
                        }
                    }
                }
            }
        });
        inputDialog.show2(getChildFragmentManager(), "RollGameFragment:personNameInput");
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The adapter is built in onCreate, before any view exists, so the saved names are already
        // loaded when onViewCreated attaches it; each bound holder gets the fragment as its click
        // listener.
        personAdapter = new RecyclerBaseAdapter<RollPerson>(null) {

            @Override
            public QADKRecyclerView.BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                return new PersonViewHolder(LayoutInflater.from(RollGameFragment.this.getContext()).inflate(R.layout.rollpersonid_item, parent, false));
            }

            @Override
            public void onBindViewHolder(com.melritor.app.kit.widget.QADKRecyclerView.BaseViewHolder holder, int position) {
                super.onBindViewHolder(holder, position);
                holder.setClickListener(RollGameFragment.this);
            }
        };

        // The stored form has a trailing comma, so "Ann,Bob," splits into Ann and Bob; empty
        // pieces such as those from ",," are skipped. A name containing a comma would be split
        // into two names.
        String roll_person = PreferenceHelper.getInstance().defaultPrefs.getString("smallgame:roll_person", "");
        List<RollPerson> items = new ArrayList<>(20);
        if (!TextUtils.isEmpty(roll_person)) {
            String[] array = roll_person.split(",");
            for (String name : array) {
                if (!TextUtils.isEmpty(name)) {
                    items.add(new RollPerson(name));
                }
            }
        }
        personAdapter.replaceItems(items);
    }

    /**
     * Reads the whole log under the builder's lock, so each post shows a consistent snapshot of
     * everything appended so far.
     */
    private Runnable updateLogRunnable = new Runnable() {

        @Override
        public void run() {
            synchronized (logBuilder) {
                logView.setText(logBuilder.toString());
            }
        }
    };

    /**
     * Called from the roll thread; the text is appended under the lock, and the view update is
     * posted to the view's own thread.
     */
    protected void appendLog(String logging) {
        synchronized (logBuilder) {
            logBuilder.append(logging);
        }
        logView.post(updateLogRunnable);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.rollgame_fragment, container, false);
    }

    /**
     * Cancels any running roll, saves every name followed by a comma, and releases the synthesizer
     * if one was created.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (rollThread != null) {
            rollThread.cancel();
        }
        StringBuilder stringBuilder = new StringBuilder();
        for (RollPerson person: personAdapter.getItems()) {
            stringBuilder.append(person.name).append(",");
        }
        PreferenceHelper.getInstance().defaultPrefs.edit().putString("smallgame:roll_person", stringBuilder.toString()).commit();
        if (speechSynthesizer != null) {
            speechSynthesizer.release();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        settingsPanel = view.findViewById(R.id.settingsPanel);
        rollPanel = view.findViewById(R.id.rollPanel);


        recyclerView = view.findViewById(R.id.recyclerView);
        recyclerView.initLinearLayout(1, -1, 0, -1);
        recyclerView.setAdapter(personAdapter);


        // The settings panel is shown first, and the stop button stays hidden until a roll starts.
        rollPanel.setVisibility(View.GONE);
        settingsPanel.setVisibility(View.VISIBLE);

        scrollView = view.findViewById(R.id.scrollView);
        logView = view.findViewById(R.id.APP_TITLE);

        view.findViewById(R.id.settingsButton).setOnClickListener(this);
        view.findViewById(R.id.addPersonButton).setOnClickListener(this);
        view.findViewById(R.id.gotoRollButton).setOnClickListener(this);
        startButton = view.findViewById(R.id.startRolling);
        startButton.setOnClickListener(this);
        stopButton = view.findViewById(R.id.stopRolling);
        stopButton.setOnClickListener(this);
        stopButton.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            // The tag is the view holder that set itself on the button in bindData.
            case R.id.editBtn:
                showPersonInputDialog(((PersonViewHolder) v.getTag()).person);
                break;
            case R.id.addPersonButton:
                showPersonInputDialog(new RollPerson(""));
                break;
            case R.id.gotoRollButton:
                rollPanel.setVisibility(View.VISIBLE);
                settingsPanel.setVisibility(View.GONE);
                break;
            case R.id.settingsButton:
                rollPanel.setVisibility(View.GONE);
                settingsPanel.setVisibility(View.VISIBLE);
                break;
            // Nothing happens when the list is empty. The log is cleared before the new thread
            // starts so that old lines do not mix in. Because cancel sets the cancelled flag,
            // isDone is then true, so a new thread is always created. The old thread may still be
            // finishing, and its final UI update is ignored by the identity check at the end of
            // run.
            case R.id.startRolling:
                if (personAdapter.getItemCount() > 0) {
                    startButton.setVisibility(View.GONE);
                    stopButton.setVisibility(View.VISIBLE);
                    synchronized (logBuilder) {
                        logBuilder.setLength(0);
                    }
                    if (rollThread != null) {
                        rollThread.cancel();
                    }
                    if (rollThread == null || rollThread.isDone()) {
                        rollThread = new RollThread();
                        rollThread.start();
                    }
                }
                break;
            // Only signals cancellation; the thread stops at its next flag check, after any
            // interrupted wait or sleep returns.
            case R.id.stopRolling:
                if (rollThread != null) {
                    rollThread.cancel();
                }
                startButton.setVisibility(View.VISIBLE);
                stopButton.setVisibility(View.GONE);
                break;
            // Removes the first entry whose name equals the tapped one, using the same name-based
            // lookup as editing.
            case R.id.deleteBtn:
                PersonViewHolder tag = (PersonViewHolder) v.getTag();
                RollPerson mp = null;
                int index = 0;
                for (RollPerson person: personAdapter.getItems()) {
                    if (person.name.equals(tag.person.name)) {
                        mp = person;
                        break;
                    }
                    index += 1;
                }
                if (mp != null) {
                    personAdapter.removeItem(index);
                }
                break;
        }
    }

    /**
     * bindData makes the holder the listener for both buttons and stores the holder as their tag,
     * so the fragment's onClick can get back the bound person.
     */
    private static class PersonViewHolder extends QADKRecyclerView.BaseViewHolder<RollPerson> {
        public ImageView deleteButton;
        public ImageView editButton;
        public TextView nameView;
        public RollPerson person;

        public PersonViewHolder(View itemView) {
            super(itemView);
            deleteButton = itemView.findViewById(R.id.deleteBtn);
            editButton = itemView.findViewById(R.id.editBtn);
            nameView = itemView.findViewById(R.id.nameView);
        }

        @Override
        public void bindData(RollPerson data) {
            super.bindData(data);
            this.person = data;
            deleteButton.setTag(this);
            editButton.setTag(this);
            deleteButton.setOnClickListener(this);
            editButton.setOnClickListener(this);
            nameView.setText(data.name);
        }
    }

    /**
     * Relies on the synthesizer that the roll thread creates before its first call here.
     */
    protected void speak(String text) {
        speechSynthesizer.speak(text);
    }

    /**
     * The roll thread writes point and resultText directly on these shared objects, so they keep
     * the last roll's values.
     */
    private static class RollPerson {
        private String name;
        private String resultText;
        private int point;

        private RollPerson(String name) {
            this.name = name;
        }
    }

    /**
     * Used for points below 10; each entry is formatted with the name and then the point.
     */
    private static final String[] LOW_MESSAGES = {
            "%s个扑街仔%d点",
            "%s个死衰仔%d点",
            "%s%d点，估计完蛋",
            "%s%d点，估计下次一样",
            "%s%d点，凉凉了",
            "%s%d点，这是踩到屎了吧",

            "%s个扑街仔%d点",
            "%s个死衰仔%d点",
            "%s%d点，估计完蛋",
            "%s%d点，估计下次一样",
            "%s%d点，凉凉了",
            "%s%d点，这是踩到屎了吧"
    };
    /**
     * Used for points from 10 to 49.
     */
    private static final String[] MID_MESSAGES = {
            "%s%d点，多做点好事吧",
            "%s%d点，上完厕所请洗手",
            "%s%d点，谁比我点数大谁是猪",
            "%s%d点，你咋不雄起呀",
            "%s%d点，多做点好事吧",
            "%s%d点，上完厕所请洗手",
            "%s%d点，谁比我点数大谁是猪",
            "%s%d点，你咋不雄起呀"
    };
    /**
     * Used for points from 50 to 99.
     */
    private static final String[] HIGH_MESSAGES = {
            "%s花了8毛掷到了%d点",
            "%s通过出卖色相丢出了%d点",
            "%s日复一日的撸啊撸终于撸出了%d点",
            "%s运气不错扔出了%d点",
            "%s随手一扔就是%d点",
            "人民币玩家%s投出了%d点",
            "快给大爷%s跪下，他居然投出了%d点",
            "大神%s，投出了%d点，大家快来给个双击么么哒"
    };
    /**
     * Used only for a point of exactly 100.
     */
    private static final String[] MAX_MESSAGES = {
            "%s掷到了%d点，不要怀疑，这屌丝作弊了",
            "%s通过出卖色相尽然丢出了%d点",
            "%s丢出了%d点后好像蒙圈了",
            "%s掷到了%d点，不要怀疑，这屌丝作弊了",
            "%s通过出卖色相尽然丢出了%d点",
            "%s丢出了%d点后好像蒙圈了",
            "%s甩出%d点后，说在座的各位都是小赤佬"
    };

    private class RollThread extends Thread {
        private boolean cancelled = false;
        private Object lock = new Object();
        private boolean finished = false;

        /**
         * The flag stops the loops at their next check. The interrupt wakes a pending wait or
         * sleep early with an InterruptedException, which is caught and printed.
         */
        private void cancel() {
            cancelled = true;
            interrupt();
        }

        /**
         * True after a normal finish or after cancel, even if run has not yet returned.
         */
        private boolean isDone() {
            return finished || cancelled;
        }

        @Override
        public void run() {
            super.run();
            // The speech-finish callback wakes whoever is waiting on this thread's lock, which is
            // how each announcement paces the loop.
            if (speechSynthesizer == null) {
                speechSynthesizer = SpeechManager.getInstance().initSynthesizer(TtsMode.MIX, new SpeechListener() {
                    @Override
                    public void onSpeechFinish(String s) {
                        super.onSpeechFinish(s);
                        synchronized (lock) {
                            lock.notify();
                        }
                    }
                });
            }
            // Iterates a copy of the list, so adding or removing adapter entries during a roll
            // does not change the loop. The person objects themselves are shared.
            List<RollPerson> items = new ArrayList<>(personAdapter.getItemCount());
            items.addAll(personAdapter.getItems());
            Random random = new Random();

            appendLog("开始ROLL...\n");
            RollPerson person;
            // Maps each used point to its person so that no two people get the same point; a
            // collision is redrawn and logged.
            HashMap<Integer, RollPerson> personHashMap = new HashMap<>();
            for (int i = 0, j=items.size(); i < j; i++) {
                if (cancelled) {
                    break;
                }
                person = items.get(i);
                // nextInt(101) yields 0 through 100 inclusive.
                int point = random.nextInt(101); //make 0 to 100
                while (personHashMap.containsKey(point)) {
                    point = random.nextInt(101);
                    appendLog("发生碰撞 " + point + "\n");
                }
                personHashMap.put(point, person);
                person.point = point;
                // Boundaries traced: 9 goes to LOW, 10 to MID, 49 to MID, 50 to HIGH, 99 to HIGH,
                // and 100 to MAX.
                if (point < 10) {
                    int index = random.nextInt(LOW_MESSAGES.length);
                    person.resultText = String.format(LOW_MESSAGES[index], person.name, person.point);
                    appendLog(person.resultText + "\n");
                    speak(person.resultText);
                } else if (point < 50){
                    int index = random.nextInt(MID_MESSAGES.length);
                    person.resultText = String.format(MID_MESSAGES[index], person.name, person.point);
                    appendLog(person.resultText + "\n");
                    speak(person.resultText);
                } else if (point < 100) {
                    int index = random.nextInt(HIGH_MESSAGES.length);
                    person.resultText = String.format(HIGH_MESSAGES[index], person.name, person.point);
                    appendLog(person.resultText + "\n");
                    speak(person.resultText);
                } else if (point == 100) {
                    int index = random.nextInt(MAX_MESSAGES.length);
                    person.resultText = String.format(MAX_MESSAGES[index], person.name, person.point);
                    appendLog(person.resultText + "\n");
                    speak(person.resultText);
                }

                // wait for the speech to finish, at most 3 seconds
                synchronized (lock) {
                    // A notify only wakes a thread already waiting, so if speech finishes before
                    // this wait begins, the thread waits the full 3 seconds.
                    try {
                        lock.wait(3000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                try {
                    // A 200 ms gap between announcements.
                    Thread.sleep(200);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }

            // The ranking is only computed and announced when the roll ran to the end without
            // being cancelled.
            if (!cancelled) {
                //排序点数
                Collections.sort(items, new Comparator<RollPerson>() {
                    @Override
                    public int compare(RollPerson o1, RollPerson o2) {
                        // Sorts in descending order; for points 80 and 30 the compare returns -50,
                        // so 80 comes first. The subtraction stays small because points lie
                        // between 0 and 100.
                        return o2.point - o1.point;
                    }
                });
                appendLog("\n先后顺序如下\n");
                speak("先后顺序如下");
                synchronized (lock) {
                    try {
                        lock.wait(3000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                // Ranks are 1-based, for example "第1个" for the highest point.
                int index = 1;
                for (RollPerson person1: items) {
                    if (cancelled) {
                        break;
                    }
                    String resultText = String.format("第%d个，%s，%d点", index, person1.name, person1.point);
                    appendLog(resultText + "\n");
                    speak(resultText);
                    synchronized (lock) {
                        try {
                            lock.wait(3000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                    try {
                        Thread.sleep(200);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    index += 1;
                }
            }
            // Set even after a cancel, before the final log line and the button reset.
            finished = true;
            appendLog("\n本轮Roll结束 canceled=" + cancelled);

            // The buttons are reset on the UI thread, but only if this thread is still the
            // fragment's current one; a thread replaced by a new start leaves the new roll's
            // buttons alone.
            SmartLinkApplication.current().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (rollThread != RollThread.this) {
                        return;
                    }
                    startButton.setVisibility(View.VISIBLE);
                    stopButton.setVisibility(View.GONE);
                }
            });
        }
    }
}

/*
 * Shows the static IP entries from StaticIpManager in a recycler list and keeps the list in step
 * with HostInfoEvent broadcasts. onCreate registers on EventBus, creates the single config dialog
 * and loads every entry into the adapter, and onViewCreated then wires the list, the add button
 * and item clicks. The add button and an item click open the same dialog, with a new blank entry
 * or with the clicked row's entry. Events of type 1 replace the entry with the same MAC or insert
 * it at the top, and type 2 removes the entry with that MAC. Entries whose ip is empty are shown
 * as invisible placeholder rows.
 */
package com.jalrolor.app.smartlink.ui.fragment;

import app.util.DebugLog;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.command.StaticIpManager;

import com.jalrolor.app.smartlink.R;
import com.melritor.app.kit.ui.fragment.QADKFragment;
import com.melritor.app.kit.widget.QADKRecyclerView;
import com.melritor.app.kit.widget.RecyclerBaseAdapter;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import event.HostInfoEvent;

import java.util.List;

import org.greenrobot.eventbus.ThreadMode;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class StaticIPListFragment extends QADKFragment implements RecyclerBaseAdapter.OnItemClickListener, View.OnClickListener {
    private QADKRecyclerView recyclerView;

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void hostInfoEvent(HostInfoEvent event) {
        // Events carrying any other kind of data are ignored.
        if (event.data instanceof StaticIpManager.StaticIpEntry) {
            StaticIpManager.StaticIpEntry host = (StaticIpManager.StaticIpEntry) event.data;
            // 1: local host changed (update or add)
            if (event.type == 1) {
                List<StaticIpManager.StaticIpEntry> hostList = adapter.getItems();
                int hostListSize = hostList.size();
                // Entries are matched by MAC, and the first match wins; pos stays -1 when no entry
                // has this MAC. For example, with the list [A, B], an event with B's MAC replaces
                // index 1, while a new MAC is inserted at index 0 and gives [new, A, B].
                int pos = -1;
                for (int i = 0; i < hostListSize; i++) {
                    StaticIpManager.StaticIpEntry hostItem = hostList.get(i);
                    if (hostItem.mac.equals(host.mac)) {
                        pos = i;
                        break;
                    }
                }
                if (pos >= 0) {
                    DebugLog.debugPrint("StaticIPConfigFragment", "hostInfoEvent LOCAL_HOST_CHANGED_EVENT update " + pos + ", mac=" + host.mac + ", ip=" + host.ip);
                    adapter.replaceItem(pos, host);
                } else {
                    adapter.addItem(0, host);
                    DebugLog.debugPrint("StaticIPConfigFragment", "hostInfoEvent LOCAL_HOST_CHANGED_EVENT add " + 0 + ", mac=" + host.mac + ", ip=" + host.ip);
                }
            // 2: local host deleted
            } else if (event.type == 2) {
                List<StaticIpManager.StaticIpEntry> hostList = adapter.getItems();
                int hostListSize = hostList.size();
                // Only the first entry with a matching MAC is removed, because the loop stops
                // right after the removal.
                for (int i = 0; i < hostListSize; i++) {
                    StaticIpManager.StaticIpEntry hostItem = hostList.get(i);
                    if (hostItem.mac.equals(host.mac)) {
                        DebugLog.debugPrint("StaticIPConfigFragment", "hostInfoEvent LOCAL_HOST_DELETE_EVENT remove " + i);
                        adapter.removeItem(i);
                        break;
                    }
                }
            }
        }
    }

    private FloatingActionButton addButton;
    /**
     * One dialog instance, created in onCreate, is reused for both adding and editing.
     */
    private StaticIPItemConfigDialogFragment configDialog;

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.add_button) {
            StaticIpManager.StaticIpEntry host = new StaticIpManager.StaticIpEntry();
            // Flushing pending transactions lets isAdded see a show() that is still queued, so a
            // quick double tap doesn't show the dialog twice.
            getChildFragmentManager().executePendingTransactions();
            if (configDialog.isAdded()) {
                return;
            }
            // The blank entry only goes to the dialog. This fragment changes the adapter's
            // contents only in onCreate and hostInfoEvent.
            configDialog.setItem(host);
            configDialog.show(getChildFragmentManager(), "StaticIPConfigFragment:StaticIPItemConfigDialogFragment");
        }
    }

    private class HostViewHolder extends QADKRecyclerView.BaseViewHolder<StaticIpManager.StaticIpEntry> {
        public HostViewHolder(View itemView) {
            super(itemView);
            titleView = (TextView) itemView.findViewById(R.id.title);
            macView = (TextView) itemView.findViewById(R.id.mac_address);
            ipView = (TextView) itemView.findViewById(R.id.ip_address);
        }

        private TextView titleView;
        private TextView macView;
        private TextView ipView;
        /**
         * Kept so that onItemClick can hand the last bound entry to the dialog.
         */
        private StaticIpManager.StaticIpEntry host;

        @Override
        public void bindData(StaticIpManager.StaticIpEntry host, int position) {
            super.bindData(host, position);
            this.host = host;
            // Text is set only for entries with an IP, the same test getItemViewType uses for view
            // type 0.
            if (!TextUtils.isEmpty(host.ip)) {
                macView.setText(this.host.mac);
                ipView.setText(this.host.ip);
            }
        }
    }

    private RecyclerBaseAdapter<StaticIpManager.StaticIpEntry> adapter = new RecyclerBaseAdapter<StaticIpManager.StaticIpEntry>() {
        @Override
        public QADKRecyclerView.BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Type 0 is what getItemViewType returns for entries with a non-empty ip.
            if (viewType == 0) {
                return new HostViewHolder(LayoutInflater.from(getContext()).inflate(R.layout.item_host, parent, false));
            }
            // Entries without an IP get an empty placeholder row
            HostViewHolder holder = new HostViewHolder(LayoutInflater.from(getContext()).inflate(R.layout.item_host, parent, false));
            // INVISIBLE rather than GONE keeps the placeholder row taking up the same space as a
            // normal row.
            holder.titleView.setVisibility(View.INVISIBLE);
            holder.macView.setVisibility(View.INVISIBLE);
            holder.ipView.setVisibility(View.INVISIBLE);
            return holder;
        }

        @Override
        public int getItemViewType(int position) {
            StaticIpManager.StaticIpEntry host = getItem(position);
            if (TextUtils.isEmpty(host.ip)) {
                return 1;
            }
            return 0;
        }

        @Override
        public void onBindViewHolder(QADKRecyclerView.BaseViewHolder holder, int position) {
            // Placeholder rows skip the base binding, so their views keep the hidden state set
            // when the holder was created.
            int type = getItemViewType(position);
            if (type == 0) {
                super.onBindViewHolder(holder, position);
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
        configDialog = new StaticIPItemConfigDialogFragment();
        // The entries are loaded once, before the view exists. Later changes arrive through
        // hostInfoEvent.
        adapter.replaceItems(StaticIpManager.getInstance().getAllEntries());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.content_static_ip_config, container, false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // This matches the register in onCreate, so events keep updating the adapter for as long
        // as the fragment lives, even after its view is destroyed.
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        recyclerView = (QADKRecyclerView) view.findViewById(R.id.recycler_view);
        recyclerView.initLinearLayout(LinearLayout.VERTICAL, -1, 10, -1);
        addButton = (FloatingActionButton) view.findViewById(R.id.add_button);
        addButton.setOnClickListener(this);
        // The adapter already holds its entries from onCreate, so the list shows them as soon as
        // it is attached.
        recyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(View view, int position) {
        // The holder is read back from the view's tag to reach the entry it was last bound to.
        HostViewHolder holder = (HostViewHolder) view.getTag();
        getChildFragmentManager().executePendingTransactions();
        if (configDialog.isAdded()) {
            return;
        }
        // The same duplicate-show guard as in onClick applies here, but the dialog edits the
        // existing entry instead of a new one.
        configDialog.setItem(holder.host);
        configDialog.show(getChildFragmentManager(), "StaticIPConfigFragment:StaticIPItemConfigDialogFragment");
    }
}

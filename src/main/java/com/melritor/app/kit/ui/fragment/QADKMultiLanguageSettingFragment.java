/*
 * Lets the user pick the app's display language from a fixed list and apply it after confirming.
 * onViewCreated reads the current choice from LanguageManager into selectedLanguage and fills the
 * list from getLanguageList. Row clicks change selectedLanguage and rebind every row, so each
 * LanguageViewHolder checks its box only when its option equals that field. The OK menu item shows
 * only while selectedLanguage differs from the stored choice. Tapping it opens a confirmation
 * dialog, and only on confirm is the choice handed to LanguageManager and the home page restarted.
 */
package com.melritor.app.kit.ui.fragment;

import app.permission.LanguageManager;

import dialog.AlertDialogBuilder;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.melritor.app.kit.R;
import com.melritor.app.kit.ui.activity.AbstractHomePageActivity;
import com.melritor.app.kit.widget.QADKRecyclerView;
import com.melritor.app.kit.widget.RecyclerBaseAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class QADKMultiLanguageSettingFragment extends QADKFragment {
    protected QADKRecyclerView recyclerView;
    /**
     * Pending choice shown as checked; it starts as LanguageManager's stored option and is
     * compared by reference (!= and ==), not equals, everywhere in this class.
     */
    private LanguageManager.LanguageOption selectedLanguage;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this call the fragment's onCreateOptionsMenu is not invoked and the OK item
        // never appears.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // The string resource id doubles as the menu item id, which is how onOptionsItemSelected
        // and onPrepareOptionsMenu find this item again.
        int menuOkStringRes = R.string.button_ok;
        MenuItem menuItem = menu.add(Menu.NONE, menuOkStringRes, 0, menuOkStringRes);
        menuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        final int itemId = item.getItemId();
        if (itemId == R.string.button_ok) {
            AlertDialogBuilder builder = new AlertDialogBuilder(getActivity());
            builder.setMessage(getString(R.string.change_app_language_restart_confrim))
                    .setPositiveButton(getString(android.R.string.ok))
                    .setNegativeButton(getString(android.R.string.cancel)).setListener(new AlertDialogBuilder.DialogListener() {
                        @Override
                        public void onConfirm(DialogInterface dialog) {
                            super.onConfirm(dialog);
                            // Only the confirm path stores the selection; cancelling leaves the
                            // stored language unchanged while the pending choice stays checked in
                            // the list.
                            LanguageManager.getInstance().selectLanguage(selectedLanguage);
                            AbstractHomePageActivity.restartHomePage(getActivity());
                        }
                    }).show();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // Hides OK when nothing changed: with ENGLISH stored, tapping ENGLISH again keeps it
        // hidden, while tapping SIMPLIFIED_CHINESE makes it visible.
        menu.findItem(R.string.button_ok).setVisible(selectedLanguage != LanguageManager.getInstance().getSelectedLanguage());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.multi_language_setting, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        recyclerView  = (QADKRecyclerView) view.findViewById(R.id.recyclerView);
        recyclerView.initLinearLayout(1, -1, 1, -2);
        RecyclerBaseAdapter adapter = new RecyclerBaseAdapter<Locale>() {
            @Override
            public QADKRecyclerView.BaseViewHolder
            onCreateViewHolder(ViewGroup parent, int viewType) {
                return new LanguageViewHolder(LayoutInflater.from(getContext())
                        .inflate(R.layout.language_item, parent, false));
            }
        };
        // Read before replaceItems so the first bind already checks the stored option.
        selectedLanguage = LanguageManager.getInstance().getSelectedLanguage();
        adapter.replaceItems(getLanguageList());
        recyclerView.setAdapter(adapter);

        adapter.setOnItemClickListener(new RecyclerBaseAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View itemView, int position) {
                // The holder is looked up by position to read the option it was bound to; a null
                // holder, such as a row not laid out, means the click is ignored.
                LanguageViewHolder viewHolder = (LanguageViewHolder) recyclerView.findViewHolderForAdapterPosition(position);
                if (viewHolder == null) {
                    return;
                }
                if (selectedLanguage != viewHolder.language) {
                    selectedLanguage = viewHolder.language;
                    // Rebinding every row is what moves the check mark, since bind compares each
                    // row's option with selectedLanguage.
                    adapter.notifyDataSetChanged();
                    // Called only after selectedLanguage changes; onPrepareOptionsMenu decides the
                    // OK item's visibility from that field.
                    refreshOptionsMenu();
                }
            }
        });
    }

    /**
     * The order added here is the row order on screen, and subclasses can override this to offer
     * another set; the capacity of 10 is only an initial size.
     */
    protected List<LanguageManager.LanguageOption> getLanguageList() {
        final List<LanguageManager.LanguageOption> displayLanguages = new ArrayList<LanguageManager.LanguageOption>(10);
        displayLanguages.add(LanguageManager.LanguageOption.SIMPLIFIED_CHINESE);
        displayLanguages.add(LanguageManager.LanguageOption.ENGLISH);
        displayLanguages.add(LanguageManager.LanguageOption.FOLLOW_SYSTEM);
        return displayLanguages;
    }

    /**
     * Non-static inner class, so bind can read the fragment's selectedLanguage directly.
     */
    public class LanguageViewHolder extends QADKRecyclerView.BaseViewHolder<LanguageManager.LanguageOption> {
        public TextView label;
        public CheckBox checkBox;

        public LanguageManager.LanguageOption language;

        public LanguageViewHolder(View itemView) {
            super(itemView);
            label = (TextView) itemView.findViewById(android.R.id.text1);
            checkBox = (CheckBox) itemView.findViewById(R.id.checkBox);
        }

        @Override
        public void bind(LanguageManager.LanguageOption bindData) {
            super.bind(bindData);
            // Kept so the click listener can learn which option this row shows.
            this.language = bindData;
            label.setText(LanguageManager.getInstance().getLanguageLabel(bindData));
            // Both branches set the box, because a recycled holder may still carry the checked
            // state from an earlier row.
            if (selectedLanguage == bindData) {
                checkBox.setChecked(true);
            } else {
                checkBox.setChecked(false);
            }
        }

    }
}

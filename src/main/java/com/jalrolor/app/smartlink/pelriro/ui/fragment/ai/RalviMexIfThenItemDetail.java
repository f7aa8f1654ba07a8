/*
 * Edits one if-then rule on top of RalviMexIfThenItem: a trimmed name field, the parent's
 * condition slots (conditionRows), and a RecyclerView of actions that can be reordered by
 * long-press drag. onFinishInflate must run first, because it creates the adapter, finds the views
 * and tags each slot button with its conditionRows index. Slot clicks clear a condition, delete
 * clicks remove an action, and saveAction appends or replaces an action. After each of these,
 * updateButtons re-derives which add buttons show. Every click then goes on to the optional proxy
 * listener, so outside code handles the add buttons and row taps.
 */
package com.jalrolor.app.smartlink.pelriro.ui.fragment.ai;

import app.device.command.RalviMex;

import app.ralvimex.view.RalviMexIfThenItem;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;
import app.ui.recycler.DragItemTouchHelper;

import com.jalrolor.app.smartlink.pelriro.R;
import com.melritor.app.kit.widget.QADKRecyclerView;
import com.melritor.app.kit.widget.RecyclerBaseAdapter;

import java.util.List;

public class RalviMexIfThenItemDetail extends RalviMexIfThenItem implements View.OnClickListener {

    private ViewGroup container;
    public View[] itemViews;
    private EditText ruleNameEdit;
    private View addConditionView, addActionView;
    private View.OnClickListener proxyClickListener;
    protected QADKRecyclerView recyclerView;
    private ItemAdapter adapter;
    /**
     * Posted only from saveAction once the list holds more than six actions. It does nothing if
     * the view has left the window by the time it runs.
     */
    private final Runnable scrollToBottomTask = new Runnable() {
        @Override
        public void run() {
            if (isAttachedToWindow()) {
                int count = adapter.getItemCount();
                recyclerView.scrollToPosition(count - 1);
            }
        }
    };
    /**
     * Keeps the adapter list, each action's index field and each visible row's "#n" label in step
     * while rows are dragged.
     */
    private DragItemTouchHelper.DragListener itemTouchCallback = new DragItemTouchHelper.DragListener() {

        @Override
        public void onSwiped(int i) {

        }

        // Clears the drag highlight that onSelectedChanged sets when a drag starts.
        @Override
        public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
            if (viewHolder instanceof ItemViewHolder) {
                ((ItemViewHolder) viewHolder).itemView.setBackground(null);
            }
        }

        // Swaps the labels of the two visible holders, then the two index fields, then moves the
        // item. For a drag from 2 to 3, the source row shows "#4", the target shows "#3", and the
        // fields become 3 and 2. Off-screen holders are null and fail the instanceof check. The
        // getItem calls come before moveItem so both still read the pre-move positions.
        @Override
        public boolean onMove(int source, int target) {
            RecyclerView.ViewHolder sourceViewHolder = recyclerView.findViewHolderForAdapterPosition(source);
            if (sourceViewHolder instanceof ItemViewHolder) {
                ((ItemViewHolder) sourceViewHolder).ruleView.updateIndex(target);
            }
            RecyclerView.ViewHolder targetViewHolder = recyclerView.findViewHolderForAdapterPosition(target);
            if (targetViewHolder instanceof ItemViewHolder) {
                ((ItemViewHolder) targetViewHolder).ruleView.updateIndex(source);
            }
            adapter.getItem(source).index = target;
            adapter.getItem(target).index = source;
            adapter.moveItem(source, target);
            return true;
        }

        @Override
        public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
            // Any non-zero action state highlights the row; a zero state changes nothing here.
            if (actionState != 0) {
                if (viewHolder instanceof ItemViewHolder) {
                    ((ItemViewHolder) viewHolder).itemView.setBackgroundResource(R.color.auto_rule_if_then_action_drap_bg);
                }
            }
        }
    };

    public RalviMexIfThenItemDetail(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RalviMexIfThenItemDetail(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void addCondition(RalviMex.RalviMexCondition rule) {
        super.addCondition(rule);
        // Re-checks the condition count, so the add-condition button hides once a condition
        // exists.
        updateButtons();
    }

    @Override
    public void bindActions(List<RalviMex.RalviMexAction> actions) {
        // Unlike the other mutators this does not call updateButtons.
        adapter.replaceItems(actions);
    }

    @Override
    public List<RalviMex.RalviMexAction> getRalviMexActions() {
        // Reflects drags and deletions, since both act directly on the adapter.
        return adapter.getItems();
    }

    @Override
    public RalviMex getChangedRalviMexObject() {
        RalviMex rule = super.getChangedRalviMexObject();
        // Trimming means a name of only spaces is stored as an empty string.
        String ruleName = ruleNameEdit.getText().toString().trim();
        rule.ruleName = ruleName;
        return rule;
    }

    public boolean saveAction(RalviMex.RalviMexAction action) {
        // An index of -1 marks a new action, which is appended. Any other index is the adapter
        // position written in bindData, and the row at that position must have a bound holder.
        if (action.index == -1) {
            adapter.add2(action);
            if (adapter.getItemCount() > 6) {
                //超过6行时，需要滚动到底部
                recyclerView.removeCallbacks(scrollToBottomTask);
                recyclerView.postDelayed(scrollToBottomTask, 100);
            }
        } else {
            QADKRecyclerView.BaseViewHolder viewHolder = (QADKRecyclerView.BaseViewHolder) recyclerView.findViewHolderForAdapterPosition(action.index);
            ItemViewHolder ruleViewHolder = (ItemViewHolder) viewHolder;
            ruleViewHolder.ruleView.bind(action);
            adapter.replaceItem(action.index, action);
        }
        updateButtons();
        return true;
    }

    protected void updateButtons() {
        // The add-condition button shows only while there are zero conditions; the add-action
        // button always shows.
        boolean enableConditionAdd = getRalviMexConditions().size() == 0;
        boolean enableActionAdd = true;
        setButtonsVisible(enableConditionAdd, enableActionAdd);
    }

    public void setButtonsVisible(boolean conditionEnable, boolean actionEnable) {
        // GONE rather than INVISIBLE, so a hidden button takes no layout space. addConditionView
        // and addActionView are only looked up outside edit mode.
        addConditionView.setVisibility(conditionEnable ? View.VISIBLE : View.GONE);
        addActionView.setVisibility(actionEnable ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onClick(View v) {
        // All ten slot ids share one branch. For example, tapping auto_rule_if_sloter3 reads tag 3
        // and clears conditionRows[3], but only if that row's tag currently holds a condition.
        switch (v.getId()) {
            case R.id.auto_rule_if_sloter0:
            case R.id.auto_rule_if_sloter1:
            case R.id.auto_rule_if_sloter2:
            case R.id.auto_rule_if_sloter3:
            case R.id.auto_rule_if_sloter4:
            case R.id.auto_rule_if_sloter5:
            case R.id.auto_rule_if_sloter6:
            case R.id.auto_rule_if_sloter7:
            case R.id.auto_rule_if_sloter8:
            case R.id.auto_rule_then_sloter:
                //清除对应坑位的条件
                int index = (int) v.getTag();
                Object tag = conditionRows[index].getTag();
                if (tag instanceof RalviMex.RalviMexCondition) {
                    bindCondition(index, null);
                    updateButtons();
                }
                break;
            case R.id.action_delete: {
                //删除一个动作
                ItemViewHolder itemViewHolder = (ItemViewHolder) v.getTag();
                adapter.removeItem(itemViewHolder.getAdapterPosition());
                updateButtons();
                break;
            }
        }
        // Runs for every click, handled above or not, including the add buttons and action-row
        // taps that the switch ignores.
        if (proxyClickListener != null) {
            proxyClickListener.onClick(v);
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        container = (ViewGroup) findViewById(R.id.auto_rule_if_then_detail_container);
        // Nine condition layouts plus the then layout, in that order.
        itemViews = new View[10];
        ruleNameEdit = (EditText) findViewById(R.id.auto_rule_if_then_name_edittext);


        // The adapter and recyclerView must be assigned before any drag starts, because the drag
        // listener reads both fields.
        adapter = new ItemAdapter();
        recyclerView = (QADKRecyclerView) findViewById(R.id.auto_rule_if_then_action_list);
        recyclerView.initLinearLayout(1, -1, 1, -1);
        recyclerView.setAdapter(adapter);

        //拖动排序
        DragItemTouchHelper itemTouchHelper = new DragItemTouchHelper(itemTouchCallback);
        // Drag starts on long press; swiping is turned off.
        itemTouchHelper.setLongPressDragEnabled(true);
        itemTouchHelper.setItemViewSwipeEnabled(false);
        itemTouchHelper.attachToRecyclerView(recyclerView);

        itemViews[0] = findViewById(R.id.auto_rule_if_layout0);
        itemViews[1] = findViewById(R.id.auto_rule_if_layout1);
        itemViews[2] = findViewById(R.id.auto_rule_if_layout2);
        itemViews[3] = findViewById(R.id.auto_rule_if_layout3);
        itemViews[4] = findViewById(R.id.auto_rule_if_layout4);
        itemViews[5] = findViewById(R.id.auto_rule_if_layout5);
        itemViews[6] = findViewById(R.id.auto_rule_if_layout6);
        itemViews[7] = findViewById(R.id.auto_rule_if_layout7);
        itemViews[8] = findViewById(R.id.auto_rule_if_layout8);
        itemViews[9] = findViewById(R.id.auto_rule_then_layout);
        // Outside the layout editor both add buttons start hidden until updateButtons runs.
        if (!isInEditMode()) {
            addConditionView = findViewById(R.id.button_add_condition);
            addConditionView.setVisibility(View.GONE);
            addConditionView.setOnClickListener(this);

            addActionView = findViewById(R.id.button_add_action);
            addActionView.setVisibility(View.GONE);
            addActionView.setOnClickListener(this);
        }
        // Slot tags 0 to 8 are the condition slots and tag 9 is the action slot. onClick uses
        // these tags to index conditionRows, so the tags must match the order of conditionRows.
        View view0 = findViewById(R.id.auto_rule_if_sloter0);
        view0.setOnClickListener(this);
        view0.setTag(0);
        View view1 = findViewById(R.id.auto_rule_if_sloter1);
        view1.setOnClickListener(this);
        view1.setTag(1);
        View view2 = findViewById(R.id.auto_rule_if_sloter2);
        view2.setOnClickListener(this);
        view2.setTag(2);
        View view3 = findViewById(R.id.auto_rule_if_sloter3);
        view3.setOnClickListener(this);
        view3.setTag(3);
        View view4 = findViewById(R.id.auto_rule_if_sloter4);
        view4.setOnClickListener(this);
        view4.setTag(4);
        View view5 = findViewById(R.id.auto_rule_if_sloter5);
        view5.setOnClickListener(this);
        view5.setTag(5);
        View view6 = findViewById(R.id.auto_rule_if_sloter6);
        view6.setOnClickListener(this);
        view6.setTag(6);
        View view7 = findViewById(R.id.auto_rule_if_sloter7);
        view7.setOnClickListener(this);
        view7.setTag(7);
        View view8 = findViewById(R.id.auto_rule_if_sloter8);
        view8.setOnClickListener(this);
        view8.setTag(8);
        View actionView = findViewById(R.id.auto_rule_then_sloter);
        actionView.setOnClickListener(this);
        actionView.setTag(9);
        // Sets the same listener again on every entry in conditionRows, whether or not it is one of
        // the views above.
        for (View slotView : conditionRows) {
            slotView.setOnClickListener(this);
        }
    }

    @Override
    public void setRalviMexObject(RalviMex rule) {
        // The parent binds the rule first, then the name field and button visibility follow it.
        super.setRalviMexObject(rule);
        ruleNameEdit.setText(rule.ruleName);
        updateButtons();
    }

    /**
     * A null listener stops forwarding.
     */
    public void setOnCLickProxyListener(View.OnClickListener listener) {
        proxyClickListener = listener;
    }


    /**
     * The cell layout's root must be a RalviMexIfThenItemView, because the constructor casts
     * itemView to it.
     */
    private class ItemViewHolder extends QADKRecyclerView.BaseViewHolder<RalviMex.RalviMexAction> {
        private RalviMexIfThenItemView ruleView;
        private View deleteButton;

        public ItemViewHolder(View itemView) {
            super(itemView);
            ruleView = (RalviMexIfThenItemView) itemView;
            deleteButton = itemView.findViewById(R.id.action_delete);
        }

        @Override
        public void bindData(RalviMex.RalviMexAction model, int position) {
            super.bindData(model, position);
            // Writing the position into the model keeps index equal to the adapter position after
            // every bind, and saveAction relies on this to find the row.
            model.index = position;
            ruleView.setOnClickListener(RalviMexIfThenItemDetail.this);
            deleteButton.setOnClickListener(RalviMexIfThenItemDetail.this);
            // onClick reads this holder back from the delete button's tag.
            deleteButton.setTag(this);
            ruleView.bindItem(model, position);
        }
    }

    private class ItemAdapter extends RecyclerBaseAdapter<RalviMex.RalviMexAction> {

        @Override
        public QADKRecyclerView.BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            QADKRecyclerView.BaseViewHolder viewHolder = new ItemViewHolder(LayoutInflater.from(getContext()).inflate(R.layout.auto_rule_if_then_item_detail_cell, parent, false));
            // Row clicks reach the outer onClick, which only forwards them to the proxy.
            viewHolder.setClickListener(RalviMexIfThenItemDetail.this);
            return viewHolder;
        }
    }
}

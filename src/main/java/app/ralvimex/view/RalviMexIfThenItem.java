/*
 * Shows an automation rule's conditions and actions in fixed rows, ten slots of each, and reads
 * back the user's changes. After onFinishInflate collects the row views, setRalviMexObject keeps
 * the rule, parses its JSON conditions and actions into lists, and binds them slot by slot.
 * bindCondition and bindAction either show a row tagged with its item, or hide it tagged with its
 * Integer index to mark it empty. addCondition and findEmptyConditionSlot use these tags to place
 * new conditions. getChangedRalviMexObject copies the kept rule and writes back the items found in
 * the tags. Inflation must finish before any bind or read, and setRalviMexObject must run before
 * getChangedRalviMexObject.
 */
package app.ralvimex.view;

import com.jalrolor.app.smartlink.R;

import app.device.command.RalviMex;
import app.device.command.RalviMex.RalviMexAction;
import app.device.command.RalviMex.RalviMexCondition;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melritor.app.kit.widget.CachedAspectRatioImageView;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

/**
 *  自动执行规则的显示。
 *
 *  当传递一个 RalviMex 对象到 RalviMexIfThenItem，RalviMexIfThenItem负责将其条件及动作绑定到
 *  相应的列表视图。
 *
 *  也可以手动添加条件。RalviMexIfThenItem 维护了一个可最多10条条件的数组。
 *
 */
public class RalviMexIfThenItem extends LinearLayout {

	/**
	 * The rule last passed to setRalviMexObject. getChangedRalviMexObject copies it and replaces
	 * only the conditions and actions.
	 */
	public RalviMex ralviMex;
	/**
	 * The if_list view found in onFinishInflate; show and hide toggle only this view.
	 */
	public View panel;
	
	/**
	 * All eight arrays hold 10 entries, filled in onFinishInflate, and the same index in each
	 * refers to one row. A row's tag records its state: an Integer tag is the row's own index and
	 * marks the slot empty, while an RalviMexCondition or RalviMexAction tag is the bound item.
	 */
	public TextView[]   conditionTitles;	// 触发条件标题
	public TextView[]   conditionValues;				// 触发条件值
	public CachedAspectRatioImageView[] conditionIcons;		// 图标
	public View[]  conditionRows;				// 条件行
	
	public TextView[]   actionTitles;	// 触发动作标题
	public TextView[]   actionValues;				// 触发动作值
	public CachedAspectRatioImageView[] actionIcons;		// 图标
	public View[]  actionRows;				// 动作行
	
	
	/**
	 * Shown only when the bound rule has more than five actions.
	 */
	private View overflowHint;			//  更多项的提示。
	
	public static DateFormat dateTimeFormat = new SimpleDateFormat("yyyy年MM月dd日 HH:mm:ss");
	public static DateFormat timeFormat = new SimpleDateFormat("HH:mm:ss");
	
	/**
	 * Inflation constructor; the row arrays stay null until onFinishInflate runs.
	 */
	public RalviMexIfThenItem(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public RalviMexIfThenItem(Context context, AttributeSet attrs,
			int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	/** 添加一条触发条件。 */
	public void addCondition(RalviMexCondition arc) {
		
		// A condition that already carries an index (not -1) overwrites that slot, which must be 0
		// to 9. Otherwise it takes the first empty slot and records it in arc.index. With no empty
		// slot it is dropped without notice.
		int index = findEmptyConditionSlot();
		if (arc.index != -1){
			bindCondition(arc.index, arc);
		} else if (index != -1){
			arc.index = index;
			bindCondition(index, arc);
		}
		
	}
	
	public void bindAction(final int index, RalviMexAction ara) {
		if (ara == null){
			actionRows[index].setVisibility(View.GONE);
			// The Integer tag marks the slot as empty: getRalviMexActions skips it.
			actionRows[index].setTag(index);
			actionTitles[index].setText("");
			actionValues[index].setText("");
			actionIcons[index].setVisibility(INVISIBLE);
		} else {
			
			actionRows[index].setVisibility(View.VISIBLE);
			// The tag holds the action itself, so reading the rows back returns these same
			// objects.
			actionRows[index].setTag(ara);
		
			actionTitles[index].setText(ara.actionName);
			actionValues[index].setText(ara.deviceName);
			
			// A non-empty deviceIcon is loaded in preference to the type icon. Types 2 and 4 share
			// the key icon, and any other type hides the icon.
			if (!TextUtils.isEmpty(ara.deviceIcon)){
				actionIcons[index].setVisibility(VISIBLE);
				actionIcons[index].loadImage(ara.deviceIcon);
			} else {
				switch (ara.type) {
				case 1:
					actionIcons[index].setVisibility(VISIBLE);
					actionIcons[index].setImageResource(R.drawable.yzk_room_scene_card_image_00ca);
					break;
				case 2:
					actionIcons[index].setVisibility(VISIBLE);
					actionIcons[index].setImageResource(R.drawable.if_then_icon_device_key);
					break;
				case 4:
					actionIcons[index].setVisibility(VISIBLE);
					actionIcons[index].setImageResource(R.drawable.if_then_icon_device_key);
					break;
				case 5:
					actionIcons[index].setVisibility(VISIBLE);
					actionIcons[index].setImageResource(R.drawable.if_then_icon_delay);
					break;
				case 6:
					actionIcons[index].setVisibility(VISIBLE);
					actionIcons[index].setImageResource(R.drawable.if_then_icon_semaphore);
					break;
				case 7:
					actionIcons[index].setVisibility(VISIBLE);
					actionIcons[index].setImageResource(R.drawable.if_then_icon_uart);
					break;
				default:
					actionIcons[index].setVisibility(INVISIBLE);
					break;
				}
			}
		}
	}
	
	/**
	 * 更新触发动作数组，最多显示五个动作。
	 */
	public void bindActions(List<RalviMexAction> actions) {
		
		// Only the first five actions are shown, and rows 5 to 9 are always cleared.
		// getRalviMexActions reads the row tags, so a rule with 7 actions yields 5 from
		// getChangedRalviMexObject.
		int count = actions.size();
		if (count > 5){
			count = 5;
		}
		
		// All ten rows are visited, so rows left over from an earlier rule are cleared.
		for (int i=0; i<10; i++){
			if (i < count){
				RalviMexAction ara = actions.get(i);
				// The index is reset to the list position, which is the row the action lands in.
				ara.index=i;
				bindAction(i, ara);
			} else {
				bindAction(i, null);
			}
		}
		
		
	}
	
	/**
	 * 绑定一个触发条件到指定位置的显示单元；为null时清空该单元。
	 * 这里的index，用户可以用来区分之前对哪一项进行的设置工作。
	 */
	public void bindCondition(final int index, RalviMexCondition arc) {
		if (null == arc){
			conditionRows[index].setVisibility(View.GONE);
			// The Integer tag is what findEmptyConditionSlot and addCondition treat as a free
			// slot.
			conditionRows[index].setTag(index);
		
			conditionTitles[index].setText("");
			conditionValues[index].setText("");
			conditionIcons[index].setVisibility(INVISIBLE);
		} else {
			conditionRows[index].setVisibility(View.VISIBLE);
			conditionRows[index].setTag(arc);
		
			conditionTitles[index].setText(arc.conditionName);
			conditionValues[index].setText(arc.deviceName);
			
			// Type 0 shows its time string in place of the device name. When conditionValue is 1
			// or more, only the text after the first space is shown, so "A B" displays "B". That
			// case needs a non-null time containing a space.
			if (arc.conditionType == 0){
				String[] s = arc.time.split(" ");
				if (arc.conditionValue >= 1){
					conditionValues[index].setText(s[1]);
				} else {
					conditionValues[index].setText(arc.time);
				}
				
				conditionTitles[index].setText(arc.conditionName);
			} 
			
			if (!TextUtils.isEmpty(arc.deviceIcon)){
				conditionIcons[index].setVisibility(VISIBLE);
				conditionIcons[index].loadImage(arc.deviceIcon);
				
			} else {
				// This fallback applies only when deviceIcon is empty; types other than 0, 2, 3
				// and 4 hide the icon.
				switch (arc.conditionType) {
				case 0:
					conditionIcons[index].setVisibility(VISIBLE);
					conditionIcons[index].setImageResource(R.drawable.if_then_icon_delay);
					break;
				case 2:
					conditionIcons[index].setVisibility(VISIBLE);
					conditionIcons[index].setImageResource(R.drawable.if_then_icon_uart);
					break;
				case 3:
					conditionIcons[index].setVisibility(VISIBLE);
					conditionIcons[index].setImageResource(R.drawable.if_then_icon_ir);
					break;
				case 4:
					conditionIcons[index].setVisibility(VISIBLE);
					conditionIcons[index].setImageResource(R.drawable.if_then_icon_2_4g);
					break;
				default:
					conditionIcons[index].setVisibility(INVISIBLE);
					break;
				}
			}
		}
	}
	
	
	/**
	 * 指定一个触发条件列表并绑定到本视图上。
	 * 如果在传递的条件列表中不足10个，则将其他的条件重置。
	 */
	public void bindConditions(List<RalviMexCondition> conditions) {
		int count = conditions.size();
		// Only the first ten conditions are shown; each bound one is renumbered to its row, and
		// the remaining rows are cleared.
		for (int i=0; i<10; i++){
			if (i < count){
				RalviMexCondition arc = conditions.get(i);
				arc.index = i;
				bindCondition(i, arc);
			} else {
				bindCondition(i, null);
			}
		}
	}
	
	/** 将Panel隐藏。*/
	public void hide(){
		panel.setVisibility(View.GONE);
	}
	
	/** 将Panel显示。*/
	public void show(){
		panel.setVisibility(View.VISIBLE);
	}

	/** 列出目前所有已设置的Action到一个列表对象中。*/
	public List<RalviMexAction> getRalviMexActions(){
		List<RalviMexAction> list = new ArrayList<RalviMexAction>(10);
		
		// Items come back in slot order and empty slots are skipped. Before any bind, all tags are
		// null, so the list is empty.
		for(View row : actionRows){
			if (row.getTag() instanceof RalviMexAction){
				list.add((RalviMexAction) row.getTag());
			}
		}
		
		return list;
	}
	/** 列出目前所有已设置的条件到一个条件列表中。*/
	public List<RalviMexCondition> getRalviMexConditions(){
		List<RalviMexCondition> list = new ArrayList<RalviMexCondition>(10);
		
		for (View row : conditionRows){
			if (row.getTag() instanceof RalviMexCondition){
				list.add((RalviMexCondition) row.getTag());
			}
		}
		
		return list;
	}
	
	/** 复制当前规则，并写入视图中已设置的条件与动作。*/
	public RalviMex getChangedRalviMexObject(){
		// The copy requires the rule kept by setRalviMexObject. A JSON failure sets that field to
		// null instead of keeping the copied value, and the other field is still written.
		RalviMex rule = RalviMex.copyOf(ralviMex);
		
		try {
			rule.conditions = RalviMexCondition.toJsonArray(getRalviMexConditions());
		} catch (JSONException e) {
			e.printStackTrace();
			rule.conditions = null;	
		}
		
		try {
			rule.actions = RalviMexAction.toJsonArray(getRalviMexActions());
		} catch (JSONException e) {
			e.printStackTrace();
			rule.actions = null;
		}
		return rule;
	}

	/**
	 * 查找一个空的单元，即无触发条件的槽，并返回其在列表中的索引。
 	 * @return  如果未找到相应的单元，则返回-1
	 */
	public int findEmptyConditionSlot() {
		// Returns the first free slot in slot order. Tags are set only by the bind methods, so
		// before bindConditions runs, every tag is null and the result is -1.
		for (View row : conditionRows){
			if (row.getTag() instanceof Integer){
				return (Integer) row.getTag();
			}
		}
		
		return -1;
	}
	
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		
		panel = findViewById(R.id.if_list);
		
		conditionTitles = new TextView[10];
		conditionValues = new TextView[10];
		 conditionIcons = new CachedAspectRatioImageView[10];
		 conditionRows   = new View[10];
		 
		 actionTitles = new TextView[10];
		actionValues = new TextView[10];
		actionIcons = new CachedAspectRatioImageView[10];
		actionRows   = new View[10];
		
		// Slot 9 uses the ids ending in 0, so the slots map to ids 1 through 9 and then 0; the
		// same holds for every array below.
		conditionRows[0] = findViewById(R.id.cond1);
		conditionRows[1] = findViewById(R.id.cond2);
		conditionRows[2] = findViewById(R.id.cond3);
		conditionRows[3] = findViewById(R.id.cond4);
		conditionRows[4] = findViewById(R.id.cond5);
		conditionRows[5] = findViewById(R.id.cond6);
		conditionRows[6] = findViewById(R.id.cond7);
		conditionRows[7] = findViewById(R.id.cond8);
		conditionRows[8] = findViewById(R.id.cond9);
		conditionRows[9] = findViewById(R.id.cond0);
		
		conditionTitles[0] = (TextView) findViewById(R.id.ct1);
		conditionTitles[1] = (TextView) findViewById(R.id.ct2);
		conditionTitles[2] = (TextView) findViewById(R.id.ct3);
		conditionTitles[3] = (TextView) findViewById(R.id.ct4);
		conditionTitles[4] = (TextView) findViewById(R.id.ct5);
		conditionTitles[5] = (TextView) findViewById(R.id.ct6);
		conditionTitles[6] = (TextView) findViewById(R.id.ct7);
		conditionTitles[7] = (TextView) findViewById(R.id.ct8);
		conditionTitles[8] = (TextView) findViewById(R.id.ct9);
		conditionTitles[9] = (TextView) findViewById(R.id.ct0);
		
		
		conditionValues[0] = (TextView) findViewById(R.id.cv1);
		conditionValues[1] = (TextView) findViewById(R.id.cv2);
		conditionValues[2] = (TextView) findViewById(R.id.cv3);
		conditionValues[3] = (TextView) findViewById(R.id.cv4);
		conditionValues[4] = (TextView) findViewById(R.id.cv5);
		conditionValues[5] = (TextView) findViewById(R.id.cv6);
		conditionValues[6] = (TextView) findViewById(R.id.cv7);
		conditionValues[7] = (TextView) findViewById(R.id.cv8);
		conditionValues[8] = (TextView) findViewById(R.id.cv9);
		conditionValues[9] = (TextView) findViewById(R.id.cv0);
		
		conditionIcons[0] = (CachedAspectRatioImageView) findViewById(R.id.cicon1);
		conditionIcons[1] = (CachedAspectRatioImageView) findViewById(R.id.cicon2);
		conditionIcons[2] = (CachedAspectRatioImageView) findViewById(R.id.cicon3);
		conditionIcons[3] = (CachedAspectRatioImageView) findViewById(R.id.cicon4);
		conditionIcons[4] = (CachedAspectRatioImageView) findViewById(R.id.cicon5);
		conditionIcons[5] = (CachedAspectRatioImageView) findViewById(R.id.cicon6);
		conditionIcons[6] = (CachedAspectRatioImageView) findViewById(R.id.cicon7);
		conditionIcons[7] = (CachedAspectRatioImageView) findViewById(R.id.cicon8);
		conditionIcons[8] = (CachedAspectRatioImageView) findViewById(R.id.cicon9);
		conditionIcons[9] = (CachedAspectRatioImageView) findViewById(R.id.cicon0);
		
		
		actionRows[0] = findViewById(R.id.action1);
		actionRows[1] = findViewById(R.id.action2);
		actionRows[2] = findViewById(R.id.action3);
		actionRows[3] = findViewById(R.id.action4);
		actionRows[4] = findViewById(R.id.action5);
		actionRows[5] = findViewById(R.id.action6);
		actionRows[6] = findViewById(R.id.action7);
		actionRows[7] = findViewById(R.id.action8);
		actionRows[8] = findViewById(R.id.action9);
		actionRows[9] = findViewById(R.id.action0);
		// The layout may lack this view; setRalviMexObject checks for null.
		overflowHint = findViewById(R.id.action_overflow);
		
		actionTitles[0] = (TextView) findViewById(R.id.at1);
		actionTitles[1] = (TextView) findViewById(R.id.at2);
		actionTitles[2] = (TextView) findViewById(R.id.at3);
		actionTitles[3] = (TextView) findViewById(R.id.at4);
		actionTitles[4] = (TextView) findViewById(R.id.at5);
		actionTitles[5] = (TextView) findViewById(R.id.at6);
		actionTitles[6] = (TextView) findViewById(R.id.at7);
		actionTitles[7] = (TextView) findViewById(R.id.at8);
		actionTitles[8] = (TextView) findViewById(R.id.at9);
		actionTitles[9] = (TextView) findViewById(R.id.at0);
		
		
		actionValues[0] = (TextView) findViewById(R.id.av1);
		actionValues[1] = (TextView) findViewById(R.id.av2);
		actionValues[2] = (TextView) findViewById(R.id.av3);
		actionValues[3] = (TextView) findViewById(R.id.av4);
		actionValues[4] = (TextView) findViewById(R.id.av5);
		actionValues[5] = (TextView) findViewById(R.id.av6);
		actionValues[6] = (TextView) findViewById(R.id.av7);
		actionValues[7] = (TextView) findViewById(R.id.av8);
		actionValues[8] = (TextView) findViewById(R.id.av9);
		actionValues[9] = (TextView) findViewById(R.id.av0);
		
		actionIcons[0] = (CachedAspectRatioImageView) findViewById(R.id.aicon1);
		actionIcons[1] = (CachedAspectRatioImageView) findViewById(R.id.aicon2);
		actionIcons[2] = (CachedAspectRatioImageView) findViewById(R.id.aicon3);
		actionIcons[3] = (CachedAspectRatioImageView) findViewById(R.id.aicon4);
		actionIcons[4] = (CachedAspectRatioImageView) findViewById(R.id.aicon5);
		actionIcons[5] = (CachedAspectRatioImageView) findViewById(R.id.aicon6);
		actionIcons[6] = (CachedAspectRatioImageView) findViewById(R.id.aicon7);
		actionIcons[7] = (CachedAspectRatioImageView) findViewById(R.id.aicon8);
		actionIcons[8] = (CachedAspectRatioImageView) findViewById(R.id.aicon9);
		actionIcons[9] = (CachedAspectRatioImageView) findViewById(R.id.aicon0);
	}
	
	public void setRalviMexObject(RalviMex rule)
	{
		// Kept so getChangedRalviMexObject can copy the fields it does not rewrite.
		this.ralviMex = rule;
		List<RalviMexCondition> listCondition = new ArrayList<RalviMexCondition>(10);
		
		// Null or empty JSON leaves the list empty, and bindConditions then clears all ten rows.
		if (rule.conditions != null ){
			if (rule.conditions.length()>0){
				listCondition = RalviMexCondition.listFromJson(rule.conditions);
			}
		}
		bindConditions(listCondition);
		
		// 对于动作的处理，最多显示五个动作。超五个时需要显示有超过...的提示
		if (overflowHint != null){
			// Hidden first so a previous rule's hint does not persist. For example, a rule with
			// six actions shows the hint while only five rows appear.
			overflowHint.setVisibility(View.GONE);
			if (rule.actions != null){
				if (rule.actions.length()>5){
					overflowHint.setVisibility(View.VISIBLE);
				}
			}
		}
		// Without actions, an empty list still goes through bindActions, so all ten action rows
		// are cleared.
		if (rule.actions != null && rule.actions.length()>0){
			bindActions(RalviMexAction.listFromJson(rule.actions));
		} else {
			bindActions(new ArrayList<RalviMexAction>());
		}
	}
}

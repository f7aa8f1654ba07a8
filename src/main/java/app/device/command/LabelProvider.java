/*
 * Abstract source of a label string that subclasses supply.
 */
package app.device.command;

public abstract class LabelProvider {

	/**
	 * 获取标签
	 */
	public abstract String getLabel();
}

/*
 * Chooser entry grouping several LabelProvider items as one selection; its own label is always
 * empty, and the children carry the labels.
 */
package scene;

import app.device.command.LabelProvider;

import java.util.ArrayList;

public class MultiChooseItem extends LabelProvider {
    public ArrayList<LabelProvider> children;

    public MultiChooseItem(ArrayList<LabelProvider> children) {
        this.children = children;
    }

    @Override
    public String getLabel() {
        return "";
    }
}

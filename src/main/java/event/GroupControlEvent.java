/*
 * Carries a list of OpItem entries; null until assigned.
 */
package event;

import app.device.command.OpItem;

import java.util.List;

public class GroupControlEvent {
    public List<OpItem> services;
}

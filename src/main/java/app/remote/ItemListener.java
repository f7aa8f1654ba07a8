/*
 * Declares the two callbacks for a RemoteItem being checked or clicked within a Fragment, each
 * returning a boolean.
 */
package app.remote;

import androidx.fragment.app.Fragment;

public interface ItemListener{
    public boolean onItemChecked(RemoteItem item, Fragment fragment);

	public boolean onItemClicked(RemoteItem item, Fragment fragment);
}

/*
 * Sets the icon and title of the user menu item from the current user and the device's default
 * locomotive.
 */
package pl.melrito.railsmobile.coreprovider.helpers;

import android.view.Menu;
import android.view.MenuItem;

import pl.melrito.railsmobile.coreprovider.R;
import pl.melrito.railsmobile.coreprovider.config.DeviceHelper;
import pl.melrito.railsmobile.coreprovider.config.UserContext;

public final class MenuHelper {
    public static void updateUserMenuItem(Menu menu) {
        // The menu must contain this item, since findItem returns null otherwise and the setIcon
        // calls below would throw.
        MenuItem item = menu.findItem(R.id.title_locomotive_user);
        String userName = UserContext.loadCurrentUser() != null ?
                UserContext.loadCurrentUser().getFullName() : "";

        // The train icon, with the locomotive description on one line and the user name below it,
        // appears only when a default locomotive exists and its description is not empty.
        // Otherwise the item shows the user icon and the name, which is empty if no user is
        // loaded.
        if(DeviceHelper.hasDefaultLocomotive()) {
            if(DeviceHelper.getDefaultLocomotiveDesc().equals("")) {
                item.setIcon(R.drawable.ic_action_user_white);
                item.setTitle(userName);
            }
            else {
                item.setIcon(R.drawable.ic_action_train_white);
                item.setTitle(DeviceHelper.getDefaultLocomotiveDesc() + "\n" + userName);
            }
        }
        else {
            item.setIcon(R.drawable.ic_action_user_white);
            item.setTitle(userName);
        }
    }
}

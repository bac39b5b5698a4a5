package ecommerce.plobalapps.shopify.tasks;

import android.content.Context;
import android.os.Messenger;

import java.util.ArrayList;

import ecommerce.plobalapps.preview.R;
import plobalapps.android.baselib.callbacks.TaskCallback;
import plobalapps.android.baselib.model.AddressModel;
import plobalapps.android.baselib.utils.AppConfigManager;

/**
 * The addresses that the app holds (AppConfigManager's) for the given address's email: action
 * "list" hands the callback those whose email matches, ignoring case (an ArrayList of AddressModel,
 * maybe empty); any other action fails.
 */
public class AddressesTask {
    private final Context context;
    private final AddressModel address;
    private final String action;
    private final TaskCallback callback;

    public AddressesTask(int requestCode, Messenger replyTo, Context context, AddressModel address, String action,
                         TaskCallback callback) {
        this.context = context.getApplicationContext();
        this.address = address;
        this.action = action;
        this.callback = callback;
    }

    public void execute() {
        if (!context.getString(R.string.list).equals(action)) {
            callback.onTaskFailed("Unknown action " + action);
            return;
        }
        ArrayList<AddressModel> found = new ArrayList<>();
        for (AddressModel held : AppConfigManager.getInstance(context).getAddresses()) {
            if (held.getEmail() != null && held.getEmail().equalsIgnoreCase(address.getEmail())) {
                found.add(held);
            }
        }
        callback.onTaskCompleted(found);
    }
}

/*
 * Binds a JSONArray of feature objects into menu_adapter_item rows, each showing its feature_name.
 * The row at selectedPosition is tinted with themeColor and every other row is dark grey. A tap
 * reports the row's current position to the ItemClickListener but does not move the mark; the
 * caller moves it by calling setSelectedPosition, which rebinds all rows.
 */
package ecommerce.plobalapps.preview.adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import org.json.JSONArray;
import org.json.JSONObject;

import ecommerce.plobalapps.preview.R;
import plobalapps.android.baselib.callbacks.ItemClickListener;

/** The drawer menu: one row per feature of the config, the selected one in the theme colour. */
public class MenuAdapter extends RecyclerView.Adapter<MenuAdapter.MenuHolder> {
    private final Context context;
    private final JSONArray items;
    private final int themeColor;
    private final ItemClickListener listener;
    private int selectedPosition;

    public MenuAdapter(Context context, JSONArray items, int themeColor, int selectedPosition, ItemClickListener listener) {
        this.context = context;
        // A null array becomes empty, so the count is 0 and binding never sees null.
        this.items = items != null ? items : new JSONArray();
        this.themeColor = themeColor;
        // An index outside 0..length-1, such as -1, marks no row.
        this.selectedPosition = selectedPosition;
        this.listener = listener;
    }

    public void setSelectedPosition(int position) {
        selectedPosition = position;
        // A full rebind clears the tint on the old row and applies it to the new one.
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public MenuHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new MenuHolder(LayoutInflater.from(context).inflate(R.layout.menu_adapter_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull MenuHolder holder, int position) {
        // A missing or non-object entry gives null here, and that row shows an empty title.
        JSONObject item = items.optJSONObject(position);
        holder.title.setText(item != null ? item.optString("feature_name") : "");
        holder.title.setTextColor(position == selectedPosition ? themeColor : Color.DKGRAY);
        // The position is read at tap time and passed on unchecked, so it can be NO_POSITION (-1)
        // while the row is being removed.
        holder.itemView.setOnClickListener(v -> listener.onClicked(v, holder.getAdapterPosition()));
    }

    @Override
    public int getItemCount() {
        return items.length();
    }

    static class MenuHolder extends RecyclerView.ViewHolder {
        final TextView title;

        MenuHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.menu_adapter_title);
        }
    }
}

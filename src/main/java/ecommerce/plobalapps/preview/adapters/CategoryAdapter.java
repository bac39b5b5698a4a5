/*
 * Binds a list of CategoryModel into horizontal_category_item rows and marks the row whose
 * category id matches selectedId, ignoring case, with the accent colour, bold type and the view's
 * selected state. The click handler reads the row's position at tap time, calls the listener,
 * stores the tapped id and rebinds every row, so the old mark clears and the new one shows. The
 * short constructor marks nothing and wires a listener that opens the tapped category through
 * AppDetailsProvider.
 */
package ecommerce.plobalapps.preview.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import ecommerce.plobalapps.preview.R;
import ecommerce.plobalapps.preview.cache.AppDetailsProvider;
import plobalapps.android.baselib.listeners.OnItemClickedListener;
import plobalapps.android.baselib.model.CategoryModel;

/**
 * The product list's strip of sibling categories: each category's name, the shown one (by id)
 * marked in the accent colour and bold; a tap marks the tapped one and tells the listener.
 */
public class CategoryAdapter extends RecyclerView.Adapter<CategoryAdapter.CategoryViewHolder> {
    private final Context context;
    private final ArrayList<CategoryModel> categories;
    private final OnItemClickedListener listener;
    private final boolean transparentBackground;
    private String selectedId;

    public CategoryAdapter(Context context, ArrayList<CategoryModel> categories, String selectedId,
                           OnItemClickedListener listener, boolean transparentBackground) {
        this.context = context;
        this.categories = categories;
        // Null becomes "" so the bind check needs no null test; an empty id marks no row.
        this.selectedId = selectedId == null ? "" : selectedId;
        this.listener = listener;
        this.transparentBackground = transparentBackground;
    }

    /**
     * The categories screen's list of categories: none marked at first; a tap opens the
     * category's products, as the screen's expandable list does.
     */
    public CategoryAdapter(Context context, ArrayList<CategoryModel> categories) {
        // The lambda captures the same list the adapter shows, so the clicked index picks the
        // tapped category; the remaining arguments are passed as null.
        this(context, categories, null, (view, index) ->
                AppDetailsProvider.getInstance().openCategoryLink(context, categories.get(index), null, null, null, null), false);
    }

    @NonNull
    @Override
    public CategoryViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new CategoryViewHolder(LayoutInflater.from(context).inflate(R.layout.horizontal_category_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull CategoryViewHolder holder, int position) {
        CategoryModel category = categories.get(position);
        // A row is marked only when selectedId is non-empty and equal ignoring case, e.g. "ABC"
        // marks a category whose id is "abc"; a null category id never matches.
        boolean selected = !TextUtils.isEmpty(selectedId) && selectedId.equalsIgnoreCase(category.getCategory_id());
        holder.name.setText(Html.fromHtml(category.getCategory_name() == null ? "" : category.getCategory_name()));
        holder.name.setTextColor(ContextCompat.getColor(context, selected ? R.color.colorAccent : R.color.text_secondary));
        holder.name.setTypeface(null, selected ? Typeface.BOLD : Typeface.NORMAL);
        // Setting the view's selected state lets selector resources on the row follow the same
        // mark as the colour and weight.
        holder.name.setSelected(selected);
        holder.name.setBackgroundColor(ContextCompat.getColor(context,
                transparentBackground ? R.color.grid_item_background_color_transparent : R.color.plp_background_color));
        // The position is read when the tap happens, since the bound position can be stale after
        // changes; NO_POSITION means the row is being removed, so the tap is dropped.
        holder.name.setOnClickListener(view -> {
            int index = holder.getAdapterPosition();
            if (index == RecyclerView.NO_POSITION) {
                return;
            }
            // The listener runs before selectedId changes, so during the callback the adapter
            // still holds the old selection.
            listener.onClicked(view, index);
            selectedId = categories.get(index).getCategory_id();
            // A full rebind is needed because two rows change: the one losing the mark and the one
            // gaining it.
            notifyDataSetChanged();
        });
    }

    @Override
    public int getItemCount() {
        // A null list shows as zero rows.
        return categories == null ? 0 : categories.size();
    }

    static class CategoryViewHolder extends RecyclerView.ViewHolder {
        final TextView name;

        CategoryViewHolder(View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.textview_category_name);
        }
    }
}

/*
 * Shows the categories as one indented list. refreshData clears the parallel rows and depths lists
 * and refills them depth first through addRows. It then notifies the inner Adapter, which indents
 * each row by its depth and opens the category when tapped. Each rebuild reads the categories from
 * the arguments again.
 */
package ecommerce.plobalapps.preview.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import ecommerce.plobalapps.preview.R;
import plobalapps.android.baselib.model.CategoryModel;
import plobalapps.android.baselib.model.LayoutModel;

/**
 * Despite its name, a category screen (layouts category_2, category_3, category_5): the
 * categories feature's elements as a list, each category's sub-categories indented under it.
 */
public class CartAdapter extends BaseFragment {
    private RecyclerView list;
    private TextView empty;
    /** The rows: each category with its depth (0 for the top level). */
    private final List<CategoryModel> rows = new ArrayList<>();
    /**
     * Parallel to rows: depths.get(i) is the level of rows.get(i).
     */
    private final List<Integer> depths = new ArrayList<>();

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.cart_adapter, container, false);
        list = view.findViewById(R.id.cart_adapter_list);
        empty = view.findViewById(R.id.cart_adapter_empty);
        list.setLayoutManager(new LinearLayoutManager(getContext()));
        list.setAdapter(new Adapter());
        // The list is filled once here; refresh and refreshData rebuild it later.
        refreshData();
        return view;
    }

    /** The tab of this screen was selected again. */
    public void refresh() {
        refreshData();
    }

    /** Reads the feature's categories anew and shows them. */
    public void refreshData() {
        // Before the view exists or after detaching there is nothing to fill.
        if (list == null || getContext() == null) {
            return;
        }
        rows.clear();
        depths.clear();
        addRows(CategoryGridFragment.categoryLayouts(requireContext(), cartUtils, getArguments()), 0);
        list.getAdapter().notifyDataSetChanged();
        empty.setVisibility(rows.isEmpty() ? View.VISIBLE : View.GONE);
    }

    /**
     * Pre-order: each category comes right before its sub-categories, so a parent A with children
     * B and C gives A(0), B(1), C(1).
     */
    private void addRows(List<LayoutModel> layouts, int depth) {
        if (layouts == null) {
            return;
        }
        for (LayoutModel layout : layouts) {
            CategoryModel category = layout.getCategoryModel();
            // A layout without a category is skipped together with its sub-categories.
            if (category == null) {
                continue;
            }
            rows.add(category);
            depths.add(depth);
            addRows(category.getSubCategorieLayoutModels(), depth + 1);
        }
    }

    private class Adapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View item = LayoutInflater.from(parent.getContext()).inflate(R.layout.cart_adapter_item, parent, false);
            return new RecyclerView.ViewHolder(item) {
            };
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            CategoryModel category = rows.get(position);
            TextView name = holder.itemView.findViewById(R.id.cart_adapter_name);
            name.setText(category.getCategory_name());
            float density = holder.itemView.getResources().getDisplayMetrics().density;
            // The base padding is 16 dp converted to pixels.
            int padding = (int) (16 * density);
            // Left padding grows by one base step per level: at density 2, depth 2 gives 32 + 2 ×
            // 32 = 96 px.
            name.setPadding(padding + depths.get(position) * padding, padding, padding, padding);
            holder.itemView.setOnClickListener(v -> CategoryGridFragment.openCategory(requireActivity(), cartUtils, category));
        }

        @Override
        public int getItemCount() {
            return rows.size();
        }
    }
}

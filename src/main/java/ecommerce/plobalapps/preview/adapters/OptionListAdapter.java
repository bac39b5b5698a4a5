package ecommerce.plobalapps.preview.adapters;

import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import plobalapps.android.baselib.callbacks.ItemClickListener;

/**
 * The values of one product option in a picker sheet, the selected one in bold; a tap on a value
 * goes to the listener with its position. The product page passes false and the option's index,
 * which the list does not need.
 */
public class OptionListAdapter extends RecyclerView.Adapter<OptionListAdapter.OptionViewHolder> {
    private final ArrayList<String> values;
    private final String selectedValue;
    private final ItemClickListener listener;

    public OptionListAdapter(ArrayList<String> values, boolean allCaps, String selectedValue, int optionIndex,
                             ItemClickListener listener) {
        this.values = values;
        this.selectedValue = selectedValue;
        this.listener = listener;
    }

    @NonNull
    @Override
    public OptionViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new OptionViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(android.R.layout.simple_list_item_1, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull OptionViewHolder holder, int position) {
        String value = values.get(position);
        holder.text.setText(value);
        holder.text.setTypeface(null, value.equals(selectedValue) ? Typeface.BOLD : Typeface.NORMAL);
        holder.itemView.setOnClickListener(v -> listener.onClicked(v, holder.getAdapterPosition()));
    }

    @Override
    public int getItemCount() {
        return values.size();
    }

    static class OptionViewHolder extends RecyclerView.ViewHolder {
        final TextView text;

        OptionViewHolder(View itemView) {
            super(itemView);
            text = itemView.findViewById(android.R.id.text1);
        }
    }
}

package ecommerce.plobalapps.preview.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;

import java.util.ArrayList;

import ecommerce.plobalapps.preview.R;
import ecommerce.plobalapps.preview.filter.FilterBottomSheet;
import plobalapps.android.baselib.model.SortItems;

/**
 * The filter screen the product list and the search open for a result (request code 101): the
 * store's sort options (service request 12), the chosen one (extra "sort_order") marked, and the
 * entry of the filter sheet with the screen's filters (extra "list"), integration, category and
 * keywords. A sort option's tap hands back the filters passed in with its sort_by as "sort_order"
 * (the chosen option's tap, without one: the sort cleared); the sheet's result ("list",
 * "sort_order") is handed back as the screen's own.
 */
public class FilterActivity3 extends BaseActivity implements FilterBottomSheet.ResultListener {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_filter);
        findViewById(R.id.filter_open).setOnClickListener(v -> showFilters());
        sendRequest(12, new Bundle(), new Messenger(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                showSortOptions(msg.getData());
            }
        }));
    }

    @SuppressWarnings("unchecked")
    private void showSortOptions(Bundle reply) {
        ArrayList<SortItems> options = reply.getBoolean("REQUEST_STATUS")
                ? (ArrayList<SortItems>) reply.getSerializable(getString(R.string.avail_soting_type_list)) : null;
        ViewGroup list = findViewById(R.id.filter_sort_options);
        for (int i = 0; options != null && i < options.size(); i++) {
            SortItems option = options.get(i);
            boolean chosen = option.getSort_by().equals(getIntent().getStringExtra("sort_order"));
            View row = getLayoutInflater().inflate(R.layout.list_item_text, list, false);
            ((TextView) row.findViewById(R.id.txtListItem)).setText(option.getName());
            row.findViewById(R.id.imgview_selected).setVisibility(chosen ? View.VISIBLE : View.GONE);
            row.setOnClickListener(v -> {
                Intent data = new Intent().putExtra(getString(R.string.list), getIntent().getParcelableArrayListExtra(getString(R.string.list)));
                onResult(RESULT_OK, chosen ? data : data.putExtra("sort_order", option.getSort_by()));
            });
            list.addView(row);
        }
    }

    private void showFilters() {
        Bundle arguments = getIntent().getExtras() != null ? new Bundle(getIntent().getExtras()) : new Bundle();
        // The sheet shows the filters passed in as the ones already chosen.
        arguments.putParcelableArrayList("filters", getIntent().getParcelableArrayListExtra(getString(R.string.list)));
        FilterBottomSheet sheet = new FilterBottomSheet();
        sheet.setArguments(arguments);
        sheet.setResultListener(this);
        sheet.show(getSupportFragmentManager(), "FilterBottomSheetFragment");
    }

    @Override
    public void onResult(int resultCode, Intent data) {
        setResult(resultCode, data);
        finish();
    }
}

package ecommerce.plobalapps.preview.activities;

import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.Nullable;

import ecommerce.plobalapps.preview.R;
import ecommerce.plobalapps.preview.filter.FilterBottomSheet;

/**
 * The filter screen the product list and the search open for a result (request code 101): it
 * shows the filter sheet with the screen's filters (extra "list"), integration, category, keywords
 * and sort, and hands the sheet's result ("list", "sort_order") back as its own.
 */
public class FilterActivity3 extends BaseActivity implements FilterBottomSheet.ResultListener {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            Bundle arguments = getIntent().getExtras() != null ? new Bundle(getIntent().getExtras()) : new Bundle();
            // The sheet shows the filters passed in as the ones already chosen.
            arguments.putParcelableArrayList("filters", getIntent().getParcelableArrayListExtra(getString(R.string.list)));
            FilterBottomSheet sheet = new FilterBottomSheet();
            sheet.setArguments(arguments);
            sheet.setResultListener(this);
            sheet.show(getSupportFragmentManager(), "FilterBottomSheetFragment");
        }
    }

    @Override
    public void onResult(int resultCode, Intent data) {
        setResult(resultCode, data);
        finish();
    }
}

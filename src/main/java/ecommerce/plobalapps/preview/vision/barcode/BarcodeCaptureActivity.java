package ecommerce.plobalapps.preview.vision.barcode;

import android.os.Bundle;
import android.view.Gravity;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import ecommerce.plobalapps.preview.R;

/**
 * Stand-in for the barcode scanner, which needs a camera that this machine doesn't have: the
 * screen the search and home screens open (with the "AutoFocus" and "UseFlash" extras) shows
 * that no scanner is here; back closes it.
 */
public class BarcodeCaptureActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView message = new TextView(this);
        message.setGravity(Gravity.CENTER);
        message.setText(R.string.barcode_scanner_unavailable);
        setContentView(message);
    }
}

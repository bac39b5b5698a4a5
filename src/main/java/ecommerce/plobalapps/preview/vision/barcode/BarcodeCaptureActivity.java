package ecommerce.plobalapps.preview.vision.barcode;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import org.json.JSONException;
import org.json.JSONObject;

import ecommerce.plobalapps.preview.R;
import ecommerce.plobalapps.preview.activities.MainActivityContainer;
import ecommerce.plobalapps.preview.vision.camera.CameraSourcePreview;

/**
 * The barcode scanner, which the search and home screens open in place of the search screen
 * (with the "AutoFocus" and "UseFlash" extras): the camera's preview reads a barcode, and the
 * code read opens the search screen searching for it (the products whose variant has that
 * barcode); the scanner closes.
 */
public class BarcodeCaptureActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.barcode_capture);
        CameraSourcePreview preview = findViewById(R.id.preview);
        preview.start(this::search);
    }

    /** Opens the search screen with the code as its search key, as a search link does. */
    private void search(String code) {
        try {
            JSONObject feature = new JSONObject();
            feature.put("container_id", "CONTAINER_SEARCH");
            feature.put("feature_name", getString(R.string.search));
            feature.put("search_key", code);
            feature.put("is_deeplink", true);
            Intent intent = new Intent(this, MainActivityContainer.class);
            intent.putExtra("feature_details", feature.toString());
            startActivity(intent);
            finish();
        } catch (JSONException ignored) {
            // put fails only for a null key
        }
    }
}

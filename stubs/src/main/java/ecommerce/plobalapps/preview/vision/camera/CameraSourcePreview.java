package ecommerce.plobalapps.preview.vision.camera;

import android.content.Context;
import android.text.InputType;
import android.util.AttributeSet;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import ecommerce.plobalapps.preview.R;

/**
 * Stand-in for the device's camera and its barcode detector, which this machine lacks: in place
 * of the camera's picture it shows a field where a barcode's code is typed and a button that
 * reads it, handing the code to the listener as the detector hands over a barcode it saw.
 */
public class CameraSourcePreview extends LinearLayout {

    /** Gets each barcode read: its raw value. */
    public interface BarcodeListener {
        void onBarcodeRead(String rawValue);
    }

    private final EditText code;
    private final Button read;

    public CameraSourcePreview(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        code = new EditText(context);
        code.setHint(R.string.barcode);
        code.setInputType(InputType.TYPE_CLASS_NUMBER);
        read = new Button(context);
        read.setText(R.string.barcode_read);
        addView(code, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        addView(read, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    /** Starts reading: each tap on the button hands the typed code, if any, to listener. */
    public void start(BarcodeListener listener) {
        read.setOnClickListener(view -> {
            String value = code.getText().toString().trim();
            if (!value.isEmpty()) {
                listener.onBarcodeRead(value);
            }
        });
    }
}

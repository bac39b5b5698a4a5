package plobalapps.android.baselib.model;

import org.json.JSONObject;

/** How product images are shown: image_view_type is "square", "vertical" or another shape. */
public class ImageConfigModel {
    private String image_view_type;
    /** The width in pixels of a half-width image; 0 when the config gives none. */
    private int half_width_px;

    public ImageConfigModel() {
    }

    public String getImage_view_type() {
        return image_view_type;
    }

    public int getHalf_width_px() {
        return half_width_px;
    }

    /** The app's "image_config" object. */
    public static ImageConfigModel fromJson(JSONObject json) {
        ImageConfigModel model = new ImageConfigModel();
        model.image_view_type = json.optString("image_view_type", "");
        model.half_width_px = json.optInt("half_width_px");
        return model;
    }
}

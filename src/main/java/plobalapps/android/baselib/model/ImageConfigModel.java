package plobalapps.android.baselib.model;

import org.json.JSONObject;

/** How product images are shown: image_view_type is "square", "vertical" or another shape. */
public class ImageConfigModel {
    private String image_view_type;

    public ImageConfigModel() {
    }

    public String getImage_view_type() {
        return image_view_type;
    }

    /** The app's "image_config" object. */
    public static ImageConfigModel fromJson(JSONObject json) {
        ImageConfigModel model = new ImageConfigModel();
        model.image_view_type = json.optString("image_view_type", "");
        return model;
    }
}

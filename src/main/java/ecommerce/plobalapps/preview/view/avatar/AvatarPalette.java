/*
 * Maps a string to one of six fixed colours through its hash code.
 */
package ecommerce.plobalapps.preview.view.avatar;

import android.graphics.Color;

/** Colours of the chat's avatars: each name always gets the same one. */
public class AvatarPalette {
    public static final AvatarPalette DEFAULT = new AvatarPalette(new int[]{
            Color.parseColor("#E57373"), Color.parseColor("#64B5F6"), Color.parseColor("#81C784"),
            Color.parseColor("#FFB74D"), Color.parseColor("#BA68C8"), Color.parseColor("#4DB6AC")});

    private final int[] colors;

    private AvatarPalette(int[] colors) {
        this.colors = colors;
    }

    public int colorFor(String key) {
        // The remainder lies in -5..5, and abs brings it into 0..5. For example, a hash of -7
        // gives -1, so index 1. A null key throws.
        return colors[Math.abs(key.hashCode() % colors.length)];
    }
}

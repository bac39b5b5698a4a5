/*
 * A plain review record with public fields and no accessors.
 */
package plobalapps.android.baselib.model.integrations;

/** One product review. */
public class ReviewlistModel {
    public String display_name = "";
    public String created_at = "";
    /**
     * Boxed, so it stays null when no score was given, while the text fields start empty.
     */
    public Double score;
    public String title = "";
    public String content = "";
    public int votes_up;
    public int votes_down;
}

/*
 * Paints a filled circle with text centred in it. A Builder carries the text colour, typeface,
 * pixel size (30 unless set), boldness and upper-casing. buildRound copies these into the two
 * paints once, so changing the Builder afterwards leaves drawables already built as they are. The
 * circle follows the bounds, but the text keeps its fixed size whatever the bounds are.
 */
package ecommerce.plobalapps.preview.view.avatar;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;

import java.util.Locale;

/** A round avatar: a coloured circle with a person's initials in it. */
public class InitialsDrawable extends Drawable {
    private final String text;
    private final Paint circle = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint letters = new Paint(Paint.ANTI_ALIAS_FLAG);

    private InitialsDrawable(Builder builder, String text, int color) {
        // Locale.ROOT makes the upper-casing independent of the device's language.
        this.text = builder.upperCase ? text.toUpperCase(Locale.ROOT) : text;
        circle.setColor(color);
        letters.setColor(builder.textColor);
        // Typeface.create derives the bold style of whichever font was chosen; the default is
        // Typeface.DEFAULT.
        letters.setTypeface(builder.bold ? Typeface.create(builder.font, Typeface.BOLD) : builder.font);
        letters.setTextSize(builder.fontSize);
        letters.setTextAlign(Paint.Align.CENTER);
    }

    public static Builder builder() {
        return new Builder();
    }

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        // The radius is half the shorter side, so in non-square bounds the circle touches only the
        // two nearer edges.
        canvas.drawCircle(bounds.exactCenterX(), bounds.exactCenterY(), Math.min(bounds.width(), bounds.height()) / 2f, circle);
        // Ascent is negative and descent positive, so subtracting half their sum centres the
        // glyphs vertically. For example, ascent -28 and descent 7 put the baseline at centre +
        // 10.5.
        canvas.drawText(text, bounds.exactCenterX(), bounds.exactCenterY() - (letters.descent() + letters.ascent()) / 2, letters);
    }

    @Override
    public void setAlpha(int alpha) {
        circle.setAlpha(alpha);
        letters.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        // Only the circle takes the filter; the letters keep their colour.
        circle.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        // The area outside the circle is left unpainted, so the result is translucent.
        return PixelFormat.TRANSLUCENT;
    }

    /** The look of the letters (beginConfig ... endConfig), then the round avatar of a text and colour. */
    public static class Builder {
        private int textColor;
        private Typeface font = Typeface.DEFAULT;
        private int fontSize = 30;
        private boolean bold;
        private boolean upperCase;

        /**
         * Returns the same builder and changes nothing; beginConfig and endConfig only bracket the
         * chain of settings.
         */
        public Builder beginConfig() {
            return this;
        }

        public Builder textColor(int color) {
            textColor = color;
            return this;
        }

        public Builder useFont(Typeface typeface) {
            font = typeface;
            return this;
        }

        public Builder fontSize(int size) {
            fontSize = size;
            return this;
        }

        public Builder bold() {
            bold = true;
            return this;
        }

        public Builder toUpperCase() {
            upperCase = true;
            return this;
        }

        public Builder endConfig() {
            return this;
        }

        public InitialsDrawable buildRound(String text, int color) {
            return new InitialsDrawable(this, text, color);
        }
    }
}

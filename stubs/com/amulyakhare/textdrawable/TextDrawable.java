// Replacement for the TextDrawable library, written for this project: a round drawable of one
// colour with a text (a letter) drawn in its centre, made through the builder chain the app uses.
package com.amulyakhare.textdrawable;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;

public class TextDrawable extends ShapeDrawable {

    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final String text;
    private final int fontSize;
    private final int borderThickness;

    private TextDrawable(Builder builder, String text, int color) {
        super(new OvalShape());
        getPaint().setColor(color);
        // No size of its own (-1), so an ImageView draws it at the view's size.
        setIntrinsicWidth(-1);
        setIntrinsicHeight(-1);
        this.text = builder.toUpperCase ? text.toUpperCase() : text;
        fontSize = builder.fontSize;
        borderThickness = builder.borderThickness;
        textPaint.setColor(builder.textColor);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTypeface(builder.bold ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(borderThickness);
        // The border is always a faint translucent black in this stub, unlike TextDrawable, which
        // draws it in a darker shade of the fill colour.
        borderPaint.setColor(0x33000000);
    }

    public static IShapeBuilder builder() {
        return new Builder();
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        Rect r = getBounds();
        if (borderThickness > 0) {
            float half = borderThickness / 2f;
            canvas.drawOval(new RectF(r.left + half, r.top + half, r.right - half, r.bottom - half), borderPaint);
        }
        textPaint.setTextSize(fontSize < 0 ? Math.min(r.width(), r.height()) / 2f : fontSize);
        canvas.drawText(text, r.exactCenterX(), r.exactCenterY() - (textPaint.descent() + textPaint.ascent()) / 2, textPaint);
    }

    public interface IShapeBuilder {

        IConfigBuilder beginConfig();

        TextDrawable buildRound(String text, int color);
    }

    public interface IConfigBuilder {

        IConfigBuilder textColor(int color);

        IConfigBuilder fontSize(int size);

        IConfigBuilder withBorder(int thickness);

        IConfigBuilder bold();

        IConfigBuilder toUpperCase();

        IShapeBuilder endConfig();
    }

    private static class Builder implements IShapeBuilder, IConfigBuilder {

        int textColor = Color.WHITE;
        int fontSize = -1;
        int borderThickness;
        boolean bold;
        boolean toUpperCase;

        public IConfigBuilder beginConfig() {
            return this;
        }

        public TextDrawable buildRound(String text, int color) {
            return new TextDrawable(this, text, color);
        }

        public IConfigBuilder textColor(int color) {
            textColor = color;
            return this;
        }

        public IConfigBuilder fontSize(int size) {
            fontSize = size;
            return this;
        }

        public IConfigBuilder withBorder(int thickness) {
            borderThickness = thickness;
            return this;
        }

        public IConfigBuilder bold() {
            bold = true;
            return this;
        }

        public IConfigBuilder toUpperCase() {
            toUpperCase = true;
            return this;
        }

        public IShapeBuilder endConfig() {
            return this;
        }
    }
}

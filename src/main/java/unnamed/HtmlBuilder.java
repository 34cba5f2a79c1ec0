package unnamed;

import android.text.TextUtils;

/**
 * Builds the small piece of HTML that Html.fromHtml shows: coloured font runs and line breaks.
 */
public class HtmlBuilder {
    public final StringBuilder html = new StringBuilder();

    /**
     * Starts a font run; it is written when the run is closed.
     */
    public Font openFont() {
        return new Font();
    }

    public HtmlBuilder append(String text) {
        html.append(TextUtils.htmlEncode(text));
        return this;
    }

    public HtmlBuilder newLine() {
        html.append("<br>");
        return this;
    }

    @Override
    public String toString() {
        return html.toString();
    }

    public class Font {
        public String color;
        public final StringBuilder text = new StringBuilder();

        /**
         * An ARGB colour; the alpha is dropped, as font colours have none.
         */
        public Font color(int color) {
            this.color = String.format("#%06X", color & 0xFFFFFF);
            return this;
        }

        public Font text(String text) {
            this.text.append(TextUtils.htmlEncode(text));
            return this;
        }

        public HtmlBuilder close() {
            html.append("<font");
            if (color != null) {
                html.append(" color=\"").append(color).append('"');
            }
            html.append('>').append(text).append("</font>");
            return HtmlBuilder.this;
        }
    }
}

package unnamed;

/**
 * One card of the widget guide's grid: the widget's preview picture, its name and the
 * background drawn behind the preview.
 */
public class WidgetPreviewItem {
    public int previewRes;
    public String name;
    public int backgroundRes;

    public WidgetPreviewItem(int previewRes, String name, int backgroundRes) {
        this.previewRes = previewRes;
        this.name = name;
        this.backgroundRes = backgroundRes;
    }
}

package unnamed;

import com.github.mikephil.charting.formatter.ValueFormatter;

/**
 * The label over each point of the hourly temperature chart: the whole degrees, marked as the daily
 * bars mark theirs.
 */
public class ChartValueFormatter extends ValueFormatter {

    @Override
    public String getFormattedValue(float value) {
        return Math.round(value) + "ᵒ";
    }
}

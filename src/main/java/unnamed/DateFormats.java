package unnamed;

/**
 * The date patterns offered in the settings; the chosen one is stored under "DATE_FORMAT".
 */
public class DateFormats {
    public static final String[] PATTERNS = {
            "MM/dd/yyyy",
            "dd/MM/yyyy",
            "yyyy/MM/dd",
            "MM-dd-yyyy",
            "dd-MM-yyyy",
            "yyyy-MM-dd",
            "dd.MM.yyyy",
            "MMM d, yyyy",
            "d MMM yyyy"
    };
}

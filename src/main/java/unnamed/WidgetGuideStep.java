/*
 * Carries one guide step, its text and an image resource id, inside a page's arguments as a
 * Parcelable. writeToParcel writes the string and then the int, and the Parcel constructor must
 * read them back in that same order. CREATOR is the hook Android uses to rebuild a step, or an
 * array of steps, from the bundle.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One step of the widget guide, its text and picture; handed to its page in the arguments.
 */
public class WidgetGuideStep implements Parcelable {
    public String text;
    public int imageRes;

    public WidgetGuideStep(String text, int imageRes) {
        this.text = text;
        this.imageRes = imageRes;
    }

    protected WidgetGuideStep(Parcel in) {
        text = in.readString();
        imageRes = in.readInt();
    }

    public static final Creator<WidgetGuideStep> CREATOR = new Creator<WidgetGuideStep>() {
        @Override
        public WidgetGuideStep createFromParcel(Parcel in) {
            return new WidgetGuideStep(in);
        }

        @Override
        public WidgetGuideStep[] newArray(int size) {
            return new WidgetGuideStep[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(text);
        dest.writeInt(imageRes);
    }
}

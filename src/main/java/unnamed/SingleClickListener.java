package unnamed;

import android.os.SystemClock;
import android.view.View;

/**
 * A click listener that ignores clicks coming less than a second after the last one it passed on,
 * so a double tap opens a screen only once.
 */
public abstract class SingleClickListener implements View.OnClickListener {
    public static final long MIN_INTERVAL_MS = 1000;
    public long lastClickTime;

    public abstract void onSingleClick(View v);

    @Override
    public void onClick(View v) {
        long now = SystemClock.elapsedRealtime();
        if (lastClickTime == 0 || now - lastClickTime >= MIN_INTERVAL_MS) {
            lastClickTime = now;
            onSingleClick(v);
        }
    }
}

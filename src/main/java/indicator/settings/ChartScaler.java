/*
 * Scales a view tree that was laid out for a design size to the size a view actually gets.
 * scaleOnPreDraw waits for the first layout, reads the view's size, corrects it against the
 * requested orientation and calls updateScale, then runs the callback. scaleView must run only
 * after updateScale: the factors start at zero, and scaling before then would shrink every margin
 * and text size to zero.
 */
package indicator.settings;

import android.content.pm.ActivityInfo;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import com.talrotia.library.android.util.AppStateHelper;

public class ChartScaler {
    float designWidth;
    float designHeight;
    float density;
    float scaleX;
    float scaleY;
    /**
     * The smaller of the two axis factors, so that text fits the tighter direction.
     */
    float textScale;

    public ChartScaler(float designWidth, float designHeight, float density) {
        this.designWidth = designWidth;
        this.designHeight = designHeight;
        this.density = density;
    }

    private void scaleText(View v) {
        if (v instanceof TextView) {
            ((TextView) v).setTextSize(TypedValue.COMPLEX_UNIT_PX, ((TextView) v).getTextSize() * textScale);
        }
    }

    private void scaleMargins(ViewGroup.MarginLayoutParams lp) {
        // The margins are changed in place, and the int casts truncate. For example, a 5px margin
        // at scale 2.686 becomes 13px.
        lp.setMargins((int) (lp.leftMargin * scaleX), (int) (lp.topMargin * scaleY),
                (int) (lp.rightMargin * scaleX), (int) (lp.bottomMargin * scaleY));
    }

    public void scaleView(View v) {
        if (v.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            scaleMargins((ViewGroup.MarginLayoutParams) v.getLayoutParams());
        }

        // Margins are scaled on every view, groups included, but text only on leaf views.
        if (v instanceof ViewGroup) {
            ViewGroup vg = (ViewGroup) v;
            for (int i = 0; i < vg.getChildCount(); i++) {
                scaleView(vg.getChildAt(i));
            }
        }else{
            scaleText(v);
        }
    }

    public void scaleOnPreDraw(final View view, final Runnable callback) {

        view.getViewTreeObserver().addOnPreDrawListener(
                new ViewTreeObserver.OnPreDrawListener() {

                    @Override
                    public boolean onPreDraw() {
                        // The listener is removed first, so the scaling runs once for each call to
                        // scaleOnPreDraw.
                        view.getViewTreeObserver().removeOnPreDrawListener(this);
                        int w = view.getWidth();
                        int h = view.getHeight();
                        // When the measured size does not match the requested orientation, fall back to the last stored size
                        if (AppStateHelper.hostActivity != null) {
                            if (AppStateHelper.hostActivity.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE) {
                                // In landscape, a width not greater than the height means the view
                                // has not rotated yet, so the stored landscape size (or the
                                // fallback default) is used. A size that fits the orientation is
                                // saved for later use, and portrait below mirrors this logic.
                                if (w <= h) {
                                    w = AppStateHelper.getPrefAll().getInt("landW", 1794);
                                    h = AppStateHelper.getPrefAll().getInt("landH", 1005);
                                } else {
                                    AppStateHelper.getPrefAll().edit().putInt("landW", w).apply();
                                    AppStateHelper.getPrefAll().edit().putInt("landH", h).apply();

                                }
                            } else if (AppStateHelper.hostActivity.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT) {
                                if (w >= h) {
                                    w = AppStateHelper.getPrefAll().getInt("portW", 1080);
                                    h = AppStateHelper.getPrefAll().getInt("portH", 1719);
                                } else {
                                    AppStateHelper.getPrefAll().edit().putInt("portW", w).apply();
                                    AppStateHelper.getPrefAll().edit().putInt("portH", h).apply();
                                }
                            }
                        }
                        updateScale(w, h);
                        if (callback != null) {
                            callback.run();
                        }
                        // Returning false cancels this drawing pass, so the layout is not drawn
                        // before the callback has run.
                        return false;
                    }
                });
    }

    /**
     * Example: a design size of 360 by 640 and a 1080 by 1719 view give scaleX 3.0, scaleY about
     * 2.686 and textScale about 2.686.
     */
    public void updateScale(float width, float height) {
        scaleX = width / designWidth;
        scaleY = height / designHeight;
        textScale = Math.min(scaleX, scaleY);
    }

}

/*
 * Lets the user drag a view around the screen with one finger while keeping it fully on screen. On
 * touch-down it records where the finger is inside the view. On each move it places the view's
 * top-left corner at the raw screen point minus that offset and clamps it to the screen size minus
 * the image size, both set through the public fields.
 */
package club.priridor.mocubed.molecule_data_viewer.tools;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

public class MultiTouchListener implements View.OnTouchListener {
    public int size_img_w = 0, size_img_h = 0;
    public int width_screen = 0, height_screen = 0;
    /**
     * The finger's offset inside the view at touch-down; each later move subtracts it so the view
     * does not jump under the finger.
     */
    private float mPrevX, mPrevY;

    @Override
    public boolean onTouch(View v, MotionEvent event) {

        final int action = event.getAction();

        switch (action) {
            case MotionEvent.ACTION_DOWN:
                mPrevX = event.getX();
                mPrevY = event.getY();
                break;

            case MotionEvent.ACTION_UP:
                v.performClick();
                break;

            case MotionEvent.ACTION_MOVE:

                final float x = event.getRawX();
                final float y = event.getRawY();

                // New top-left position, kept inside the screen bounds
                ViewGroup.MarginLayoutParams layoutParams = new ViewGroup.MarginLayoutParams(v.getLayoutParams());

                // Worked example: screen width 1080, image width 200, raw x 1000, offset 50 gives
                // 950, which is clamped to the maximum of 880.
                int newX = (int) ((x - mPrevX));
                int newY = (int) ((y - mPrevY));

                if (newX < 0)
                    newX = 0;

                if (newX > width_screen - size_img_w)
                    newX = width_screen - size_img_w;

                if (newY < 0)
                    newY = 0;

                // The upper clamp runs after the lower one, so a view larger than the screen ends
                // up with a negative margin.
                if (newY > height_screen - size_img_h)
                    newY = height_screen - size_img_h;

                layoutParams.setMargins(newX, newY, 0, 0);

                v.setLayoutParams(new LinearLayout.LayoutParams(layoutParams));
                break;
        }
        // Returning true consumes every event, which is what keeps the MOVE events coming after
        // DOWN.
        return true;
    }
}

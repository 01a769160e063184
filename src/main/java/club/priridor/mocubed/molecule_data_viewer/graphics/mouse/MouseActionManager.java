/*
 * Turns mouse wheel and drag input into zoom and rotation of the buffer's viewer, and invalidates
 * the buffer after each change so it is redrawn. A press stores the start point in dragged. Each
 * later drag measures its pixel offset from the last stored point, stores the new point, and turns
 * the offsets into rotation angles.
 */
package club.priridor.mocubed.molecule_data_viewer.graphics.mouse;

import club.priridor.mocubed.molecule_data_viewer.graphics.utils.Buffer;

public class MouseActionManager {

  private final float DEFAULT_MOUSE_WHEEL_FACTOR = 1.15F;

  private MouseState current, dragged;
  private Buffer buffer;

  public MouseActionManager(Buffer b) {
    current = new MouseState();
    dragged = new MouseState();
    this.buffer = b;
  }

  public void zoomByFactor(int factor, int x0, int y0) {
    // The wheel factor is used as an exponent, so steps compound: factor 2 zooms by 1.15² ≈ 1.32,
    // and factor -1 zooms by 1.15⁻¹ ≈ 0.87.
    buffer.viewer.zoomByFactor((float) Math.pow(DEFAULT_MOUSE_WHEEL_FACTOR, (float) factor), x0, y0);
    buffer.invalidate();
  }

  public void solvePressMoused(int x, int y, long timeMSec) {
    dragged.set(timeMSec, x, y);
  }

  public void solveDragMoused(int x, int y, long timeMSec, boolean shiftKey) {

    int dx = x - dragged.x;
    int dy = y - dragged.y;

    dragged.set(timeMSec, x, y);
    // dragging with shift held does not rotate
    if (!shiftKey) {
      float radiansPerPixelX = getDegrees(dx, 0);
      float radiansPerPixelY = getDegrees(dy, 1);
      buffer.viewer.rotateXYBy(radiansPerPixelX, radiansPerPixelY);
    }
    buffer.invalidate();

  }

  protected float getDegrees(int delta, int axis) {
    int screenBuffSize;
    if (axis == 0)
      screenBuffSize = buffer.viewer.getScreenBuffWidth();
    else
      screenBuffSize = buffer.viewer.getScreenBuffHeight();

    // A drag the length of the buffer side turns 180 degrees, with the side capped at 500: a
    // 250-pixel drag on an 800-wide buffer gives 250 / 500 * 180 = 90.
    return (float) delta / ((screenBuffSize) > 500 ? 500 : screenBuffSize) * 180.0f;
  }

}

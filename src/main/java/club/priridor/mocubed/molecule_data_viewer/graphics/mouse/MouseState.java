/*
 * Holds one mouse position and its timestamp; the constructor's -1000 coordinates and -1 time mark
 * it as not yet set.
 */
package club.priridor.mocubed.molecule_data_viewer.graphics.mouse;

public class MouseState {

  public int x, y;
  public long time;

  public MouseState() {
    x = -1000; // invalidate x and y
    y = -1000;
    time = -1;
  }

  public void set(long time, int x, int y) {
    this.time = time;
    this.x = x;
    this.y = y;
  }

  void setCurrent(MouseState mouse, int dragged) {
    this.time = mouse.time;
    this.x = mouse.x;
    this.y = mouse.y;
  }

}

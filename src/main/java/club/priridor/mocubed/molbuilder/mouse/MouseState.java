/*
 * Mutable record of a mouse position and its event time; set stores new values and setCurrent
 * copies them from another state.
 */
package club.priridor.mocubed.molbuilder.mouse;

public class MouseState
{
    public MouseState()
    {
        x = -1000;
        y = -1000;
        time = -1L;
    }

    public void set(long l, int i, int j)
    {
        time = l;
        x = i;
        y = j;
    }

    void setCurrent(MouseState mousestate, int i)
    {
        time = mousestate.time;
        x = mousestate.x;
        y = mousestate.y;
    }

    public int x;
    public int y;
    public long time;
}

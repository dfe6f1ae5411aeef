/*
 * Base for objects that hold an integer position, which stays -1 until setPosition is called.
 */
package BranoNia;

abstract class Positioned {
    protected int position = -1;
    public void setPosition(int i)
    {
        position = i;
    }
}

/*
 * Holds raw touch coordinates that persist between the events of one drag gesture.
 */
package floating;

public final class TouchState {
    /** 按下时的原始坐标 */
    public float downX, downY;
    /** 上一次移动事件的原始坐标 */
    public float lastX, lastY;
}

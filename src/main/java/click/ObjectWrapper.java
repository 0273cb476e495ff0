/*
 * Holds one object reference, fixed at construction, behind the ValueHolder type.
 */
package click;

public final class ObjectWrapper implements ValueHolder {
    /** 持有的实际对象 */
    public final Object value;

    /**
     * @param value 需要持有的对象实例
     */
    public ObjectWrapper(Object value) {
        this.value = value;
    }
}

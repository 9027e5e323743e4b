/*
 * ResourceDrawablesTest casts a wrapped drawable resource to this type and calls initialize before
 * get.
 */
package engine;

/** A resource that can be prepared ahead of its first use. */
public interface Initializable {
    void initialize();
}

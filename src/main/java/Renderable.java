/**
 * Marker type implemented by OscillatingSprite; it declares no methods.
 */
public interface Renderable {

}

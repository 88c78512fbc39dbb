package unnamed;

/**
 * Implemented by objects that accept a replacement ShapeAppearanceModel.
 */
public interface ShapeAppearanceAware {
    void setShapeAppearanceModel(ShapeAppearanceModel model);
}

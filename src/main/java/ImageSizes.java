/**
 * The tile tables under the names LevelScreen reads (heights, widths).
 */
public final class ImageSizes extends Layout {
}

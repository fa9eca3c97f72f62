/**
 * Mutable holder for three public integer offsets named for X, Y and Z.
 */
public final class OffsetTriple
{
	public int offsetX;
	public int offsetY;
	public int offsetZ;
}

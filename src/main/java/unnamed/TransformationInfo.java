/*
 * Immutable value holding a crop rectangle, a rotation in degrees and a target rotation, returned
 * by a(), b() and c(). equals compares these three against any vz0.g through its accessors, so an
 * instance of another subclass with the same values counts as equal.
 */
package unnamed;

import android.graphics.Rect;

public final class TransformationInfo extends vz0.g {

	public final Rect cropRect;
	public final int rotationDegrees;
	public final int targetRotation;

	public TransformationInfo(Rect cropRectangle, int rotation, int targetRotation) {
		this.cropRect = cropRectangle;
		rotationDegrees = rotation;
		this.targetRotation = targetRotation;
	}

	@Override
	public Rect a() {
		return cropRect;
	}

	@Override
	public int b() {
		return rotationDegrees;
	}

	@Override
	public int c() {
		return targetRotation;
	}

	@Override
	public String toString() {
		return "TransformationInfo{"
				+ "cropRect=" + cropRect
				+ ", rotationDegrees=" + rotationDegrees
				+ ", targetRotation=" + targetRotation + "}";
	}

	@Override
	public boolean equals(Object that) {
		if (that == this) {
			return true;
		}
		if (that instanceof vz0.g) {
			vz0.g other = (vz0.g) that;
			// A null cropRect makes equals and hashCode throw NullPointerException.
			return (this.cropRect.equals(other.a())
					&& this.rotationDegrees == other.b()
					&& this.targetRotation == other.c());
		}
		return false;
	}

	@Override
	public int hashCode() {
		// Starting from 1, each step multiplies by 1000003 and XORs in the next field, so swapping
		// the two rotation values changes the hash.
		int hashCode = 1;
		hashCode *= 1000003;
		hashCode ^= cropRect.hashCode();
		hashCode *= 1000003;
		hashCode ^= rotationDegrees;
		hashCode *= 1000003;
		hashCode ^= targetRotation;
		return hashCode;
	}
}

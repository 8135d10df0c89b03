package peasy;

/**
 * Stand-in for the peasy library's CameraState, which no registry serves: a saved view of a
 * PeasyCam (look-at point, distance and orientation) that setState puts back.
 */
public class CameraState {
	final double[] center;
	final double distance;
	final double[] rotation;

	CameraState(double[] center, double distance, double[] rotation) {
		this.center = center.clone();
		this.distance = distance;
		this.rotation = rotation.clone();
	}
}

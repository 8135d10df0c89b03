package peasy;

import processing.core.PApplet;
import processing.core.PConstants;
import processing.event.MouseEvent;

/**
 * Stand-in for the peasy library's PeasyCam, which no registry serves, with only the members TN7
 * calls: a camera looking at a point from a distance, set on the sketch before every draw().
 * While it is mouse controlled, a left drag orbits it around the point and a right drag or the
 * wheel zooms.
 */
public class PeasyCam {
	final PApplet parent;
	double[] center;
	double distance;
	double minimumDistance = 0, maximumDistance = Double.MAX_VALUE;
	// Row-major 3x3 matrix whose columns are the camera's x (right), y (down the screen) and
	// z (toward the eye) axes in world coordinates.
	double[] rotation = {1, 0, 0, 0, 1, 0, 0, 0, 1};
	boolean mouseControlled = true;
	int lastX, lastY;

	public PeasyCam(PApplet parent, double lookAtX, double lookAtY, double lookAtZ, double distance) {
		this.parent = parent;
		center = new double[] {lookAtX, lookAtY, lookAtZ};
		this.distance = distance;
		parent.registerMethod("pre", this);
		parent.registerMethod("mouseEvent", this);
	}

	public void pre() {
		double[] r = rotation;
		parent.camera((float) (center[0] + distance * r[2]), (float) (center[1] + distance * r[5]),
				(float) (center[2] + distance * r[8]), (float) center[0], (float) center[1],
				(float) center[2], (float) r[1], (float) r[4], (float) r[7]);
	}

	public void mouseEvent(MouseEvent e) {
		int dx = e.getX() - lastX, dy = e.getY() - lastY;
		lastX = e.getX();
		lastY = e.getY();
		if (!mouseControlled)
			return;
		if (e.getAction() == MouseEvent.WHEEL)
			setDistance(distance * (1 + 0.1 * e.getCount()));
		else if (e.getAction() == MouseEvent.DRAG && e.getButton() == PConstants.RIGHT)
			setDistance(distance * (1 + 0.01 * dy));
		else if (e.getAction() == MouseEvent.DRAG && e.getButton() == PConstants.LEFT) {
			// Turn about the camera's own y axis for a sideways drag and its x axis for an up or down one.
			double a = -0.01 * dx, b = 0.01 * dy;
			rotate(new double[] {Math.cos(a), 0, Math.sin(a), 0, 1, 0, -Math.sin(a), 0, Math.cos(a)});
			rotate(new double[] {1, 0, 0, 0, Math.cos(b), -Math.sin(b), 0, Math.sin(b), Math.cos(b)});
		}
	}

	/** rotation = rotation * m: m turns the camera in its own coordinates. */
	void rotate(double[] m) {
		double[] r = new double[9];
		for (int i = 0; i < 3; i++)
			for (int j = 0; j < 3; j++)
				for (int k = 0; k < 3; k++)
					r[3 * i + j] += rotation[3 * i + k] * m[3 * k + j];
		rotation = r;
	}

	/** Moves the look-at point, and the eye with it, along the camera's own x and y axes. */
	public void pan(double dx, double dy) {
		for (int i = 0; i < 3; i++)
			center[i] += dx * rotation[3 * i] + dy * rotation[3 * i + 1];
	}

	public void setDistance(double distance) {
		this.distance = Math.max(minimumDistance, Math.min(maximumDistance, distance));
	}

	public void setMinimumDistance(double minimumDistance) {
		this.minimumDistance = minimumDistance;
		setDistance(distance);
	}

	public void setMaximumDistance(double maximumDistance) {
		this.maximumDistance = maximumDistance;
		setDistance(distance);
	}

	public void setMouseControlled(boolean mouseControlled) {
		this.mouseControlled = mouseControlled;
	}

	public CameraState getState() {
		return new CameraState(center, distance, rotation);
	}

	/** Puts the view back at once; TN7 asks for no animation. */
	public void setState(CameraState state, long animationMillis) {
		center = state.center.clone();
		distance = state.distance;
		rotation = state.rotation.clone();
	}
}

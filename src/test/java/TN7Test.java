/*
 * Drives one shared TN7 sketch through Processing's event queue and checks what each user job
 * leaves behind. It then checks the geometry helpers and the wall correction on TN7 objects built
 * with their own solver. start launches the sketch once. resetSketch then turns the flow off,
 * shows objects, returns to the flat view and clears the scene before every test, so no test
 * inherits another's state. Every posted event is followed by a wait for frames, because the
 * sketch handles queued events while it draws.
 */
import static org.junit.Assert.*;

import java.awt.event.KeyEvent;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import msafluid.MSAFluidSolver2D;
import processing.core.PApplet;
import processing.core.PImage;
import processing.event.MouseEvent;
import processing.opengl.PGraphicsOpenGL;

/**
 * Each job driven through the running sketch with Processing's own events (it needs a display:
 * Xvfb in CI), then the rules the jobs rest on.
 */
public class TN7Test {
	static TN7 sketch;
	static File folder;

	@BeforeClass
	public static void start() throws Exception {
		// The temporary folder is the sketch path, so the DXF that X writes lands where
		// xExportsTheSurfaceAsDXF reads it.
		folder = Files.createTempDirectory("tn7").toFile();
		sketch = new TN7();
		PApplet.runSketch(new String[] {"--sketch-path=" + folder, "TN7"}, sketch);
		// Waiting for frames lets setup finish before the first test touches fields such as
		// fluidSolver.
		frames(3);
	}

	@Before
	public void resetSketch() {
		// Space, 3 and 1 toggle or switch modes, so each is sent only when its flag shows the
		// unwanted state; R is always sent to clear walls, thrust and fluid.
		if (sketch.tunnelFlow) key(KeyEvent.VK_SPACE);
		if (!sketch.drawObj) key(KeyEvent.VK_3);
		if (sketch.visMode) key(KeyEvent.VK_1);
		key(KeyEvent.VK_R);
	}

	/**
	 * Polls every 5 ms until n more frames have been drawn, and fails after 30 s if drawing has
	 * stopped.
	 */
	static void frames(int n) {
		int end = sketch.frameCount + n;
		long deadline = System.currentTimeMillis() + 30000;
		while (sketch.frameCount < end) {
			assertTrue("frames stopped", System.currentTimeMillis() < deadline);
			sketch.delay(5);
		}
	}

	static void mouse(int action, int x, int y, int button) {
		// Two frames give the sketch time to take the queued event and act on it.
		sketch.postEvent(new MouseEvent(null, System.currentTimeMillis(), action, 0, x, y, button, 1));
		frames(2);
	}

	static void key(int keyCode) {
		// The key char is the key code cast, so VK_R arrives as 'R' and VK_1 as '1'.
		sketch.postEvent(new processing.event.KeyEvent(null, System.currentTimeMillis(),
				processing.event.KeyEvent.PRESS, 0, (char) keyCode, keyCode));
		frames(2);
	}

	static void drag(int x0, int y0, int x1, int y1, int button) {
		// The move comes first because the camera measures each drag from the last event's
		// position, so a stale position would add a jump.
		mouse(MouseEvent.MOVE, x0, y0, 0);
		mouse(MouseEvent.PRESS, x0, y0, button);
		mouse(MouseEvent.DRAG, x1, y1, button);
		mouse(MouseEvent.RELEASE, x1, y1, button);
	}

	static void click(int x, int y) {
		drag(x, y, x, y, PApplet.LEFT);
	}

	static float u(int i, int j) {
		return sketch.fluidSolver.u[sketch.fluidSolver.getIndexForCellPosition(i, j)];
	}

	/** Mean speed across the wall at its cells, as a part of the tunnel flow's speed. */
	static float acrossWall() {
		float across = 0;
		List<TN7.linePoint2> points = sketch.linePoints;
		for (TN7.linePoint2 p : points) {
			TN7.Point2 n = p.Pn.n();
			// Points whose normal is NaN are skipped but still counted in the divisor below.
			if (!Float.isNaN(n.x))
				across += Math.abs(sketch.fluidSolver.u[p.index] * n.x + sketch.fluidSolver.v[p.index] * n.y);
		}
		return across / points.size() / Math.abs(u(140, 40));
	}

	@Test
	public void startMakesTheGridIconsAndCamera() {
		MSAFluidSolver2D s = sketch.fluidSolver;
		// On the 180 x 79 grid, columns 178 and 179 differ, but (180, 79) is off the grid and
		// clamps onto column 179, row 78.
		assertNotEquals(s.getIndexForCellPosition(178, 78), s.getIndexForCellPosition(179, 78));
		assertEquals(s.getIndexForCellPosition(179, 78), s.getIndexForCellPosition(180, 79));
		// Both arrays include the one-cell border, (180 + 2) * (79 + 2) entries.
		assertEquals(s.u.length, sketch.Velocities.length);
		for (PImage icon : new PImage[] {TN7.imgVis, TN7.imgFlow, TN7.img2d})
			assertTrue(icon.width > 0);
		assertNotNull(sketch.cam);
	}

	@Test
	public void twoClicksDrawAWallThatStopsFlowAcrossIt() {
		click(100, 100);
		click(100, 300);
		assertEquals(1, sketch.lineSegments.size());
		assertFalse(sketch.linePoints.isEmpty());
		key(KeyEvent.VK_SPACE);
		frames(48);
		// After 48 frames, the mean speed across the wall must stay under 20% of the tunnel speed
		// at (140, 40).
		assertTrue(acrossWall() < 0.2f);
	}

	@Test
	public void dragThenClickDrawsAThrustThatPushesEveryFrame() {
		drag(300, 150, 300, 300, PApplet.LEFT);
		click(250, 225);
		assertEquals(1, sketch.thrustSegments.size());
		TN7.thrustSegment t = (TN7.thrustSegment) sketch.thrustSegments.get(0);
		assertEquals(0.1f * (t.p3.x - t.p1.x), t.Pth.x, 1e-5f);
		assertEquals(0, t.Pth.y, 1e-5f);
		frames(48);
		// Passes only if u at (52, 40) lies below 48 frames of 0.05 * Pth.x.
		assertTrue(u(52, 40) < 48 * t.Pth.x * 0.05f);
	}

	@Test
	public void spaceStartsAndStopsTheTunnelFlow() {
		key(KeyEvent.VK_SPACE);
		frames(48);
		// The tunnel flow runs toward negative x.
		assertTrue(u(140, 40) < -3);
		key(KeyEvent.VK_SPACE);
		float pushed = u(178, 40);
		frames(24);
		// With a negative pushed value, the speed must fall under half within 24 frames: for
		// example, -4 must rise above -2.
		assertTrue(u(178, 40) > pushed * 0.5f);
	}

	@Test
	public void threeHidesTheObjectsAndWallsStillAct() {
		click(100, 100);
		click(100, 300);
		key(KeyEvent.VK_3);
		assertFalse(sketch.drawObj);
		key(KeyEvent.VK_SPACE);
		frames(48);
		assertTrue(acrossWall() < 0.2f);
	}

	@Test
	public void resetEmptiesWallsThrustAndFluid() {
		click(100, 100);
		click(100, 300);
		drag(300, 150, 300, 300, PApplet.LEFT);
		click(250, 225);
		frames(5);
		key(KeyEvent.VK_R);
		assertTrue(sketch.lineSegments.isEmpty() && sketch.linePoints.isEmpty());
		assertTrue(sketch.thrustSegments.isEmpty() && sketch.thrustPoints.isEmpty());
		for (int i = 0; i < sketch.fluidSolver.u.length; i++)
			assertEquals(0, Math.abs(sketch.fluidSolver.u[i]) + Math.abs(sketch.fluidSolver.v[i]), 0);
	}

	@Test
	public void twoOrbitsTheSurfaceAndOneReturnsToTheFlatView() {
		PGraphicsOpenGL g = (PGraphicsOpenGL) sketch.g;
		float[] flat = g.camera.get(null);
		key(KeyEvent.VK_2);
		assertTrue(sketch.visMode);
		drag(500, 200, 540, 120, PApplet.LEFT);
		float[] tilted = g.camera.get(null);
		// Element 10 of the camera matrix changes when the orbit tilts the view.
		assertNotEquals(flat[10], tilted[10], 0.1f);
		key(KeyEvent.VK_1);
		assertFalse(sketch.visMode);
		// 1 restores the flat view exactly, and 2 then restores the tilted one, so each mode keeps
		// its own camera state.
		assertArrayEquals(flat, g.camera.get(null), 1e-3f);
		key(KeyEvent.VK_2);
		assertArrayEquals(tilted, g.camera.get(null), 1e-3f);
	}

	@Test
	public void xExportsTheSurfaceAsDXF() throws Exception {
		drag(300, 150, 300, 300, PApplet.LEFT);
		click(250, 225);
		frames(24);
		key(KeyEvent.VK_X);
		List<String> dxf = Files.readAllLines(new File(folder, "TN7_out.dxf").toPath());
		// Each triangle drawn while recording becomes exactly one 3DFACE entity.
		assertEquals(2 * 2 * 78 * 153, dxf.stream().filter("3DFACE"::equals).count());
		assertEquals("EOF", dxf.get(dxf.size() - 1));
		float zMin = Float.MAX_VALUE, zMax = -Float.MAX_VALUE;
		for (int i = 0; i < dxf.size() - 1; i++)
			if (dxf.get(i).matches("3[0-3]")) {
				zMin = Math.min(zMin, Float.parseFloat(dxf.get(i + 1)));
				zMax = Math.max(zMax, Float.parseFloat(dxf.get(i + 1)));
			}
		assertTrue(zMax - zMin > 1);
	}

	@Test
	public void pointToSegmentAndLine() {
		TN7.Point2 a = new TN7.Point2(0, 0), b = new TN7.Point2(10, 0), p = new TN7.Point2(13, 4);
		TN7.Point2 inside = TN7.pTS(a, b, new TN7.Point2(4, 3));
		assertEquals(4, inside.x, 0);
		assertEquals(0, inside.y, 0);
		assertSame(a, TN7.pTS(a, b, new TN7.Point2(-2, 1)));
		assertSame(b, TN7.pTS(a, b, p));
		// The nearest point is b, at (3, 4) from p, so the distance is 5; to the infinite line it
		// is the height, 4.
		assertEquals(5, TN7.dTS(a, b, p), 1e-5f);
		assertEquals(4, TN7.dTL(a, b, p), 1e-5f);
		// Zero length: the segment gives its point, the line the origin.
		assertSame(b, TN7.pTS(b, b, p));
		assertEquals(5, TN7.dTS(b, b, p), 1e-5f);
		assertEquals(p.distance(a), TN7.dTL(b, b, p), 1e-5f);
	}

	@Test
	public void multScalesInPlaceAndReturnsTheResult() {
		TN7.Point2 p = new TN7.Point2(2, -3);
		// mult changes p itself and returns it.
		TN7.Point2 r = p.mult(-2);
		assertEquals(-4, p.x, 0);
		assertEquals(6, p.y, 0);
		assertEquals(-4, r.x, 0);
		assertEquals(6, r.y, 0);
	}

	@Test
	public void wallCorrectionRemovesOnlyTheComponentAlongPn() {
		TN7 t = new TN7();
		t.fluidSolver = new MSAFluidSolver2D(180, 79);
		int i = t.fluidSolver.getIndexForCellPosition(10, 10);
		t.fluidSolver.u[i] = 3;
		t.fluidSolver.v[i] = 4;
		// The unit normal is (0.707, 0.707) and the velocity's normal part is 7 / √2, so (3.5,
		// 3.5) is removed and (-0.5, 0.5) remains.
		t.new linePoint2(i, new TN7.Point2(1, 1)).update();
		assertEquals(-0.5f, t.fluidSolver.u[i], 1e-5f);
		assertEquals(0.5f, t.fluidSolver.v[i], 1e-5f);
		// A cell on the segment itself has a zero Pn and keeps its velocity.
		t.new linePoint2(i, new TN7.Point2(0, 0)).update();
		assertEquals(0.5f, t.fluidSolver.v[i], 1e-5f);
	}

	@Test
	public void wallOffTheWindowEdgeLandsOnTheGrid() {
		TN7 t = new TN7();
		t.fluidSolver = new MSAFluidSolver2D(180, 79);
		// The wall lies entirely left of the grid, so its cells clamp onto column 0.
		t.lineSegments.add(t.new lineSegment(new TN7.Point2(-3, -2), new TN7.Point2(-3, 85)));
		t.updatelinePoints();
		assertFalse(t.linePoints.isEmpty());
		List<Integer> firstColumn = new ArrayList<>();
		for (int j = 0; j < 79; j++)
			firstColumn.add(t.fluidSolver.getIndexForCellPosition(0, j));
		for (Object p : t.linePoints)
			assertTrue(firstColumn.contains(((TN7.linePoint2) p).index));
	}
}

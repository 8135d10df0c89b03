/*
 * Runs an interactive 2D fluid simulation in a Processing window, where the user draws wall and
 * thrust segments that act on the flow. Each frame, draw converts the mouse to fluid cells and
 * updateSolver applies wall corrections and thrust to the solver's velocity arrays, steps the
 * solver and may add tunnel inflow. Then either rDraw paints a jittered velocity field or
 * draw3DField renders speed as a mirrored height surface. Mouse handlers drive a drawMode state
 * machine that adds segments, and each addition rebuilds the per-cell point lists that
 * updateSolver walks. Keys toggle flow, object display and the 2D/3D camera states, and also reset
 * the scene and export a DXF.
 */
import java.awt.event.KeyEvent;
import java.util.Vector;

import msafluid.MSAFluidSolver2D;

import peasy.CameraState;
import peasy.PeasyCam;

import processing.core.PApplet;
import processing.core.PImage;

public class TN7 extends PApplet{
	
	/**
	 * Number of fluid cells across the window width; cells are square, so the grid height is
	 * derived from it and the window aspect ratio.
	 */
	static final float FLUID_WIDTH = 180.0f;
	static int noCells;
	static float invWidth, invHeight;

	MSAFluidSolver2D fluidSolver;

	/**
	 * lineSegments and thrustSegments hold what the user drew, in fluid units; linePoints and
	 * thrustPoints are the per-cell lists derived from them and must be rebuilt whenever a segment
	 * list changes.
	 */
	Vector lineSegments = new Vector();
	Vector linePoints = new Vector();
	Vector thrustSegments = new Vector();
	Vector thrustPoints= new Vector();
	float [] Velocities; //for drawing

	/**
	 * tx, ty hold the screen position of the last press while drawMode is 0; tX, tY are the same
	 * press in fluid units, and mX, mY are the current mouse in fluid units.
	 */
	int tx = 0, ty = 0;
	float mX = 0, mY = 0, tX = 0, tY = 0;
	/**
	 * drawMode 0 is idle, 1 waits for the second click of a wall line, and 2 waits for the click
	 * that places a thrust segment's push point.
	 */
	int drawMode = 0;
	boolean drawObj = true;
	boolean tunnelFlow = false; //start without tunnel flow
	boolean visMode = false;

	static PImage imgVis;
	static PImage imgFlow;
	static PImage img2d;

	/**
	 * Shared between mouseReleased, which sets them, and rDraw, which previews p1 to p2 while
	 * drawMode is 2.
	 */
	Point2 p1, p2;//points for drawing lines. in fluid-coordinates

	PeasyCam cam;
	CameraState state2D, state3D;

	public void settings() {
		//OpenGL with AA:
		size(1024, 450, OPENGL);
		smooth(4);
	}

	public void setup() {
		frameRate(24);
		surface.setTitle("TN6");
		background(0);
		invWidth = 1.0f / width;
		invHeight = 1.0f / height;
		// With a 1024x450 window the grid is 180 by (int)(180*450/1024) = 79 cells.
		fluidSolver = new MSAFluidSolver2D((int)(FLUID_WIDTH), (int)(FLUID_WIDTH * height / width));

		fluidSolver.setSolverIterations(10);
		fluidSolver.setDeltaT(0.00006f).setVisc(0.35f);

		imgVis = loadImage("vis.jpg"); // Load the image into the program  
		imgFlow = loadImage("flow.jpg"); // Load the image into the program 
		img2d = loadImage("2d.jpg"); // Load the image into the program 

		// Holds one speed per solver cell; it is refilled from u and v right before each 3D render
		// or export.
		Velocities = new float[fluidSolver.u.length];

		setupCam();
		noCursor();
	}
	
	public void draw() {
		// Both axes divide by width because cells are square; for example mouseX 512 gives mX =
		// 180*512/1024 = 90.
		mX = FLUID_WIDTH * mouseX / width; //screen to fluid coordinates
		mY = FLUID_WIDTH * mouseY / width;

		updateSolver();

		if (!visMode)
			rDraw();
		else
			draw3DField();
	}

	/**
	 * Projects the point onto the segment using the parameter u, clamped to the endpoints. For
	 * segment (0,0)-(10,0) and point (4,3), u = 40/100 = 0.4, giving (4,0); for point (-2,1) u is
	 * -0.2, so the first endpoint object itself is returned rather than a copy.
	 */
	public static Point2 pTS(Point2 linepoint1, Point2 linepoint2, Point2 point) {//point to segment
		//returns the closest point on the segment
		float x = linepoint2.x - linepoint1.x;
		float y = linepoint2.y - linepoint1.y;
		if ((x == 0) && (y == 0)) return linepoint1; //for zero length line
		float u = ((point.x - linepoint1.x) * x + (point.y - linepoint1.y) * y) / (x * x + y * y);
		if (u < 0) return linepoint1;
		if (u > 1) return linepoint2;
		return new Point2(linepoint1.x + u * x, linepoint1.y + u * y);
	}    

	/**
	 * Same projection without clamping, so the result can lie anywhere on the infinite line; a
	 * zero-length line yields the origin, not an endpoint.
	 */
	public static Point2 pTL(Point2 linepoint1, Point2 linepoint2, Point2 point) {//point to line

		float x = linepoint2.x - linepoint1.x;
		float y = linepoint2.y - linepoint1.y;
		if ((x == 0) && (y == 0)) return new Point2(0, 0); //for zero length line
		float u = ((point.x - linepoint1.x) * x + (point.y - linepoint1.y) * y) / (x * x + y * y);
		return new Point2(linepoint1.x + u * x, linepoint1.y + u * y);
	}

	public static float dTS(Point2 linepoint1, Point2 linepoint2, Point2 point) {//point to segment
		return ((pTS(linepoint1, linepoint2, point)).distance(point));
	}

	public static float dTL(Point2 linepoint1, Point2 linepoint2, Point2 point) {//point to line
		return ((pTL(linepoint1, linepoint2, point)).distance(point));
	}  

	public void export(String filename) {
		// Draws what this frame holds so far, so that the recorder gets only the surface below.
		flush();
		// Recording starts after the flush, so only the mirrored surface drawn below goes into the
		// DXF file.
		beginRaw(DXF, filename);

		float quadScale = width / FLUID_WIDTH;

		for  (int ii = 0;ii < Velocities.length;ii++)
		{
			Velocities[ii] = dist(0, 0, fluidSolver.u[ii], fluidSolver.v[ii]);
		}


		// X walks grid rows and Y walks columns, as the vertex calls show. Y starts at 5 and stops
		// before 180 - (int)(125/5.69) - 1 = 158 at 1024 px wide, leaving out the strip under the
		// right-hand panel; the -1 keeps the Y+1 and X+1 neighbours inside the grid.
		for (int X = 0; X < (int)(FLUID_WIDTH * height / width) -1; X++) {
			for (int Y = 5; Y < FLUID_WIDTH - (int)(125 / quadScale)-1; Y++) {


				int ix0 = fluidSolver.getIndexForCellPosition(Y, X);
				int ix1 = fluidSolver.getIndexForCellPosition(Y + 1, X);
				int ix2 = fluidSolver.getIndexForCellPosition(Y, X + 1);  
				int ix3 = fluidSolver.getIndexForCellPosition(Y + 1, X + 1);


				// Speed becomes height at five times its value; the second fan repeats the quad at
				// negated height, so the surface is mirrored about z = 0.
				float h0 = Velocities[ix0]*5;
				float h1 = Velocities[ix1]*5;
				float h2 = Velocities[ix2]*5;
				float h3 = Velocities[ix3]*5;

				beginShape(TRIANGLE_FAN);
				vertex(quadScale*Y, quadScale*X,h0);
				vertex(quadScale*(Y+1), quadScale*X,h1);
				vertex(quadScale*(Y+1), quadScale*(X+1),h3);
				vertex(quadScale*Y, quadScale*(X+1),h2);
				endShape();

				beginShape(TRIANGLE_FAN);
				vertex(quadScale*Y, quadScale*X,-h0);
				vertex(quadScale*(Y+1), quadScale*X,-h1);
				vertex(quadScale*(Y+1), quadScale*(X+1),-h3);
				vertex(quadScale*Y, quadScale*(X+1),-h2);
				endShape();


			}
		}

		endRaw();

	}
	
	public void mousePressed() {
		// Only an idle 2D press records a start point, so in modes 1 and 2 tX, tY keep the first
		// click.
		if ((!visMode)&&(drawMode == 0))
		{
			tx = mouseX;
			ty = mouseY;
			tX = FLUID_WIDTH * tx / width; //screen to fluid coordinates
			tY = FLUID_WIDTH * ty / width;
		}
	}

	public void mouseReleased() {
		if (!visMode) {
			// A release within 3 px of the press in idle mode is a click and arms wall drawing;
			// the next release, in mode 1, adds a wall from that first click to the current mouse.
			if ((abs(tx - mouseX) < 3)&&(abs(ty - mouseY) < 3)&&(drawMode == 0)) //first click - painted dot short 
			{
				drawMode = 1;
			}
			else if (drawMode == 1) //first click, dragged a little
			{
				p1 = new Point2(tX, tY);
				p2 = new Point2(mX, mY);

				lineSegments.add(new lineSegment(p1, p2));
				updatelinePoints();          
				drawMode = 0;
			}
			else if (drawMode == 2) //second-clicked thrust
			{
				Point2 Pth = new Point2(mX, mY);

				thrustSegments.add(new thrustSegment(p1, p2, Pth));
				updateThrustPoints();

				drawMode = 0;
			}
			else { //first-click starts thrust drawing
				p1 = new Point2(tX, tY);
				p2 = new Point2(mX, mY);
				drawMode = 2;
			}
		}
	}

	public void keyPressed() {
		if (keyCode == KeyEvent.VK_SPACE)
			tunnelFlow = !tunnelFlow;
		else if (keyCode == KeyEvent.VK_3)
			drawObj = !drawObj;
		else if (keyCode == KeyEvent.VK_R) {

			// Clears the flow and replaces all four lists, so no stale per-cell points remain
			// acting on the new field.
			fluidSolver.reset();
			lineSegments = new Vector();
			linePoints = new Vector();            
			thrustSegments = new Vector();   
			thrustPoints= new Vector(); 
		}
		else if ((keyCode == KeyEvent.VK_1)&&(visMode)) {
			visMode = false;
			// Each switch saves the current camera state before restoring the other one. Mouse
			// control is off in 2D so that clicks draw segments instead of moving the camera.
			state3D = cam.getState();
			cam.setState(state2D, 0); 
			cam.setMouseControlled(false);
			noCursor();
		}
		else if ((keyCode == KeyEvent.VK_2)&&(!visMode)) {
			visMode = true;
			state2D = cam.getState();
			cam.setState(state3D, 0); 
			cam.setMouseControlled(true);
			cursor();
		}
		else if (keyCode == KeyEvent.VK_X) {
			export("TN7_out.dxf");
		}
	}
	

	//++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++
	public final class linePoint2 {
		int index;//index of fluid cell
		Point2 Pn;
		linePoint2(int index_, Point2 Pn_) {
			index = index_;
			Pn = Pn_;
		}
		/**
		 * Removes the velocity component along the cell's normal Pn and keeps the tangential part,
		 * so flow slides along the wall. For Pn (0,1) and velocity (3,2) the projection is (0,2),
		 * negated to (0,-2), leaving (3,0); a zero Pn projects to the origin and changes nothing.
		 */
		public void update() {
			Point2 vel = new Point2(fluidSolver.u[index], fluidSolver.v[index]);
			Point2 cor = pTL(new Point2(0, 0), Pn, vel);
			// mult scales cor in place, which is what the two lines below read; its returned copy
			// is ignored.
			cor.mult( -1);
			fluidSolver.u[index] += cor.x;
			fluidSolver.v[index] += cor.y;
		}
	}

	public static final class Point2 {
		//holds coordinates for segment endpoints and point offsets
		float x, y;
		Point2(float x_, float y_) {
			x = x_;
			y = y_;
		}
		public float distance(Point2 p) {
			float dx = p.x - x;
			float dy = p.y - y;
			return sqrt(dx * dx + dy * dy);
		}
		public Point2 plus(Point2 p) {
			return (new Point2(x + p.x, y + p.y));
		}

		public Point2 minus(Point2 p) {
			return (new Point2(x - p.x, y - p.y));
		} 
		public Point2 mult(float s) {
			// Scales this point in place and also returns a new copy, so callers that ignore the
			// result still see the change.
			return (new Point2(x *= s, y *= s));
		}        
		public Point2 cp() {
			return (new Point2(x, y));
		}
		public Point2 lperp() {
			return (new Point2(-y, x));
		}
		public Point2 rperp() {
			return (new Point2(y, -x));
		}
		public Point2 n() {
			float d = sqrt(x * x + y * y);
			return (new Point2(x / d, y / d));
		}    
		public void inherit(Point2 p) {
			x = p.x;
			y = p.y;
		}
		public float dot(Point2 p) {
			return (x * p.x + y * p.y);
		}   
	}

	class lineSegment {
		Point2 p1, p2;
		/**
		 * Capture radius in fluid cells used by updatelinePoints; draw uses it as a pixel width
		 * without scaling.
		 */
		float  W = 1.81f;
		lineSegment(Point2 p1_, Point2 p2_) {
			p1 = p1_;
			p2 = p2_;
		}    
		public void draw() {
			float quadScale = width / FLUID_WIDTH;
			stroke(255);
			strokeWeight(W * 2.0f);
			line(p1.x * quadScale, p1.y * quadScale, p2.x * quadScale, p2.y * quadScale);
			noStroke();
			fill(255);
			ellipse(p1.x * quadScale, p1.y * quadScale, W * 2, W * 2);
			ellipse(p2.x * quadScale, p2.y * quadScale, W * 2, W * 2);

		}

	}

	class thrustSegment {
		Point2 p1, p2, p3;
		Point2 Pth; //point thrust
		final float W = 1.81f; //thickness
		final float r = width / FLUID_WIDTH;           //resize-ratio
		final float w = 3.62f;
		final float staticMult = 0.1f;
		thrustSegment(Point2 p1_, Point2 p2_, Point2 p3_) {
			p1 = p1_;
			p2 = p2_;
			p3 = p3_;
			// Push vector is one tenth of p3's perpendicular offset from the line. For p1 (0,0),
			// p2 (10,0) and p3 (5,20) the foot is (5,0), the offset (0,20) and Pth (0,2), added to
			// each covered cell every frame.
			Pth = ((p3.minus(pTL(p1, p2, p3))).mult(staticMult));
		}
		public void draw() {
			stroke(130);
			strokeWeight(10);
			line(p1.x * r, p1.y * r, p2.x * r, p2.y * r);
		}
	}

	public final class thrustPoint2 {
		int index;//index of fluid cell
		Point2 Pth;
		thrustPoint2(int index_, Point2 Pth_) {
			index = index_;
			Pth = Pth_;
		}
		public void update() {
			fluidSolver.u[index] += Pth.x;
			fluidSolver.v[index] += Pth.y;
		}
	}
	//++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++

	public void updatelinePoints() {
		// Rebuilds the whole list from every segment, so the work grows with the total segment
		// count on each addition.
		linePoints.clear();
		if (lineSegments.size() > 0) {
			lineSegment lS;
			float minX, maxX, minY, maxY;

			// determine bounding box of line segments

			lS = (lineSegment)lineSegments.get(0); minX = min(lS.p1.x - lS.W, lS.p2.x - lS.W); minY = min(lS.p1.y - lS.W, lS.p2.y - lS.W);
			maxX = max(lS.p1.x + lS.W, lS.p2.x + lS.W); maxY = max(lS.p1.y + lS.W, lS.p2.y + lS.W);
			int nLineSegments = lineSegments.size();
			  
			for (int i=1; i<nLineSegments; i++) {
				lS = (lineSegment)lineSegments.get(i);
				minX = min( minX, min(lS.p1.x - lS.W, lS.p2.x - lS.W)); 
				minY = min( minY, min(lS.p1.y - lS.W, lS.p2.y - lS.W)); 
				maxX = max( maxX, max(lS.p1.x + lS.W, lS.p2.x + lS.W)); 
				maxY = max( maxY, max(lS.p1.y + lS.W, lS.p2.y + lS.W)); 
			}

			
			// Samples the padded bounding box in one-unit steps from the unrounded minimum and
			// truncates each sample to a cell. A sample within W of several segments keeps only
			// the nearest one, with Pn pointing from that segment toward the sample.
			for (float x=minX; x<maxX; x+=1.0f) {
				for (float y=minY; y<maxY; y+=1.0f) {
					float minD = -1;//default because dist cannot be negative
					linePoint2 lP = null;
					for (int i=0; i<nLineSegments; i++) {
						lS = (lineSegment)lineSegments.get(i);
						float D = abs(dTS(lS.p1, lS.p2, new Point2(x, y)));
						if ((D < lS.W) && ((D < minD) || (minD == -1))) {
							int index = fluidSolver.getIndexForCellPosition((int)x, (int)y);
							Point2 Pn = (new Point2(x, y)).minus(pTS(lS.p1, lS.p2, (new Point2(x, y))));
							lP = new linePoint2(index, Pn);
							minD = D;
						}
					}    
					if (lP != null)
						linePoints.add(lP);
				}
			}
		}
	}
	//++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++
	public void updateThrustPoints() {
		thrustPoints.clear();
		if (thrustSegments.size() > 0) {
			thrustSegment tS;
			float minX, maxX, minY, maxY;

			// determine bounding box of thrust segments

			tS = (thrustSegment)thrustSegments.get(0); minX = min(tS.p1.x - tS.W, tS.p2.x - tS.W); minY = min(tS.p1.y - tS.W, tS.p2.y - tS.W);
			maxX = max(tS.p1.x + tS.W, tS.p2.x + tS.W); maxY = max(tS.p1.y + tS.W, tS.p2.y + tS.W);
			int nThrustSegments = thrustSegments.size();
			
			for (int i=1; i<nThrustSegments; i++) {
				tS = (thrustSegment)thrustSegments.get(i);
				minX = min( minX, min(tS.p1.x - tS.W, tS.p2.x - tS.W)); 
				minY = min( minY, min(tS.p1.y - tS.W, tS.p2.y - tS.W)); 
				maxX = max( maxX, max(tS.p1.x + tS.W, tS.p2.x + tS.W)); 
				maxY = max( maxY, max(tS.p1.y + tS.W, tS.p2.y + tS.W)); 
			}

			// walk the grid inside the bounding box

			for (float x=minX; x<maxX; x+=1.0f) {
				for (float y=minY; y<maxY; y+=1.0f) {
					//find closest segment to current vertex
					float minD = -1;//default because dist cannot be negative
					thrustPoint2 tP = null;
					for (int i=0; i<nThrustSegments; i++) {
						tS = (thrustSegment)thrustSegments.get(i);
						float D = abs(dTS(tS.p1, tS.p2, new Point2(x, y)));
						if ((D < tS.W) && ((D < minD) || (minD == -1))) {
							int index = fluidSolver.getIndexForCellPosition((int)x, (int)y);
							tP = new thrustPoint2(index, tS.Pth);
							minD = D;
						}
					}    
					if (tP != null)
						thrustPoints.add(tP);
				}
			}
		}
	}

	public void updateSolver() {
		// Wall corrections and thrust are written before the solver step so the step carries them;
		// tunnel flow comes after it, is visible in this frame's drawing and gets processed by the
		// next step.
		int nLinePoints = linePoints.size();
		for (int i=0; i<nLinePoints; i++) {
			linePoint2 lP = (linePoint2)linePoints.get(i);
			lP.update();
		}

		int nThrustPoints = thrustPoints.size();
		for (int i=0; i<nThrustPoints; i++) {
			thrustPoint2 tP = (thrustPoint2)thrustPoints.get(i);
			tP.update();
		}

		fluidSolver.update();

		if (tunnelFlow)
			addTunnelFlow();
	}

	public void addTunnelFlow() {
		// Each pass subtracts from u in every row: 59 in column 178 and 28 in column 0, which
		// pushes flow toward lower x. The float bound 79.1 lets i run from 0 to 79.
		for (int i=0; i<FLUID_WIDTH * height / width; i++) {
			int index = fluidSolver.getIndexForCellPosition((int)FLUID_WIDTH -2, i);
			fluidSolver.u[index] -=59;
		};
		for (int i=0; i<FLUID_WIDTH * height / width; i++) {
			int index = fluidSolver.getIndexForCellPosition(0, i);
			fluidSolver.u[index] -=28;
		};
		for (int i=0; i<30; i++) {
			int index = fluidSolver.getIndexForCellPosition((int)FLUID_WIDTH - 2, i);
		};
	}

	public void drawVelocityField() {

		// Draws one segment per cell, from its centre along its velocity at about 4.55 px per unit
		// when the window is 1024 px wide. Each endpoint is jittered by up to half of 2.9 +
		// 0.03*speed²; at speed 10 that is 5.9, so offsets fall in [-2.95, 2.95).
		float quadScale = width / FLUID_WIDTH;
		float velScale = 0.8f * quadScale;
		noFill();
		strokeWeight(1.0f);

		for (int X = 0; X < (int)(FLUID_WIDTH * height / width); X++) {
			for (int Y = 0; Y < FLUID_WIDTH - (int)(125 / quadScale); Y++) {

				int ix = fluidSolver.getIndexForCellPosition(Y, X);
				float speedSquared = fluidSolver.u[ix] * fluidSolver.u[ix] + fluidSolver.v[ix] * fluidSolver.v[ix];
				float jitter = 2.9f + 0.03f * speedSquared;
				// A low alpha of 22 makes overlapping jittered strokes build up brightness where
				// vectors agree.
				stroke(255, 22);
				line(Y * quadScale + random(jitter) - jitter * 0.5f, X * quadScale + random(jitter) - jitter * 0.5f, Y * quadScale + fluidSolver.u[ix] * velScale + random(jitter) - jitter * 0.5f, X * quadScale + fluidSolver.v[ix] * velScale + random(jitter) - jitter * 0.5f);
			}
		}
	}

	public void rDraw() {
		background(0);

		drawVelocityField();    
		if (drawObj) {
			int nLineSegments = lineSegments.size();
			for (int i=0; i<nLineSegments; i++) {
				lineSegment lS = (lineSegment)lineSegments.get(i);
				lS.draw();
			}
			int nThrustSegments = thrustSegments.size();
			for (int i=0; i<nThrustSegments; i++) {
				thrustSegment tS = (thrustSegment)thrustSegments.get(i);
				tS.draw();
			}
		}
		noFill();
		stroke(220);
		strokeWeight(1);
		line(mouseX, 0, mouseX, width - 50);
		line(0, mouseY, width, mouseY);
		// Previews differ by mode: a bright line from the first click, the pending thrust line
		// from p1 and p2, or a dim drag line while the mouse is still down.
		if (drawMode == 1) { //stage 1 - after first-click
			noFill();
			stroke(225);
			strokeWeight(3);
			line(tx, ty, mouseX, mouseY);
		}
		else if (drawMode == 2) { //stage2 - after second-click and before release            
			stroke(100);
			strokeWeight(10);
			float r = width / FLUID_WIDTH;           //resize-ratio
			line(p1.x * r, p1.y * r, p2.x * r, p2.y * r);
		}
		else if ((drawMode == 0)&&(mousePressed)) {//first click before dragging applied
			noFill();
			stroke(100);
			strokeWeight(3);
			line(tx, ty, mouseX, mouseY);
		}         

		noStroke();
		fill(0);
		// Opaque panel covering the right 120 px, over which the status icons are drawn.
		rect(width - 120, 0, 120, height);

		if (tunnelFlow) 
			image(imgFlow, width - 120, height - 30);
		if (drawObj) 
			image(imgVis, width - 100, height - 30);
		if (!visMode) 
			image(img2d, width - 80, height - 30);
	}

	public void setupCam()
	{
		cam = new PeasyCam(this, 0, 0, 0, 800);
		cam.setMouseControlled(false);
		cam.setMinimumDistance(50);
		cam.setMaximumDistance(1500);
		// Centres the camera on the window and sets its distance; both saved states start as this
		// same view, so the first switch to 3D begins from it.
		cam.pan( width/2, height/2);
		cam.setDistance(390);
		state2D = cam.getState();
		state3D = cam.getState();
	}

	public void draw3DField()
	{
		float quadScale = width/FLUID_WIDTH;           

		lights();
		background(0);
		noStroke();
		fill(200);

		// Uses the same grid bounds and mirrored quads as export, but renders them lit on screen
		// instead of to a file.
		for (int i=0;i<Velocities.length;i++)
		{
			Velocities[i] = dist(0, 0, fluidSolver.u[i], fluidSolver.v[i]);
		}

		for (int X = 0; X < (int)(FLUID_WIDTH * height / width) -1; X++) {
			for (int Y = 5; Y < FLUID_WIDTH - (int)(125 / quadScale)-1; Y++) {


				int ix0 = fluidSolver.getIndexForCellPosition(Y, X);
				int ix1 = fluidSolver.getIndexForCellPosition(Y + 1, X);
				int ix2 = fluidSolver.getIndexForCellPosition(Y, X + 1);  
				int ix3 = fluidSolver.getIndexForCellPosition(Y + 1, X + 1);


				float h0 = Velocities[ix0]*5;
				float h1 = Velocities[ix1]*5;
				float h2 = Velocities[ix2]*5;
				float h3 = Velocities[ix3]*5;

				beginShape(TRIANGLE_FAN);
				vertex(quadScale*Y, quadScale*X,h0);
				vertex(quadScale*(Y+1), quadScale*X,h1);
				vertex(quadScale*(Y+1), quadScale*(X+1),h3);
				vertex(quadScale*Y, quadScale*(X+1),h2);
				endShape();

				beginShape(TRIANGLE_FAN);
				vertex(quadScale*Y, quadScale*X,-h0);
				vertex(quadScale*(Y+1), quadScale*X,-h1);
				vertex(quadScale*(Y+1), quadScale*(X+1),-h3);
				vertex(quadScale*Y, quadScale*(X+1),-h2);
				endShape();


			}
		}
	}
	
	
	static public void main(String[] args) {
			// Launches the sketch by class name with a white background argument.
			PApplet.main(new String[] { "--bgcolor=#FFFFFF", "TN7" });
	}
}

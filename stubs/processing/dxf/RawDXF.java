package processing.dxf;

import java.io.PrintWriter;

import processing.core.PGraphics;

/**
 * Stand-in for Processing's DXF library (processing.dxf.RawDXF), which no registry serves: a raw
 * recorder for beginRaw(DXF, path). It writes the triangles it is given as 3DFACE entities and
 * the lines as LINE entities to a plain ASCII DXF file.
 */
public class RawDXF extends PGraphics {
	PrintWriter writer;
	float[][] corners = new float[3][];
	int cornerCount;

	public boolean is3D() {
		return true;
	}

	public void beginDraw() {
		writer = parent.createWriter(path);
		write("0", "SECTION", "2", "ENTITIES");
	}

	public void endDraw() {
		write("0", "ENDSEC", "0", "EOF");
		writer.close();
	}

	public void beginShape(int kind) {
		shape = kind;
		cornerCount = 0;
	}

	public void vertex(float x, float y, float z) {
		corners[cornerCount++] = new float[] {x, y, z};
		if (shape == LINES && cornerCount == 2) {
			write("0", "LINE", "8", "0");
			writeCorners(2);
		} else if (shape == TRIANGLES && cornerCount == 3) {
			write("0", "3DFACE", "8", "0");
			writeCorners(3);
			// A 3DFACE has four corners: a triangle repeats its third one.
			writeCorner(3, corners[2]);
		}
	}

	public void endShape(int mode) {
	}

	void writeCorners(int count) {
		for (int n = 0; n < count; n++)
			writeCorner(n, corners[n]);
		cornerCount = 0;
	}

	void writeCorner(int n, float[] c) {
		write(10 + n, c[0], 20 + n, c[1], 30 + n, c[2]);
	}

	void write(Object... lines) {
		for (Object line : lines)
			writer.println(line);
	}
}

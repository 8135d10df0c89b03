package msafluid;

import java.util.Arrays;

/**
 * Stand-in for the msafluid library's MSAFluidSolver2D, which no registry serves: a small
 * stable-fluids solver for velocity alone, with only the members TN7 calls. The grid has NX x NY
 * cells and a one-cell border; the top and bottom edges are solid, the left and right ones open.
 */
public class MSAFluidSolver2D {
	public float[] u, v;
	float[] uOld, vOld;
	final int NX, NY;
	float deltaT, visc;
	int solverIterations = 10;

	public MSAFluidSolver2D(int NX, int NY) {
		this.NX = NX;
		this.NY = NY;
		int size = (NX + 2) * (NY + 2);
		u = new float[size];
		v = new float[size];
		uOld = new float[size];
		vOld = new float[size];
	}

	/** Index of the cell in column i, row j (from 0); a position off the grid is clamped onto it. */
	public int getIndexForCellPosition(int i, int j) {
		i = Math.max(0, Math.min(NX - 1, i));
		j = Math.max(0, Math.min(NY - 1, j));
		return IX(i + 1, j + 1);
	}

	int IX(int i, int j) {
		return i + (NX + 2) * j;
	}

	public MSAFluidSolver2D setDeltaT(float deltaT) {
		this.deltaT = deltaT;
		return this;
	}

	public MSAFluidSolver2D setVisc(float visc) {
		this.visc = visc;
		return this;
	}

	public void setSolverIterations(int solverIterations) {
		this.solverIterations = solverIterations;
	}

	public void reset() {
		Arrays.fill(u, 0);
		Arrays.fill(v, 0);
	}

	/** One time step: diffuse, project, advect the field by itself, project. */
	public void update() {
		// As in stable fluids the domain is one unit wide, so a cell is 1 / NX across.
		float dt0 = deltaT * NX;
		float a = deltaT * visc * NX * NX;
		System.arraycopy(u, 0, uOld, 0, u.length);
		System.arraycopy(v, 0, vOld, 0, v.length);
		linearSolve(1, u, uOld, a, 1 + 4 * a);
		linearSolve(2, v, vOld, a, 1 + 4 * a);
		project();
		System.arraycopy(u, 0, uOld, 0, u.length);
		System.arraycopy(v, 0, vOld, 0, v.length);
		advect(1, u, uOld, dt0);
		advect(2, v, vOld, dt0);
		project();
	}

	/** Gauss-Seidel sweeps of x = (x0 + a * (sum of the four neighbours)) / c. */
	void linearSolve(int b, float[] x, float[] x0, float a, float c) {
		for (int k = 0; k < solverIterations; k++) {
			for (int j = 1; j <= NY; j++) {
				for (int i = 1; i <= NX; i++) {
					int ij = IX(i, j);
					x[ij] = (x0[ij] + a * (x[ij - 1] + x[ij + 1] + x[ij - NX - 2] + x[ij + NX + 2])) / c;
				}
			}
			setBoundary(b, x);
		}
	}

	/** Makes (u, v) divergence free; uOld holds the pressure and vOld the divergence. */
	void project() {
		float[] p = uOld, div = vOld;
		for (int j = 1; j <= NY; j++) {
			for (int i = 1; i <= NX; i++) {
				int ij = IX(i, j);
				div[ij] = -0.5f * (u[ij + 1] - u[ij - 1] + v[ij + NX + 2] - v[ij - NX - 2]);
				p[ij] = 0;
			}
		}
		setBoundary(0, p);
		linearSolve(0, p, div, 1, 4);
		for (int j = 1; j <= NY; j++) {
			for (int i = 1; i <= NX; i++) {
				int ij = IX(i, j);
				u[ij] -= 0.5f * (p[ij + 1] - p[ij - 1]);
				v[ij] -= 0.5f * (p[ij + NX + 2] - p[ij - NX - 2]);
			}
		}
		setBoundary(1, u);
		setBoundary(2, v);
	}

	/** Semi-Lagrangian step: each cell takes the value of d0 found back along the velocity. */
	void advect(int b, float[] d, float[] d0, float dt0) {
		for (int j = 1; j <= NY; j++) {
			for (int i = 1; i <= NX; i++) {
				int ij = IX(i, j);
				float x = Math.max(0.5f, Math.min(NX + 0.5f, i - dt0 * uOld[ij]));
				float y = Math.max(0.5f, Math.min(NY + 0.5f, j - dt0 * vOld[ij]));
				int i0 = (int) x, j0 = (int) y;
				float s1 = x - i0, t1 = y - j0;
				d[ij] = (1 - s1) * ((1 - t1) * d0[IX(i0, j0)] + t1 * d0[IX(i0, j0 + 1)])
						+ s1 * ((1 - t1) * d0[IX(i0 + 1, j0)] + t1 * d0[IX(i0 + 1, j0 + 1)]);
			}
		}
		setBoundary(b, d);
	}

	/**
	 * Border cells for b = 1 (u), 2 (v) or 0 (pressure). Top and bottom are walls: v is mirrored so
	 * nothing crosses them. Left and right are open to still air at pressure 0: the projection lets
	 * a flow pass through them, and the still air outside slows it.
	 */
	void setBoundary(int b, float[] x) {
		for (int j = 1; j <= NY; j++) {
			x[IX(0, j)] = -x[IX(1, j)];
			x[IX(NX + 1, j)] = -x[IX(NX, j)];
		}
		for (int i = 1; i <= NX; i++) {
			x[IX(i, 0)] = b == 2 ? -x[IX(i, 1)] : x[IX(i, 1)];
			x[IX(i, NY + 1)] = b == 2 ? -x[IX(i, NY)] : x[IX(i, NY)];
		}
	}
}

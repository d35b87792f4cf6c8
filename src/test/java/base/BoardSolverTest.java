package base;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** The computer player's choice, on boards built as BoardView hands them to the solver. */
public class BoardSolverTest {

	private static byte[][] tiles() {
		byte[][] terrain = new byte[10][10];
		for (int y = 0; y < 10; y++)
			for (int x = 0; x < 10; x++)
				terrain[y][x] = 1;
		return terrain;
	}

	@Test
	public void takesTheMoveThatConvertsMost() {
		byte[][] pieces = new byte[10][10];
		pieces[5][5] = 2;
		pieces[2][5] = 1;
		pieces[2][6] = 1;
		pieces[8][5] = 1;
		byte[] move = new BoardSolver((byte) 0, (byte) 2, tiles(), pieces).findMove();
		// The jump to row 3 touches two of the player's pieces; no other move touches more than one.
		assertEquals(3, move[2]);
		assertEquals(5, move[3]);
	}

	@Test
	public void copiesWhereAJumpGainsNothing() {
		byte[][] pieces = new byte[10][10];
		pieces[5][5] = 2;
		byte[] move = new BoardSolver((byte) 0, (byte) 2, tiles(), pieces).findMove();
		assertEquals(1, Math.max(Math.abs(move[2] - 5), Math.abs(move[3] - 5)));
	}
}

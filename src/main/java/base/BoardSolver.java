/*
 * Picks a move for a 10×10 board game using a depth-limited search. The constructor copies the
 * caller's playable and state grids through lookup tables, so the solving player's cells become 2
 * and other occupied cells become 1. findMove starts search at depth 0. At each level, search
 * lists the moves for the side to play and applies each one on the live grid between pushState and
 * popState. Each move is scored as that side's cell count minus the best reply found one level
 * deeper. The result is the chosen move array, with its score written into its first two bytes.
 */
package base;

import java.util.Vector;

public class BoardSolver {

	private byte maxDepth;
	private byte[][] playable;
	private byte[][] state;

	/**
	 * Maps an input playable code to 1 (codes 1 and 2) or to 0 (codes 0 and 3); input codes must
	 * lie in 0..3.
	 */
	private static final byte[] playableLookup = new byte[] { 0, 1, 1, 0 };
	/**
	 * Static, so each constructor call rewrites it: occupied codes 1 to 3 become 1, then the given
	 * player's code becomes 2, and 0 stays empty.
	 */
	private static byte[] stateLookup = new byte[] { 0, 0, 0, 0 };
	/**
	 * Offsets around a piece within two cells: 1 marks the eight neighbours, 2 marks the four
	 * cells two steps away in a straight line, and 0 is never a target.
	 */
	private static final byte[][] influenceMask = new byte[][] {
			{ 0, 0, 2, 0, 0 }, { 0, 1, 1, 1, 0 }, { 2, 1, 0, 1, 2 },
			{ 0, 1, 1, 1, 0 }, { 0, 0, 2, 0, 0 } };

	/**
	 * Four saved 100-cell boards, one per nesting level of search, which pushState and popState
	 * use as a stack indexed by stackTop.
	 */
	private byte[] boardStack = new byte[400];
	private int stackTop = 0;
	/**
	 * Side to move at each depth: even depths play the solver's cells (2) and odd depths the
	 * opponent's (1). With four entries, depth must stay below 4, which holds while maxDepth is at
	 * most 3.
	 */
	private byte[] players = new byte[] { 2, 1, 2, 1 };
	private byte[] sides = new byte[] { 0, 1, 0, 1 };

	public BoardSolver(byte depth, byte player, byte[][] playable,
			byte[][] state) {
		maxDepth = depth;
		for (int i = 0; i < 3; i++)
			stateLookup[i + 1] = 1;
		stateLookup[player] = 2;
		loadBoards(playable, state);
	}

	public byte[] findMove() {
		return search((byte) 0);
	}

	/**
	 * Each candidate is applied on the shared grid and undone by popState before the next, so
	 * every candidate starts from the same board. Example: a move leaving 9 own cells whose best
	 * reply scores 4 gets 5. Ties keep the first move, since only a strictly greater score
	 * replaces the best. With no moves this returns null, and the caller keeps its own count.
	 */
	private byte[] search(byte depth) {
		byte player = players[depth];
		Vector moves = collectMoves(player);
		if (moves == null || moves.size() == 0)
			return null;
		byte bestScore = -127;
		byte bestExtra = -127;
		int bestIndex = 0;
		for (int i = 0; i < moves.size(); i++) {
			pushState();
			applyMove((byte[]) moves.elementAt(i), player);
			byte[] score = countState(player);
			if (maxDepth > depth) {
				byte[] next = search((byte) (depth + 1));
				if (next != null)
					score[0] -= next[0];
			}
			if (bestScore < score[0]) {
				bestScore = score[0];
				bestExtra = score[1];
				bestIndex = i;
			}
			popState();
		}
		// The winning move array itself is returned, with bytes 0 and 1 overwritten; its target is
		// at bytes 2-3 and its source at bytes 4-5.
		byte[] best = (byte[]) moves.elementAt(bestIndex);
		best[0] = bestScore;
		best[1] = bestExtra;
		return best;
	}

	private void loadBoards(byte[][] playable, byte[][] state) {
		this.playable = new byte[10][10];
		this.state = new byte[10][10];
		for (int i = 0; i < 10; i++)
			for (int r = 0; r < 10; r++) {
				this.playable[i][r] = playableLookup[playable[i][r]];
				this.state[i][r] = stateLookup[state[i][r]];
			}
	}

	private boolean hasState(int i, int r, byte k) {
		return state[i][r] == k;
	}

	private boolean isEmpty(int i, int r) {
		return state[i][r] == 0;
	}

	private boolean isPlayable(int i, int r) {
		return playable[i][r] == 1;
	}

	/**
	 * Every own piece on a playable cell yields one move per empty playable target from
	 * getInfluence. One target reached from different sources therefore stays as separate entries.
	 */
	private Vector collectMoves(byte player) {
		Vector moves = new Vector();
		for (int i = 0; i < 10; i++)
			for (int r = 0; r < 10; r++)
				if (isPlayable(i, r) && hasState(i, r, player)) {
					byte[] targets = getInfluence(i, r);
					int len = targets.length / 3;
					for (int j = 0; j < len; j++) {
						byte[] move = new byte[6];
						if (targets[j * 3 + 2] == 1) {
							move[2] = targets[j * 3];
							move[3] = targets[j * 3 + 1];
							move[4] = (byte) i;
							move[5] = (byte) r;
						} else {
							move = new byte[6];
							move[2] = targets[j * 3];
							move[3] = targets[j * 3 + 1];
							move[4] = (byte) i;
							move[5] = (byte) r;
						}
						moves.addElement(move);
					}
				}
		return moves;
	}

	private byte[] getInfluence(int i, int r) {
		// 36 bytes hold at most 12 triples of row, column and mask value (8 neighbours plus 4
		// jumps); the result is trimmed to the triples found.
		byte[] res = new byte[36];
		int stack = 0;
		for (int j = 0; j < 5; j++)
			for (int k = 0; k < 5; k++) {
				int row = i - 2 + j;
				int column = r - 2 + k;
				if (row >= 0 && row < 10 && column >= 0 && column < 10 && isPlayable(row,
						column) && isEmpty(row, column)) {
					if (influenceMask[j][k] == 0)
						continue;
					res[stack] = (byte) row;
					res[stack + 1] = (byte) column;
					res[stack + 2] = influenceMask[j][k];
					stack += 3;
				}
			}
		byte[] resByte = new byte[stack];
		for (int j = 0; j < stack; j++)
			resByte[j] = res[j];
		return resByte;
	}

	private void pushState() {
		byte cell = 0;
		// Saved board number stackTop starts at offset stackTop × 100; for example, the third
		// saved board starts at 200.
		int stackN = stackTop * 100;
		for (int i = 0; i < 10; i++)
			for (int r = 0; r < 10; r++)
				boardStack[stackN + cell++] = state[i][r];
		stackTop++;
	}

	private void popState() {
		// Decrementing first restores the most recent push, so each pop must match one earlier
		// push.
		stackTop--;
		byte cell = 0;
		int stackN = stackTop * 100;
		for (int i = 0; i < 10; i++)
			for (int r = 0; r < 10; r++)
				state[i][r] = boardStack[stackN + cell++];
	}

	private void applyMove(byte[] move, byte player) {
		// A jump of two empties the source cell before the target is filled; a one-step copy keeps
		// it, as BoardView plays it. Then every occupied, playable, non-own neighbour of the target
		// turns to the mover.
		if (Math.abs(move[2] - move[4]) == 2 || Math.abs(move[3] - move[5]) == 2)
			state[move[4]][move[5]] = 0;
		state[move[2]][move[3]] = player;
		for (int i = 0; i < 3; i++)
			for (int j = 0; j < 3; j++) {
				int l = move[2] - 1 + i;
				int r = move[3] - 1 + j;
				if (l >= 0 && l < 10 && r >= 0 && r < 10 && isPlayable(l, r)
						&& !isEmpty(l, r) && (state[l][r]) != (player)) {
					state[l][r] = player;
				}
			}
	}

	/**
	 * Counts the player's cells on playable squares. The second byte is always 0, so the extra
	 * value search returns is 0 whenever a move exists.
	 */
	private byte[] countState(byte player) {
		byte[] sum = new byte[] { 0, 0 };
		for (int i = 0; i < 10; i++)
			for (int r = 0; r < 10; r++)
				if (isPlayable(i, r) && (state[i][r]) == player)
					sum[0]++;
		sum[1] = 0;
		return sum;
	}
}

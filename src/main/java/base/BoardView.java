/*
 * Runs one level of a 10 by 10 piece-conversion game. Level bytes become terrain and pieces, and
 * the keyboard player (piece 1) takes turns with solver-driven opponents. Every move becomes a
 * queue of cell steps that paint animates and commits one at a time. drawCell finishes each step,
 * then checks for a full board, fills the empty cells when no opponent can move, or sets
 * pendingTurn so paint calls nextPlayer. keyPressed acts only while the queue is empty and turn is
 * 0, and the board is drawn as isometric diagonals under one of four rotations.
 */
package base;

import javax.microedition.lcdui.Graphics;

public class BoardView
{
	private GameView game;
	private byte[] levelData;
	/**
	 * Terrain codes: 0 is a hole that stops the cursor, 1 and 2 are playable tiles, and 3 is an
	 * animated tile the cursor jumps over.
	 */
	private byte[][] terrain;
	/**
	 * Piece codes 1 to 3 name players and 0 is empty; cells change only when a queued step
	 * finishes animating.
	 */
	private byte[][] pieces;
	/**
	 * A value of 2 marks a reachable cell and is added to the terrain frame, so drawCell shows the
	 * highlighted tile.
	 */
	private byte[][] highlights;
	private byte[][] scratch;
	/**
	 * Both cursor and selected hold {x, y}; selected uses -1 for no selection.
	 */
	private byte[] cursor;
	private byte[] selected;
	/**
	 * Seven rows per step, indexed by step: x, y, method, new piece, previous piece, current
	 * animation frame, and sound (100 is silent).
	 */
	private byte[][] moveQueue;
	private int queueSize=0;
	private int queueHead=0;
	/**
	 * This is an index into players, and index 0 is the keyboard player because getPlayers always
	 * puts 1 first.
	 */
	private int turn=0;
	private byte[] players;
	/**
	 * Indexed by piece value minus 1.
	 */
	private int[] pieceCounts=new int[3];
	
	private static final byte EMPTY=0;
	private static final byte FIRST_PLAYER=1;
	private static final byte SECOND_PLAYER=2;
	
	private static final int BOARD_SIZE=10;
	private static final int BOARD_DIM=10;
	private static final int NO_SQUARE=1000;
	private static final int DIAGONAL_COUNT=19;
	
	private int animFrame=0;
	private int cursorFrame=0;
	/**
	 * Ranges from 0 to 3 and selects both rotateCoord's mapping and the DIRS row, so arrow keys
	 * follow the rotated view.
	 */
	private int rotation=0;
	private boolean pendingTurn=false;
	private boolean animating=false;
	
	/**
	 * Maps level bytes 0 to 11 to terrain codes; PIECE_KINDS maps the same bytes to piece codes.
	 */
	private static final byte[] TILE_KINDS={0,1,1,1,1,1,2,2,2,2,2,3};
	private static final byte[] PIECE_KINDS={0,1,2,3,0,0,1,2,3,0,0,0};
	/**
	 * One row per rotation, holding dx, dy pairs indexed by twice the direction command; for
	 * example, rotation 0 with command 0 gives (1, 0).
	 */
	private static final int[][] DIRS={
									{1,0,-1,0,0,-1,0,1},
									{0,1,0,-1,1,0,-1,0},
									{-1,0,1,0,0,1,0,-1},
									{0,1,0,-1,-1,0,1,0},
									};
	/**
	 * Reachable targets are the cells within Manhattan distance 2 of the centre, with the centre
	 * itself excluded.
	 */
	private static final int[][] NEIGHBOR_MASK={
		{0,0,1,0,0},
		{0,1,1,1,0},
		{1,1,0,1,1},
		{0,1,1,1,0},
		{0,0,1,0,0}};

	private final int[][] ADJACENT={{1,1,1},{1,0,1},{1,1,1}};

	private int[] FRAME_COUNTS={4,4,4,4,4,8,8,8};

	/**
	 * Indexed by (new piece - 1) * 3 + (previous piece - 1); a piece 1 converting piece 2 gives
	 * index 1, offset 2, sprite 12.
	 */
	private final int[] SPRITE_OFFSETS={9,2,4,0,9,5,1,3,5};

	private int minutes=0;
	private int seconds=0;
	
	private int[] SPACING={35,35,35,35,35,55,55,55};
	private int playerSpacing;
	
	/**
	 * Holds 0 while playing, 1 after a win and -1 after a loss.
	 */
	public int result;

	private int[][] TILE_SIZES={{16,9},{16,9},{16,9},{24,12},{24,12},{27,14},{27,14},{41,21}};

	private long startTime;


	public BoardView(GameView game,byte[] levelData)
	{
		this.game=game;
		this.levelData=levelData;
		
		startTime=System.currentTimeMillis();
		initBoard();
	}


	private void initBoard()
	{
		result=0;
		// 100 columns hold a whole move (at most ten steps: remove, place and eight conversions)
		// or a fill of every cell.
		moveQueue=new byte[7][100];
		queueSize=0;
		selected=new byte[2];
		selected[0]=-1;
		selected[1]=-1;
		terrain=new byte[10][10];
		// Cell bytes start at offset 3, ten per row.
		int pos=3;
		for (int y=0; y<BOARD_SIZE; y++)
		{
			for (int x=0; x<BOARD_SIZE; x++)
			{
				terrain[y][x]=TILE_KINDS[levelData[pos++]];
			}
		}

		pieces=new byte[10][10];

		pos=3;
		for (int i=0;i<10;i++)
		{
			for (int j=0;j<10;j++)
			{
				pieces[i][j]=PIECE_KINDS[levelData[pos++]];
			}
		}

		clearSelection();
		
		// This must follow the pieces pass, because getPlayers scans it.
		players=getPlayers();
		
		// The gaps are equal: a 240-pixel width at scale 0 with 3 players gives (240-105)/4 = 33,
		// so badges start at 33, 101 and 169.
		playerSpacing=(GameView.screenWidth-(SPACING[GameView.scaleFactor]*players.length))/(players.length+1);
		
		pieceCounts=countPieces();
		
		cursor=new byte[2];
		
		pos=3;
		
		boolean found=false;
		
		// The cursor starts at the first cell, row by row, whose level byte is 5 or 10; if there
		// is none it stays at (0,0).
		for (int i=0;i<10;i++)
		{
			for (int j=0;j<10;j++)
			{
				if (levelData[pos]==5 || levelData[pos]==10)
				{
					cursor[0]=(byte)j;
					cursor[1]=(byte)i;	
					found=true;
					break;
				}
				
				pos++;
			}
			
			if (found) break;
		}
		
	}

		

	private void clearSelection()
	{
		highlights=new byte[10][10];
		selected[0]=-1;
		selected[1]=-1;
	}


	/**
	 * This also clears selected, so callers set selected after calling it.
	 */
	private void highlightMoves(int cx,int cy)
	{
		clearSelection();
		for (int y=0; y<5; y++)
		{
			for (int x=0; x<5; x++)
			{
				int tx=cx-2+x;
				int ty=cy-2+y;
				if (tx>=0 && tx<BOARD_DIM && ty>=0 && ty<BOARD_DIM)
				{
					if ((terrain[ty][tx]==1 || terrain[ty][tx]==2) 
						&& pieces[ty][tx]==0 && NEIGHBOR_MASK[y][x]==1)
					{
							highlights[ty][tx]=2;
					}
				}
			}
		}

	}

		
	/**
	 * Each call draws one frame and advances animations, so queued steps and opponent turns
	 * progress only while paint is called repeatedly.
	 */
	public void paint(Graphics g,int ox,int oy)
	{
		int[] d;
		
		// At scale 0 the tiles are 16 by 9, so sx = 8*19 = 152 and sy = 63.
		int sx=(TILE_SIZES[GameView.scaleFactor][0]/2)*DIAGONAL_COUNT;
		int sy=TILE_SIZES[GameView.scaleFactor][1]*7;
		
		// Screen y depends only on i: at scale 0 it is 27 - 4i, so later, lower diagonals overdraw
		// earlier ones. Diagonal 19 is entirely NO_SQUARE.
		for (int i=DIAGONAL_COUNT;i>=0;i--)
		{
			d=getDiagonal(i);
			for (int j=0;j<d.length;j++)
			{
				if (d[j]!=NO_SQUARE)
				{
					// Unpacks rotateCoord's encoding: the row is in the upper bits and the column
					// in the low four.
					int row=d[j]>>4;
					
					drawCell(g,d[j]-(row<<4),row,(TILE_SIZES[GameView.scaleFactor][0]*j)+((i*(TILE_SIZES[GameView.scaleFactor][0]>>1))-sx)+ox,(TILE_SIZES[GameView.scaleFactor][1]*BOARD_SIZE)-(i*(TILE_SIZES[GameView.scaleFactor][1]>>1))-sy+oy);
				}
			}
		}
		
		//Draw stuff over tiles:
		if (result!=0) drawResult(g);
		
		for (int i=0;i<players.length;i++)
		{
			int px=(playerSpacing*(i+1))+(SPACING[GameView.scaleFactor]*i);
			
			game.state.drawSection(g,16,players[i]-1,px,4);

			g.setClip(0,0,352,416);

			if (GameView.scaleFactor>=5)
			{
				game.state.drawWrapped(g,twoDigits(pieceCounts[players[i]-1]),1,px+38,35,20,176,0);
				
				game.state.drawSection(g,17,0,GameView.screenWidth-19,GameView.screenHeight-11);
			}
			else
			{
				game.state.drawWrapped(g,twoDigits(pieceCounts[players[i]-1]),1,px+28,25,20,176,0);
				
				game.state.drawSection(g,17,0,GameView.screenWidth-11,GameView.screenHeight-7);
			}
		}
		
		// Switching turns after drawing lets the committed step appear before the solver runs.
		if (pendingTurn) nextPlayer();
		
		animFrame++;
		
		// The frame runs from 0 through the count inclusive, so it goes 0 to 4 at scale 0.
		if (animFrame>FRAME_COUNTS[GameView.scaleFactor]) animFrame=0;
	}



/*-----------------------------------------------------------------------------
* Draw tile with piece on it
*/

	private void drawCell(Graphics g,int x,int y,int tx,int ty)
	{
		// Only the queue head animates; later queued cells show their current piece until they are
		// reached.
		if (queueSize>0 && moveQueue[1][queueHead]==y && moveQueue[0][queueHead]==x) 
		{
			game.state.drawSection(g,0,terrain[y][x]-1,tx,ty);
			int piece=moveQueue[3][queueHead]-1;
			
			// method: 0 places a piece, 1 removes it, 2 converts it
			
			if (!animating && moveQueue[6][queueHead]!=100) 
			{
				animating=true;
				game.playSound(moveQueue[6][queueHead],GameView.options[0]==1);
			}
			
			int spriteIndex=0;
			
			// Sprites 4 to 6 place a piece and 7 to 9 remove one, one sprite per player.
			if (moveQueue[2][queueHead]==0) spriteIndex=4+piece;
			else if (moveQueue[2][queueHead]==1) spriteIndex=7+piece;
			else if (moveQueue[2][queueHead]==2)
			{
				int convertIndex=((moveQueue[3][queueHead]-1)*3)+(moveQueue[4][queueHead]-1);
					
				spriteIndex=10+SPRITE_OFFSETS[convertIndex];
			}
			
			// drawSection returns the next frame, and a return to 0 means this step's animation has
			// finished.
			moveQueue[5][queueHead]=(byte)game.state.drawSection(g,spriteIndex,moveQueue[5][queueHead],tx,ty);
			
			if (moveQueue[5][queueHead]==0) 
			{
				
				animating=false;
				// Board state changes only here, which is why movePiece can read the source piece
				// after enqueuing.
				if (moveQueue[2][queueHead]==0) pieces[y][x]=moveQueue[3][queueHead];
				else if (moveQueue[2][queueHead]==1) pieces[y][x]=0;
				else if (moveQueue[2][queueHead]==2)
				{
					if (pieces[y][x]==1 && game.options[1]==1) game.vibrate(game.midlet);
					pieces[y][x]=moveQueue[3][queueHead];
				}
				
				queueHead++;
				pieceCounts=countPieces();
			}
			// This can become true in the same call in which the last step commits.
			if (queueHead==queueSize) 
			{
				queueSize=0;
				queueHead=0;
				
				if (isBoardFull())	//check win conditions
				{
					// For example, 125 seconds gives 2 minutes and 5 seconds, shown as 02:05.
					int tick=(int)((System.currentTimeMillis()-startTime)/1000);
					minutes=(int)(tick/60);
					seconds=(int)(tick-(minutes*60));  
					
					// Player 1 must strictly exceed each compared count; a tie loses.
					result=1;
					
					if (players.length==2)
					{
						if (pieceCounts[0]<=pieceCounts[1]) result=-1;
					}
					else if (players.length==3)
					{
						if (pieceCounts[0]<=pieceCounts[1]) result=-1;
						if (pieceCounts[0]<=pieceCounts[2]) result=-1;
					}
			
					if (result==1) game.playSound(0,GameView.options[0]==1);
				}
				
				int playableOpponents=0;
				
				//check if any other player can still move:
				
				for (int i=0;i<players.length;i++)
				{
					if (players[i]!=players[turn] && canMove(players[i]))
					{
						playableOpponents++;
					}
				}
				
				//no other player can move: fill the remaining empty cells for the current player
				
				if (playableOpponents<=0)
				{
					for (int i=0;i<BOARD_SIZE;i++)
					{
						for (int j=0;j<BOARD_SIZE;j++)
						{
							if ((terrain[i][j]==1 || terrain[i][j]==2) && pieces[i][j]==0)
							{
								enqueue(j,i,EMPTY,players[turn],EMPTY,(byte)100);
							}
						}
					}
					
					// Returning leaves pendingTurn false. The fill plays out, and when the queue
					// drains again this branch finds the board full.
					return;
				}
				else pendingTurn=true;
			}
		}
		else if (selected[0]==x && selected[1]==y)
		{
			game.state.drawSection(g,2,3,tx,ty);
		}
		else if (pieces[y][x]!=0) game.state.drawSection(g,2,pieces[y][x]-1,tx,ty);
		else if (terrain[y][x]==1 || terrain[y][x]==2)
		{
			game.state.drawSection(g,0,terrain[y][x]-1+highlights[y][x],tx,ty);
		}
		else if (terrain[y][x]==3) game.state.drawSection(g,1,animFrame,tx,ty);

		
		// The cursor is hidden during animations and after the result.
		if (queueSize==0 && cursor[0]==x && cursor[1]==y && result==0) cursorFrame=game.state.drawSection(g,3,cursorFrame,tx,ty);
		
	}

/*-----------------------------------------------------------------------------
* Pick and precompute the drawing order of one diagonal 
*/

	private int[] getDiagonal(int d)
	{
		
		// Diagonal d holds the cells where x - y = d - 9, placing row i at slot i.
		int[] s=new int[BOARD_DIM];
		int q=d-(BOARD_DIM-1);
		for (int i=0; i<BOARD_DIM; i++)
		{
			if (q+i>=0 && q+i<BOARD_DIM) s[i]=rotateCoord(q+i,i);
			else s[i]=NO_SQUARE;
		}
		return s;
	}
	
/*-----------------------------------------------------------------------------
* Remap the coordinate 
*/

	private int rotateCoord(int x,int y)
	{
		int rx,ry;
		rx=x;
		ry=y;
		
		if (rotation==1) 
		{
			rx=BOARD_DIM-1-y;
			ry=x;
		}
		else if (rotation==2) 
		{
			rx=BOARD_DIM-1-x;
			ry=BOARD_DIM-1-y;
		}
		else if (rotation==3) 
		{
			rx=y;
			ry=x;
		}
		// Packs x into the low four bits and y above them; for example (3,2) becomes 35. This
		// works because coordinates stay below 16.
		return rx+(ry<<4);
	}


	public void keyPressed(int command,int keyCode)
	{
		// Once the result is decided, any key leaves the level: a win unlocks the next level while
		// maxLevel is below 35, or completes the game otherwise.
		if (result!=0)
		{
			if (result==1 && game.maxLevel<35)
			{
				game.unlockNextLevel();
				game.openLevelSelect();
			}
			else if (result==1 && game.maxLevel>=35) game.completeGame();
			else game.openLevelSelect();
			return;
		}
		
		// Rotation works even during animations or opponents' turns.
		if (keyCode==GameView.KEY_NUM0) //rotate the view
		{
			rotation++;
			if (rotation>3) rotation=0;
			return;
		}
		
		if (queueSize!=0 || turn!=0) return;

		if (!canMove(EMPTY)) nextPlayer();	//no moves for player
		
		if (command==GameView.actionSelect)
		{
			if (selected[0]==cursor[0] && selected[1]==cursor[1]) clearSelection();
			else if (pieces[cursor[1]][cursor[0]]==1)
			{
				highlightMoves(cursor[0],cursor[1]);
				selected[0]=cursor[0];
				selected[1]=cursor[1];
			}
			else if (selected[0]!=-1 && selected[1]!=-1 && highlights[cursor[1]][cursor[0]]==2)
			{
				movePiece(selected,cursor);
			}
		}
		
		int dx=0,dy=0;

		// A command that is not a direction leaves dx and dy at 0, so the cursor stays put.
		if (command>=GameView.actionRight && command<=GameView.actionDown)
		{
			dx=DIRS[rotation][command<<1];
			dy=DIRS[rotation][(command<<1)+1];
		}

		int x=cursor[0]+dx;
		int y=cursor[1]+dy;

		// Targets that are off the board or holes leave the cursor unchanged.
		if (y>BOARD_DIM-1 || x>BOARD_DIM-1 || y<0 || x<0) return;

		if (terrain[y][x]==0) return; //hole

		// The loop keeps stepping in the same direction, so one press can pass several type-3
		// tiles.
		if (terrain[y][x]==3) //skip over to the next playable tile
		{
			do
			{
				x+=dx;
				y+=dy;
				
				if (y>BOARD_DIM-1 || x>BOARD_DIM-1 || y<0 || x<0) return;
				
				if (terrain[y][x]==1 || terrain[y][x]==2)
				{
					break;
				}
				else if (terrain[y][x]==0) return; //hole
			}
			while (true);
		}
		
		cursor[0]=(byte)x;
		cursor[1]=(byte)y;
	}


	private void enqueue(int x,int y,byte method,byte piece,byte previousPiece,byte sound)
	{
		moveQueue[0][queueSize]=(byte)x;
		moveQueue[1][queueSize]=(byte)y;
		moveQueue[2][queueSize]=method;
		moveQueue[3][queueSize]=piece;
		moveQueue[4][queueSize]=previousPiece;
		
		moveQueue[5][queueSize]=0; //animFrame
		moveQueue[6][queueSize]=sound;
		
		queueSize++;
	}		


	private void movePiece(byte[] selected,byte[] cursor)
	{
		// A move is a jump when either axis changes by 2; otherwise it is a copy that leaves the
		// source piece in place.
		boolean distant=(Math.abs(selected[0]-cursor[0])==2 || Math.abs(selected[1]-cursor[1])==2);
		
		if (distant) 
		{
			enqueue(selected[0],selected[1],(byte)1,pieces[selected[1]][selected[0]],EMPTY,(byte)2);
			enqueue(cursor[0],cursor[1],EMPTY,pieces[selected[1]][selected[0]],EMPTY,(byte)100);
		}
		else enqueue(cursor[0],cursor[1],EMPTY,pieces[selected[1]][selected[0]],EMPTY,(byte)1);
		
		
		// Conversions queue after the placement so they animate after it. The board is still in
		// its pre-move state here.
		for (int by=0;by<3;by++)
		{
			for (int bx=0;bx<3;bx++)
			{
				int row=cursor[1]-1+by;
				int column=cursor[0]-1+bx;

				// Any piece not belonging to the mover is converted, including another opponent's
				// pieces.
				if (row>=0 && row<BOARD_SIZE && column>=0 && column<BOARD_SIZE && pieces[row][column]!=EMPTY && pieces[row][column]!=players[turn] && ADJACENT[by][bx]==1)
				{
					enqueue(column,row,(byte)2,pieces[selected[1]][selected[0]],pieces[row][column],(byte)100);
				}
			}
		}
					
		clearSelection();
		
		// Playback starts at the first step.
		queueHead=0;
	}


	/**
	 * True if any of the player's pieces has an empty playable cell in NEIGHBOR_MASK range.
	 */
	private boolean canMove(byte player)
	{
		for (int i=0;i<BOARD_SIZE;i++)
		{
			for (int j=0;j<BOARD_SIZE;j++)
			{
				if (pieces[i][j]!=player) continue;
				
				if (hasFreeNeighbor(j,i)) return true;
			}
		}
		return false;
	}


	private boolean hasFreeNeighbor(int cx,int cy)
	{
		for (int y=0; y<5; y++)
		{
			for (int x=0; x<5; x++)
			{
				int tx=cx-2+x;
				int ty=cy-2+y;
				if (tx>=0 && tx<BOARD_DIM
						&& ty>=0 && ty<BOARD_DIM
						&& (terrain[ty][tx]==1 || terrain[ty][tx]==2) 
						&& pieces[ty][tx]==0
						&& NEIGHBOR_MASK[y][x]==1)
							return true;
			}
		}
		return false;
	}

	
	/**
	 * Builds the turn order: 1 first, then 2 and 3 if the board holds them, with 9 marking an
	 * absent player. For example, only piece 3 on the board gives {1, 3}.
	 */
	private byte[] getPlayers()
	{
		byte[] temp={9,9};

		for (int i=0;i<10;i++)
		{
			for (int j=0;j<10;j++)
			{
				if (pieces[i][j]>1) temp[pieces[i][j]-2]=pieces[i][j];
			}
		}

		byte[] temp2={1,9,9};
		int pos=1;
		
		if (temp[0]!=9) temp2[pos++]=temp[0];
		if (temp[1]!=9) temp2[pos++]=temp[1];
				
		temp=new byte[pos];
		
		for (int i=0;i<pos;i++) temp[i]=temp2[i];
				
		return temp;
	}
	
	
	/**
	 * Advances turn cyclically, recursing past players with no move. Opponents get a BoardSolver
	 * move queued; turn 0 simply waits for keys.
	 */
	private void nextPlayer()
	{
		pendingTurn=false;
		turn++;
		
		if (players.length<=turn) turn=0;
		
		//check if any moves remain			
		if (!canMove(players[turn]))
		{
			nextPlayer();
			return;
		}
		
		if (turn!=0) 
		{
			int depth=0;
			
			// Past level 8 the solver also weighs the best reply to each move.
			if (game.progress>8) depth=1;
			
			BoardSolver computer=new BoardSolver((byte)depth,players[turn],terrain,pieces);	
	
			byte[] move=computer.findMove();
			
			if (move!=null)
			{
				// The solver reports the target's y and x at indexes 2 and 3 and the source's at 4
				// and 5; they are swapped into {x, y} order.
				byte[] target={move[3],move[2]};
				byte[] source={move[5],move[4]};
				
				movePiece(source,target);
			}
			else nextPlayer();		//no moves for AI player
		}
	}
	
	
	private int[] countPieces()
	{
		int[] counts=new int[3];
		
		for (int i=0;i<10;i++)
		{
			for (int j=0;j<10;j++)
			{
				if (pieces[i][j]!=0) counts[pieces[i][j]-1]++;
			}
		}
		
		return counts;
	}
	
	
	 /**
	 * Draws a panel on screen
	 * @param g the Graphics object to draw to
	 */

	private void drawResult(Graphics g)
	{
		g.setClip(0,0,352,416);

		// Text 41 is shown after a win and 42 after a loss.
		int textIndex=41;
		
		if (result==-1) textIndex++;

		if (GameView.scaleFactor>=5)
		{
			int ty=drawPanel(g,150,55);
				
			game.state.drawWrapped(g,GameView.texts[textIndex],0,GameView.screenWidth>>1,ty+5,17,176,0);
			
			game.state.drawWrapped(g,twoDigits(minutes)+":"+twoDigits(seconds),0,GameView.screenWidth>>1,ty+30,17,176,0);
		}
		else
		{
			int ty=drawPanel(g,100,35);
				
			game.state.drawWrapped(g,GameView.texts[textIndex],0,GameView.screenWidth>>1,ty+5,17,176,0);
			
			game.state.drawWrapped(g,twoDigits(minutes)+":"+twoDigits(seconds),0,GameView.screenWidth>>1,ty+20,17,176,0);
		}
	}
	
	
	/**
	 * Centres a w by h box 6 pixels above mid-screen with a gray shadow offset by 3 pixels, and
	 * returns its top for placing text.
	 */
	private int drawPanel(Graphics g,int w,int h)
	{
		int left=(GameView.screenWidth-w)/2;
		int top=((GameView.screenHeight-h)/2)-6;
		g.setColor(GameView.colorGray);
		g.fillRect(left+3,top+3,w,h);
		g.setColor(GameView.colorCream);
		g.fillRect(left,top,w,h);
		g.setColor(GameView.colorBlack);
		g.drawRect(left,top,w,h);
		
		return top;
	}
	
	
	/**
	 * Formats a number as a two digit String, prefixing with a '0'
	 * @param number number to format
	 * @return two digit time as a String
	 */

	private String twoDigits(int number) 
	{
		String s=new Integer(number).toString();
		// For example, 7 becomes "07" and 12 stays "12".
		if (s.length()==1) s="0"+number;
		return s;
	}
	
	
	/**
	 * Only tiles 1 and 2 count, so holes and type-3 tiles never keep the board from being full.
	 */
	private boolean isBoardFull()
	{
		for (int i=0;i<10;i++)
		{
			for (int j=0;j<10;j++)
			{
				if ((terrain[i][j]==1 || terrain[i][j]==2) && pieces[i][j]==0) return false;
			}
		}
		return true;
	}
	
}

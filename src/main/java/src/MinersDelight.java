/*
 * A tile dungeon game on a 16 by 12 grid of 40-pixel tiles, drawn in a fixed 640 by 480 window.
 * All game data lives in static grids indexed [x][y]: terrain ids in Map (looked up in
 * Terrain.terrain), item ids in itemMap, explored and visible flags in shroudMap and viewing, and
 * walking distances from the player in pathMap. Key presses move gameState between menu (0), play
 * (1) and game over (2), and generateMap builds each floor's terrain, items and first enemy. Each
 * paint call draws one frame into an off-screen image and, while playing, first advances the
 * player and every actor. It then pads the frame toward about 50 ms and calls repaint, which
 * schedules the next frame.
 */
package src;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.ArrayList;
import java.util.Random;

import javax.swing.JFrame;

public class MinersDelight extends JFrame implements KeyListener {
	// menu is 0
	// play is 1
	// Game Over is 2
	public static int gameState = 0;
	/**
	 * Held apart from actors, so collision and damage checks test it separately; newGame and
	 * nextGame only re-place it, never recreate it.
	 */
	public static Actor player;
	// gameplay numbers
	public static int coins = 0;
	public static int ItemType = 0;
	public static int gemShards = 0;
	public static int redGem = 0;
	public static int blueGem = 0;
	public static int greenGem = 0;
	public static int redKey = 0;
	public static int blueKey = 0;
	public static int greenKey = 0;
	public static int keyCount = 0;
	public static boolean doorKey = false;

	/**
	 * Shared source of randomness for map layout, item choice and decoration.
	 */
	public static Random R = new Random();
	/**
	 * Terrain id per tile: generation uses 4 for the outer ring, 3 for untouched rock, 1 for the
	 * start and end rooms, 0 for carved tunnel, 2 for rock beside open space and 5 to 7 for
	 * scattered tiles.
	 */
	public static int[][] Map = new int[16][12];
	/**
	 * True once a tile has been revealed; drawShroud hides tiles that are still false.
	 */
	public static boolean[][] shroudMap = new boolean[16][12];
	/**
	 * Tiles within the current sight flood; rebuilt from scratch on every reseen call.
	 */
	public static boolean[][] viewing = new boolean[16][12];
	/**
	 * Number of passable steps the sight flood spreads from the player.
	 */
	public static int viewingRange = 2;
	/**
	 * Item id per tile; 0 is the value generateMap clears every tile to.
	 */
	public static int[][] itemMap = new int[16][12];
	/**
	 * Zero-based; screens show floor + 1.
	 */
	public static int floor = 0;

	/**
	 * Steps from the player over passable tiles, 1000 where the search never reached.
	 */
	public static short[][] pathMap = new short[16][12];

	public static ArrayList<Actor> actors = new ArrayList<Actor>();

	/**
	 * The window, kept so Escape on the menu can hide and dispose it.
	 */
	public static MinersDelight Start;

	public static void main(String[] args) {
		Start = new MinersDelight();
	}

	public MinersDelight() {
		setTitle("Miner's Delight");
		setSize(640, 480);
		setResizable(false);
		setBackground(Color.BLACK);
		setDefaultCloseOperation(EXIT_ON_CLOSE);
		addKeyListener(this);
		setIconImage(Sprite.playerSprite[2][0]);
		// The map must exist before the player is placed at (8, 6), inside the 2 by 2 start room
		// that generateMap always opens.
		generateMap(Map);
		player = new Actor(Sprite.playerSprite, Map.length / 2, Map[0].length / 2, 3);
		player.makePlayer();
		setVisible(true);
	}
	
	/**
	 * Fresh run: a new floor and full health, with every counter except the three colour key
	 * fields reset.
	 */
	public static void newGame(){
		actors = new ArrayList<Actor>();
		generateMap(Map);
		player.newLoc(Map.length/2, Map[0].length/2, 2);
		player.fullHealth();
		pathMap = newPathMap(player.getLoc()[0], player.getLoc()[1]);

		// Debug dump, one row per y; values of 100 or more, which includes 1000, print as XX so
		// each column stays three characters wide.
		for (int y = 0; y < 12; y++) {
			for (int x = 0; x < 16; x++) {
				if(pathMap[x][y]>=100) System.out.print(" XX");
				else if(pathMap[x][y]>=10)System.out.print(" " + pathMap[x][y]);
				else System.out.print("  " + pathMap[x][y]);
			}
			System.out.println();
		}

		coins = 0;
		ItemType = 2;
		gemShards = 0;
		redGem = 0;
		blueGem = 0;
		greenGem = 0;
		keyCount = 0;
		doorKey = false;
		floor = 0;
	}
	/**
	 * Next floor of the same run: coins, gems and keys carry over while floor goes up by one;
	 * actors is emptied first so generateMap spawns a new enemy.
	 */
	public static void nextGame(){
		allfalse(shroudMap);
		actors = new ArrayList<Actor>();
		player.newLoc(Map.length/2, Map[0].length/2, 2);
		newPathMap(player.getLoc()[0], player.getLoc()[1]);
		doorKey = false;
		floor++;
		generateMap(Map);
	}
	
	/**
	 * Assumes a rectangular array, because every row uses the length of b[0].
	 */
	public static void allfalse(boolean[][] b) {
		for (int i = 0; i < b.length; i++)
			for (int j = 0; j < b[0].length; j++)
				b[i][j] = false;
	}

	/**
	 * Breadth-first search from (x, y); each queue entry is {x, y, distance}. Example: with the
	 * player at (8, 6) in the open start room, (8, 5) and (7, 6) get 1 and (7, 5) gets 2.
	 */
	public static short[][] newPathMap(int x, int y) {
		short[][] re = new short[16][12];
		for (int i = 0; i < 16; i++) {
			for (int j = 0; j < 12; j++) {
				re[i][j] = 1000;
			}
		}
		ArrayList<int[]> points = new ArrayList<int[]>();
		points.add(new int[] { x, y, 0 });
		re[x][y] = 0;
		while (points.size() > 0) {
			// Caps the queue at 100 entries; any tile still queued when it stops keeps 1000.
			if (points.size() > 100) {
				System.out.println("error: too much! D:");
				break;
			}
			int test[] = points.get(0);
			for (int i = 0; i < 4; i++) {
				int[] newTest = getNewLoc(i, test[0], test[1]);
				// Neighbours are indexed with no bounds check, so this relies on no passable tile
				// lying on the outer ring. A shorter distance can still overwrite a tile already
				// reached.
				if (Terrain.terrain[Map[newTest[0]][newTest[1]]].getSolid()
						== false && re[newTest[0]][newTest[1]] > test[2] + 1) {
					points.add(new int[] { newTest[0], newTest[1], test[2] + 1 });
					re[newTest[0]][newTest[1]] = (short) (test[2] + 1);
				}
			}
			// The head is removed only after all four neighbours are queued, so tiles leave in
			// order of distance.
			points.remove(0);
		}
		return re;
	}

	/**
	 * Flood of sight from (x, y): a tile is marked viewing while its remaining range is at least
	 * 0. With range 2, viewing covers tiles up to two passable steps away, and the neighbours of
	 * those tiles, walls included, become revealed.
	 */
	public static void reseen(int x, int y) {
		ArrayList<int[]> points = new ArrayList<int[]>();
		points.add(new int[] { x, y, viewingRange });
		allfalse(viewing);
		while (points.size() > 0) {
			int[] testLoc = points.get(0);
			if (testLoc[2] >= 0) {
				viewing[testLoc[0]][testLoc[1]] = true;
				for (int i = 0; i < 4; i++) {
					int[] newl = getNewLoc(i, testLoc[0], testLoc[1]);
					// A tile can be queued twice, because viewing is set only when an entry is
					// taken off the queue.
					if (!isSolid(i, testLoc[0], testLoc[1]) && !viewing[newl[0]][newl[1]])
						points.add(new int[] { newl[0], newl[1], testLoc[2] - 1 });
					shroudMap[newl[0]][newl[1]] = true;
				}
			}
			points.remove(0);
		}
	}

	/**
	 * Bound to the 1 key: reveals the whole floor, which stays revealed until generateMap or
	 * nextGame clears it.
	 */
	public static void deshroudAll() {
		for (int x = 0; x < shroudMap.length; x++)
			for (int y = 0; y < shroudMap[0].length; y++)
				shroudMap[x][y] = true;
	}

	/**
	 * Unexplored tiles get the dark sprite; explored tiles outside current sight get the second
	 * sprite; visible tiles get none.
	 */
	public static void drawShroud(Graphics g, int x, int y) {
		if (shroudMap[x][y] == false) {
			g.drawImage(Sprite.shroud[0][0], x * 40, y * 40, null);
		} else if (viewing[x][y] == false)
			g.drawImage(Sprite.shroud[1][0], x * 40, y * 40, null);
	}

	/**
	 * The neighbour helpers read the static Map rather than m, and every call here passes Map.
	 * Order matters: the rock fill and start room come first, then six tunnels, then the wall
	 * pass, decoration, and finally the enemy spawn.
	 */
	public static void generateMap(int[][] m) {
		for (int x = 0; x < m.length; x++) {
			for (int y = 0; y < m[0].length; y++) {
				shroudMap[x][y] = false;
				viewing[x][y] = false;
				itemMap[x][y] = 0;
				// x % 15 is 0 only at x 0 and 15, and y % 11 only at y 0 and 11, which gives the
				// outer ring.
				if ((x % (m.length - 1)) == 0 || (y % (m[0].length - 1)) == 0) {
					m[x][y] = 4;
				} else
					m[x][y] = 3;
			}
		}
		// the start
		for (int x = m.length / 2 - 1; x < m.length / 2 + 1; x++) {
			// x runs 7 to 8 and y 5 to 6, the 2 by 2 start room around the player spawn.
			for (int y = m[0].length / 2 - 1; y < m[0].length / 2 + 1; y++) {
				m[x][y] = 1;
			}
		}
		// boss/item room
		// exit room
		int gen = 6;

		// Each pass digs one tunnel. The last pass ends in tile 8, the one before it ends in a
		// room holding item 12, and the rest end in a room holding a random item.
		for (int i = 0; i < gen; i++) {
			int x = random(0, m.length - 1), y = random(0, m[0].length - 1);
			// The start must be rock that is not on the ring, with allDifferent true, which means
			// it borders already open space.
			while (allDifferent(x, y) == false || Terrain.terrain[m[x][y]].getSolid() == false || m[x][y] == 4) {
				x = random(0, m.length - 1);
				y = random(0, m[0].length - 1);
			}
			int j;
			m[x][y] = 0;
			int max = 0;
			// j runs from 3 to 9, and each successful step lowers it; j = 3 gives four carved
			// steps before the end room.
			for (j = random(3, 9); j >= 0; max++) {
				// Guard against endless retries when every chosen direction is blocked; after 100
				// tries the tunnel ends where it stands.
				if (max >= 100) {
					if (i + 1 == gen)
						m[x][y] = 8;
					else if (i + 2 == gen) {
						itemMap[x][y] = 12;
						m[x][y] = 1;
					} else {
						itemMap[x][y] = randomItem();
						m[x][y] = 1;
					}
					break;
				}
				// Digs only while some neighbour is still solid; a tile with all four neighbours
				// open ends the tunnel at once.
				if (!allUnsolid(x, y)) {
					int k = random(0, 3);
					boolean moved = false;
					// A step off the grid throws, and the exception is swallowed so that try
					// counts as a failed move.
					try {
						switch (k) {
							case 0:
								if ((Terrain.terrain[m[x][y - 1]].getSolid() && m[x][y - 1] != 4)) {
									m[x][y - 1] = 0;
									y--;
									moved = true;
								}
								break;
							case 1:
								if ((Terrain.terrain[m[x + 1][y]].getSolid() && m[x + 1][y] != 4)) {
									m[x + 1][y] = 0;
									x++;
									moved = true;
								}
								break;
							case 2:
								if ((Terrain.terrain[m[x][y + 1]].getSolid() && m[x][y + 1] != 4)) {
									m[x][y + 1] = 0;
									y++;
									moved = true;
								}
								break;
							case 3:
								if ((Terrain.terrain[m[x - 1][y]].getSolid() && m[x - 1][y] != 4)) {
									m[x - 1][y] = 0;
									x--;
									moved = true;
								}
								break;
						}
					} catch (Exception e) {
					}
					// the tunnel ends in a room once its length is used up
					if (moved && --j < 0) {
						// Same three-way ending as the one after 100 tries.
						if (i + 1 == gen)
							m[x][y] = 8;
						else if (i + 2 == gen) {
							itemMap[x][y] = 12;
							m[x][y] = 1;
						} else {
							itemMap[x][y] = randomItem();
							m[x][y] = 1;
						}
						break;
					}
				} else {
					// Surrounded by open tiles: the tunnel stops here and gets its ending.
					if (i + 1 == gen)
						m[x][y] = 8;
					else if (i + 2 == gen) {
						itemMap[x][y] = 12;
						m[x][y] = 1;
					} else {
						itemMap[x][y] = randomItem();
						m[x][y] = 1;
					}
					break;
				}
			}

		}

		// walls
		for (int x = 0; x < m.length; x++)
			for (int y = 0; y < m[0].length; y++) {
				// Any non-ring solid tile with an open tile among its eight neighbours becomes 2,
				// so open areas are lined with it.
				if (!allALLsolid(x, y) && Terrain.terrain[m[x][y]].getSolid() == true && m[x][y] != 4) {
					m[x][y] = 2;
				}
			}

		// Places 3 to 7 tiles of ids 5, 6, 7 in rotation on plain rock. Example: g = 1 and i = 4
		// place 6, 7, 5, 6.
		int i = random(3, 7);
		int g = random(0, 2);
		while (i > 0) {
			int randx = random(0, m.length - 1);
			int randy = random(0, m[0].length - 1);
			while (m[randx][randy] != 3) {
				randx = random(0, m.length - 1);
				randy = random(0, m[0].length - 1);
			}
			m[randx][randy] = g + 5;
			i--;
			g++;
			g %= 3;
		}

		// Tries random tiles until a slime sits on a tunnel tile; this relies on actors being
		// empty beforehand and on at least one 0 tile existing.
		while (actors.size() < 1) {
			int randx = random(0, m.length - 1);
			int randy = random(0, m[0].length - 1);
			if (m[randx][randy] == 0) {
				actors.add(Actor.newEnemy_Slime(randx, randy));
			}
		}
	}

	// weighted random choice of an item id
	public static int randomItem() {
		// Draws 0 to 62 and subtracts weights in turn: id 1 gets 16, then 2:8, 3:4, 4:2, 5:6, 6:2,
		// 7:2, 8:2, 9:6, 10:5, 11:1, 0:5 and 13:3, and the last value, 62, also gives 1. Id 12
		// never comes out. Example: 30 falls through 16, 8, 4 and 2 and lands in the 6 for id 5.
		int i = R.nextInt(9 * 7);
		i -= 8 * 2;
		if (i < 0) {
			return 1;
		} else {
			i -= 8;
			if (i < 0) {
				return 2;
			} else {
				i -= 4;
				if (i < 0) {
					return 3;
				} else {
					i -= 2;
					if (i < 0) {
						return 4;
					} else {
						i -= 6;
						if (i < 0) {
							return 5;
						} else {
							i -= 2;
							if (i < 0) {
								return 6;
							} else {
								i -= 2;
								if (i < 0) {
									return 7;
								} else {
									i -= 2;
									if (i < 0) {
										return 8;
									} else {
										i -= 6;
										if (i < 0) {
											return 9;
										} else {
											i -= 5;
											if (i < 0) {
												return 10;
											} else {
												i -= 1;
												if (i < 0) {
													return 11;
												} else {
													i -= 5;
													if (i < 0) {
														return 0;
													} else {
														i -= 3;
														if (i < 0) {
															return 13;
														} else {
															return 1;
														}
													}
												}
											}
										}
									}
								}
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Direction codes: 0 up, 1 right, 2 down, 3 left, matching the arrow-key codes; any other
	 * value returns the same tile.
	 */
	public static int[] getNewLoc(int dir, int x, int y) {
		switch (dir) {
			case 0:
				return new int[] { x, y - 1 };
			case 1:
				return new int[] { x + 1, y };
			case 2:
				return new int[] { x, y + 1 };
			case 3:
				return new int[] { x - 1, y };

		}
		return new int[] { x, y };
	}

	/**
	 * True when the tile the actor faces, with getLoc()[2] as the direction, is held now or
	 * planned next by another actor.
	 */
	public static boolean actorCollision(Actor a) {
		int[] alocs = a.getLoc();
		int x = alocs[0], y = alocs[1], d = alocs[2];
		alocs = getNewLoc(d, x, y);
		x = alocs[0];
		y = alocs[1];
		// The player is not in actors, so only non-player actors test against it here.
		if (!a.Player) {
			int[] locs = player.getLoc();
			if (locs[0] == x && locs[1] == y)
				return true;
			locs = player.getPlannedLoc();
			if (locs[0] == x && locs[1] == y)
				return true;
		}
		// Both current and planned tiles count, so two actors cannot step into the same tile on
		// the same update.
		for (Actor A : actors) {
			if (a != A) {
				int[] locs = A.getLoc();
				if (locs[0] == x && locs[1] == y)
					return true;
				locs = A.getPlannedLoc();
				if (locs[0] == x && locs[1] == y)
					return true;
			}
		}

		return false;
	}

	/**
	 * Hits the first occupant of the faced tile, player first, then actors in list order; at most
	 * one actor takes damage.
	 */
	public static void damageActor(Actor a) {
		int[] alocs = a.getLoc();
		int x = alocs[0], y = alocs[1], d = alocs[2];
		int damage = a.getDamage();
		alocs = getNewLoc(d, x, y);
		x = alocs[0];
		y = alocs[1];
		if (!a.Player) {
			int[] locs = player.getLoc();
			if (locs[0] == x && locs[1] == y) {
				player.addHealth(-damage);
				return;
			}
			locs = player.getPlannedLoc();
			if (locs[0] == x && locs[1] == y) {
				player.addHealth(-damage);
				return;
			}
		}
		for (Actor A : actors) {
			if (a != A) {
				int[] locs = A.getLoc();
				if (locs[0] == x && locs[1] == y) {
					A.addHealth(-damage);
					return;
				}
				locs = A.getPlannedLoc();
				if (locs[0] == x && locs[1] == y) {
					A.addHealth(-damage);
					return;
				}
			}
		}

		return;
	}

	/**
	 * Solidity of the neighbour in direction dir; off-grid and unknown directions count as solid.
	 */
	public static boolean isSolid(int dir, int x, int y) {
		try {
			switch (dir) {
				case 0:
					return Terrain.terrain[Map[x][y - 1]].getSolid();
				case 1:
					return Terrain.terrain[Map[x + 1][y]].getSolid();
				case 2:
					return Terrain.terrain[Map[x][y + 1]].getSolid();
				case 3:
					return Terrain.terrain[Map[x - 1][y]].getSolid();

			}
		} catch (Exception e) {
			return true;
		}
		return true;
	}

	/**
	 * Returns the neighbour's terrain id, or 0 when it is off the grid or dir is unknown.
	 */
	public static int getSolid(int dir, int x, int y) {
		try {
			switch (dir) {
				case 0:
					return Map[x][y - 1];
				case 1:
					return Map[x + 1][y];
				case 2:
					return Map[x][y + 1];
				case 3:
					return Map[x - 1][y];

			}
		} catch (Exception e) {
			return 0;
		}
		return 0;
	}

	/**
	 * Writes a terrain id into the neighbour tile; off-grid writes are dropped and the result is
	 * always 0.
	 */
	public static int setSolid(int dir, int x, int y, int i) {
		try {
			switch (dir) {
				case 0:
					Map[x][y - 1] = i;
					break;
				case 1:
					Map[x + 1][y] = i;
					break;
				case 2:
					Map[x][y + 1] = i;
					break;
				case 3:
					Map[x - 1][y] = i;
					break;

			}
		} catch (Exception e) {
		}
		return 0;
	}

	/**
	 * The same as setSolid, but writes into itemMap.
	 */
	public static int setItem(int dir, int x, int y, int i) {
		try {
			switch (dir) {
				case 0:
					itemMap[x][y - 1] = i;
					break;
				case 1:
					itemMap[x + 1][y] = i;
					break;
				case 2:
					itemMap[x][y + 1] = i;
					break;
				case 3:
					itemMap[x - 1][y] = i;
					break;

			}
		} catch (Exception e) {
		}
		return 0;
	}

	/**
	 * True when no on-grid orthogonal neighbour is solid; off-grid neighbours are ignored.
	 */
	public static boolean allUnsolid(int x, int y) {
		try {
			if (Terrain.terrain[Map[x][y - 1]].getSolid())
				return false;
		} catch (Exception E) {
		}
		try {
			if (Terrain.terrain[Map[x][y + 1]].getSolid())
				return false;
		} catch (Exception E) {
		}
		try {
			if (Terrain.terrain[Map[x + 1][y]].getSolid())
				return false;
		} catch (Exception E) {
		}
		try {
			if (Terrain.terrain[Map[x - 1][y]].getSolid())
				return false;
			else
				return true;
		} catch (Exception E) {
			return true;
		}
	}

	/**
	 * Checks up, down, right, left in that order and returns true only when a passable neighbour
	 * follows a solid one. Example: up solid and down open gives true, while up open and the rest
	 * solid gives false.
	 */
	public static boolean allDifferent(int x, int y) {
		boolean bools[] = new boolean[4];
		boolean checked[] = { false, false, false, false };
		try {
			bools[0] = Terrain.terrain[Map[x][y - 1]].getSolid();
			checked[0] = true;
		} catch (Exception E) {
		}
		try {
			bools[1] = Terrain.terrain[Map[x][y + 1]].getSolid();
			checked[1] = true;
		} catch (Exception E) {
		}
		try {
			bools[2] = Terrain.terrain[Map[x + 1][y]].getSolid();
			checked[2] = true;
		} catch (Exception E) {
		}
		try {
			bools[3] = Terrain.terrain[Map[x - 1][y]].getSolid();
			checked[3] = true;
		} catch (Exception E) {
		}
		boolean check = false;
		for (int i = 0; i < 4; i++) {
			if (checked[i]) {
				if (!check)
					check = bools[i];
				else if (check != bools[i]) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * True when every on-grid orthogonal neighbour is solid; a missing left neighbour counts as
	 * solid.
	 */
	public static boolean allsolid(int x, int y) {
		try {
			if (!Terrain.terrain[Map[x][y - 1]].getSolid())
				return false;
		} catch (Exception E) {
		}
		try {
			if (!Terrain.terrain[Map[x][y + 1]].getSolid())
				return false;
		} catch (Exception E) {
		}
		try {
			if (!Terrain.terrain[Map[x + 1][y]].getSolid())
				return false;
		} catch (Exception E) {
		}
		try {
			if (Terrain.terrain[Map[x - 1][y]].getSolid())
				return true;
			else
				return false;
		} catch (Exception E) {
			return true;
		}
	}

	/**
	 * The eight-neighbour version of allsolid; off-grid cells count as solid, so a corner of the
	 * ring can return true.
	 */
	public static boolean allALLsolid(int x, int y) {
		try {
			if (!Terrain.terrain[Map[x][y - 1]].getSolid())
				return false;
		} catch (Exception E) {
		}
		try {
			if (!Terrain.terrain[Map[x][y + 1]].getSolid())
				return false;
		} catch (Exception E) {
		}
		try {
			if (!Terrain.terrain[Map[x + 1][y]].getSolid())
				return false;
		} catch (Exception E) {
		}
		try {
			if (!Terrain.terrain[Map[x - 1][y]].getSolid())
				return false;
		} catch (Exception E) {
		}
		try {
			if (!Terrain.terrain[Map[x - 1][y - 1]].getSolid())
				return false;
		} catch (Exception E) {
		}
		try {
			if (!Terrain.terrain[Map[x - 1][y + 1]].getSolid())
				return false;
		} catch (Exception E) {
		}
		try {
			if (!Terrain.terrain[Map[x + 1][y - 1]].getSolid())
				return false;
		} catch (Exception E) {
		}
		try {
			if (Terrain.terrain[Map[x + 1][y + 1]].getSolid())
				return true;
			else
				return false;
		} catch (Exception E) {
			return true;
		}
	}

	/**
	 * Inclusive range with the bounds in either order. Example: random(3, 9) is nextInt(7) + 3, so
	 * 3 to 9.
	 */
	public static int random(int i, int j) {
		return R.nextInt(Math.max(i, j) - Math.min(i, j) + 1) + Math.min(i, j);
	}

	/////////////////////////////////////////////////////////////////////////////
	///////////////////////////// PAINT PORTION /////////////////////////////////
	/////////////////////////////////////////////////////////////////////////////

	Image img;
	/**
	 * Back buffer, recreated on every paint so the whole frame appears in a single drawImage.
	 */
	Graphics graph;

	@Override
	public void paint(Graphics g) {
		img = createImage(640, 480);
		graph = img.getGraphics();
		currentTime = System.currentTimeMillis();
		test = System.currentTimeMillis();
		// Target end time of the frame: the start plus the current budget in milliseconds.
		long W = System.currentTimeMillis() + fpsnum;
		if (gameState == 0) {
			paintMenu(graph);
		} else if (gameState == 1) {
			updateComponent();
			paintComponent(graph);
			paintGUIComponent(graph);
			// Checked after drawing, so the frame in which health reaches 0 still shows play.
			if (player.getHealth() <= 0)
				gameState = 2;
		} else if (gameState == 2) {
			paintGameOver(graph);
		}
		g.drawImage(img, 0, 0, this);
		long W2 = System.currentTimeMillis();
		// Sleeps out the rest of the budget, so a frame lasts at least fpsnum ms.
		if (W - W2 > 0)
			WAIT(W - W2);
		test = System.currentTimeMillis() - test;
		every += test;
		// Moves the budget by 1 ms per frame so frame time drifts toward 50 ms, about 20 frames
		// per second.
		if (test > 50)
			fpsnum--;
		if (test < 50)
			fpsnum++;
		if (fpsnum < 0)
			fpsnum = 0;
		// Running mean of frame times within the current second. Example: 40 then 60 gives 40,
		// then 40 + 20 / 2 = 50.
		avg += (test - avg) / (++all);
		// About once a second: fps becomes 1000 / avg, totalavg folds avg into a mean over all
		// seconds, and the spare milliseconds carry over.
		if (every >= 1000) {
			totalavg += (avg - totalavg) / (++totaltotal);
			fps = 1000. / avg;
			every = every - 1000;
			all = 0;
			avg = 0;
		}
		// Queues the next paint, which keeps the frame loop running without a timer.
		repaint();
	}

	/**
	 * Starts at 30 and is first recomputed after about a second of frames.
	 */
	public static double fps = 30;

	public static double completeTime = 0;

	public static long currentTime = 0;
	int TT = 0;
	double avg = 0, test = 0, every = 0;
	long total = 1, all = 0, totaltotal = 0;
	double totalavg = 0;
	public long W = System.currentTimeMillis();
	/**
	 * Frame budget in milliseconds; it never goes below 0.
	 */
	int fpsnum = 10;


	/**
	 * Sleeps the calling thread; an interrupt only prints its stack trace.
	 */
	public static void WAIT(long m) {
		try {
			Thread.sleep(m);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

	public void paintMenu(Graphics g) {
		g.drawImage(Sprite.menu, 0, 0, null);
		g.drawImage(Sprite.menuover, 0, 0, null);
	}

	public void paintGameOver(Graphics g) {
		g.drawImage(Sprite.gameOver, 0, 0, null);
		int center1 = 238;
		// Digit fields 4 and 5 slots wide; the gem count adds shards and all three gem colours.
		drawNumbers(g, center1 + 52, 180, floor + 1, 4);
		drawNumbers(g, center1 + 52, 230, coins, 5);
		g.drawImage(Sprite.infoback, center1, 217, null);
		// The coin icon grows by tier: under 25, under 50, under 100, then 100 and up; with no
		// coins it is left out.
		if (coins != 0) {
			if (coins < 25)
				g.drawImage(Sprite.itemSprites[0][0], center1 + 3, 220, null);
			else if (coins < 50)
				g.drawImage(Sprite.itemSprites[0][1], center1 + 3, 220, null);
			else if (coins < 100)
				g.drawImage(Sprite.itemSprites[0][2], center1 + 3, 220, null);
			else
				g.drawImage(Sprite.itemSprites[0][3], center1 + 3, 220, null);
		}
		g.drawImage(Sprite.infoback, center1, 267, null);
		g.drawImage(Sprite.itemSprites[1][0], center1 + 3, 270, null);
		drawNumbers(g, center1 + 52, 280, redGem + blueGem + greenGem + gemShards, 3);
	}

	public void paintGUIComponent(Graphics g) {
		// The bottom bar shows coins, gems, keys and the door key, with the floor number at the
		// top right.
		player.drawHealth(20, 35, g);
		drawNumbers(g, 72, 440, coins, 5);
		g.drawImage(Sprite.infoback, 20, 423, null);
		if (coins != 0) {
			if (coins < 25)
				g.drawImage(Sprite.itemSprites[0][0], 23, 426, null);
			else if (coins < 50)
				g.drawImage(Sprite.itemSprites[0][1], 23, 426, null);
			else if (coins < 100)
				g.drawImage(Sprite.itemSprites[0][2], 23, 426, null);
			else
				g.drawImage(Sprite.itemSprites[0][3], 23, 426, null);
		}
		g.drawImage(Sprite.infoback, 196, 423, null);
		g.drawImage(Sprite.itemSprites[1][0], 199, 426, null);
		drawNumbers(g, 248, 440, redGem + blueGem + greenGem + gemShards, 3);
		g.drawImage(Sprite.infoback, 324, 423, null);
		g.drawImage(Sprite.itemSprites[2][0], 327, 426, null);
		drawNumbers(g, 376, 440, keyCount, 2);
		g.drawImage(Sprite.infoback, 436, 423, null);
		if (doorKey)
			g.drawImage(Sprite.itemSprites[2][3], 439, 426, null);
		drawNumbers(g, 550, 35, floor + 1, 4);
	}

	/**
	 * Sight and paths are rebuilt from the player's tile on every frame before drawing.
	 */
	public void paintComponent(Graphics g) {
		int l[] = player.getLoc();
		reseen(l[0], l[1]);
		pathMap = newPathMap(player.getLoc()[0], player.getLoc()[1]);
		// Ten passes, each drawing row by row from the top; the pass number goes to Terrain.draw
		// as its layer.
		for (int i = 0; i < 10; i++) {
			for (int y = 0; y < Map[0].length; y++) {
				// Items, enemies and the player for a row are drawn in pass 6 just before that
				// row's terrain. Terrain passes 6 to 9 of the same row, and passes 7 to 9 of all
				// rows, therefore land on top of them.
				if (i == 6) {
					for (int x = 0; x < Map.length; x++) {
						Item.itemTypes[itemMap[x][y]].draw(x * 40, y * 40, g);
					}
					for (int x = 0; x < Map.length; x++) {
						for (Actor A : actors) {
							int loca[] = A.getLoc();
							// Enemies show only on tiles in current sight; the player is always
							// drawn.
							if (loca[0] == x && loca[1] == y && viewing[x][y])
								A.draw(g);
						}
						int loc[] = player.getLoc();
						if (loc[0] == x && loc[1] == y)
						player.draw(g);
					}
				}
				for (int x = 0; x < Map.length; x++) {
					Terrain.terrain[Map[x][y]].draw(x * 40, y * 40, g, i);
					// The shroud goes last, over every terrain layer.
					if (i == 9)
						drawShroud(g, x, y);
				}
			}
		}
	}

	/**
	 * The player acts before the enemies, and each enemy picks its move with aiAct before acting.
	 */
	public void updateComponent() {
		// Only the most recently pressed arrow moves the player, and only while it is held.
		if (keys[recentKey])
			player.walk(recentKey);
		player.act();
		for (Actor A : actors) {
			A.aiAct();
			A.act();
		}
	}

	public void drawBox(Graphics g, int x, int y) {
		g.drawImage(Sprite.numback[0][0], x - 16, y - 3, null);
		g.drawImage(Sprite.numback[1][0], x, y - 3, null);
		g.drawImage(Sprite.numback[1][0], x + 16, y - 3, null);
		g.drawImage(Sprite.numback[2][0], x + 32, y - 3, null);
	}

	/**
	 * Draws a background strip L + 2 pieces wide, from x - 16 to x + 16L, then right-aligns the
	 * digits in L slots. Example: num 42 with L = 5 puts 4 at x + 48 and 2 at x + 64.
	 */
	public void drawNumbers(Graphics g, int x, int y, int num, int L) {
		for (int i = 0; i < L + 2; i++) {
			if (i == 0)
				g.drawImage(Sprite.numback[0][0], x + (i) * 16 - 16, y - 3, null);
			else if (i == (L + 1))
				g.drawImage(Sprite.numback[2][0], x + (i) * 16 - 16, y - 3, null);
			else
				g.drawImage(Sprite.numback[1][0], x + (i) * 16 - 16, y - 3, null);
		}
		String numString = "" + num;
		int numlength = numString.length();
		// Characters other than digits, such as a minus sign, match no case and are skipped.
		for (int i = 0; i < numlength; i++) {
			switch (numString.charAt(i)) {
				case '0':
					g.drawImage(Sprite.numbers[0][0], x + (i + (L - numlength)) * 16, y, null);
					break;
				case '1':
					g.drawImage(Sprite.numbers[1][0], x + (i + (L - numlength)) * 16, y, null);
					break;
				case '2':
					g.drawImage(Sprite.numbers[2][0], x + (i + (L - numlength)) * 16, y, null);
					break;
				case '3':
					g.drawImage(Sprite.numbers[3][0], x + (i + (L - numlength)) * 16, y, null);
					break;
				case '4':
					g.drawImage(Sprite.numbers[4][0], x + (i + (L - numlength)) * 16, y, null);
					break;
				case '5':
					g.drawImage(Sprite.numbers[5][0], x + (i + (L - numlength)) * 16, y, null);
					break;
				case '6':
					g.drawImage(Sprite.numbers[6][0], x + (i + (L - numlength)) * 16, y, null);
					break;
				case '7':
					g.drawImage(Sprite.numbers[7][0], x + (i + (L - numlength)) * 16, y, null);
					break;
				case '8':
					g.drawImage(Sprite.numbers[8][0], x + (i + (L - numlength)) * 16, y, null);
					break;
				case '9':
					g.drawImage(Sprite.numbers[9][0], x + (i + (L - numlength)) * 16, y, null);
					break;
			}
		}

	}

	@Override
	public void keyTyped(KeyEvent e) {

	}

	@Override
	public void keyPressed(KeyEvent e) {
		// Space starts a game from the menu, uses an item in play and returns to the menu from
		// game over.
		switch (e.getKeyCode()) {
			case KeyEvent.VK_SPACE:
				if (gameState == 0) {
					gameState = 1;
					newGame();
				} else if (gameState == 1) {
					System.out.println("yes");
					player.useItem();
				} else if (gameState == 2) {
					gameState = 0;
				}
				break;
			case KeyEvent.VK_1:
				// Works in any state.
				deshroudAll();
				break;
			case KeyEvent.VK_ESCAPE:
				if (gameState == 0) {
					// On the menu, Escape hides and disposes the window; during play or game over
					// it returns to the menu.
					Start.setVisible(false);
					Start.dispose();
				} else if (gameState == 1) {
					gameState = 0;
				} else if (gameState == 2)
					gameState = 0;
				break;
			case KeyEvent.VK_DOWN:
				keys[2] = true;
				recentKey = 2;
				break;
			case KeyEvent.VK_UP:
				keys[0] = true;
				recentKey = 0;
				break;
			case KeyEvent.VK_LEFT:
				keys[3] = true;
				recentKey = 3;
				break;
			case KeyEvent.VK_RIGHT:
				keys[1] = true;
				recentKey = 1;
				break;
		}
	}

	/**
	 * Held flags for up, right, down and left, by direction code.
	 */
	public boolean keys[] = { false, false, false, false };
	/**
	 * Direction of the last arrow pressed; releasing a key does not change it.
	 */
	public int recentKey = 0;

	@Override
	public void keyReleased(KeyEvent e) {
		// Clears only the held flag, so releasing the recent arrow stops movement even if another
		// arrow is still down.
		switch (e.getKeyCode()) {
			case KeyEvent.VK_DOWN:
				keys[2] = false;
				break;
			case KeyEvent.VK_UP:
				keys[0] = false;
				break;
			case KeyEvent.VK_LEFT:
				keys[3] = false;
				break;
			case KeyEvent.VK_RIGHT:
				keys[1] = false;
				break;
		}
	}

}

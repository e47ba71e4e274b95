/*
 * Drives the running game through the static state imported from MinersDelight and through its
 * window Start, which stays open for the whole class. The game is launched once, and before each
 * test it is set back to the menu. Tests read and change state only on the Swing event thread,
 * through edt and get. Key presses go straight to the window's listeners through key and release,
 * and waitFor polls for changes that arrive later. Most tests call play, which starts a game and
 * then swaps the generated floor for a known one built by stone; drawn and assertDrew check
 * painting by recording drawImage calls.
 */
package src;

import static org.junit.Assert.*;
import static src.MinersDelight.*;

import java.awt.Graphics;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.Robot;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.image.BufferedImage;
import java.awt.image.ImageObserver;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.function.Consumer;

import javax.swing.DebugGraphics;
import javax.swing.SwingUtilities;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

// The game as main starts it, on the display that xvfb-run gives; keys go to the window's own key listener on the Swing thread.
public class MinersDelightTest {

	@BeforeClass
	public static void start() throws Exception {
		// Called with no arguments and only once, so every test shares one game and its static
		// state; each test sets whatever it relies on before asserting.
		main(new String[0]);
		waitFor("the window", () -> Start.isShowing());
	}

	@Before
	public void toMenu() throws Exception {
		// Going back to the menu (state 0) lets the first SPACE in play start a fresh game instead
		// of acting inside one that is still running.
		edt(() -> gameState = 0);
	}

	@Test
	public void startOpensTheMenuWindow() throws Exception {
		assertEquals("Miner's Delight", Start.getTitle());
		assertEquals(640, Start.getWidth());
		assertEquals(480, Start.getHeight());
		assertSame(Sprite.playerSprite[2][0], Start.getIconImage());
		// Gives the window time to paint before the screen capture, because the pixel checks
		// compare against what is actually on the display.
		Thread.sleep(300);
		BufferedImage screen = screen();
		assertEquals(((BufferedImage) Sprite.menu).getRGB(320, 300), screen.getRGB(320, 300));
		assertEquals(((BufferedImage) Sprite.menuover).getRGB(5, 5), screen.getRGB(5, 5));
	}

	@Test
	public void spaceStartsAFreshFloorAndPrintsItsPathMap() throws Exception {
		// Every counter is given a non-zero value and health is lowered by 2, so the asserts after
		// SPACE can show that a new game resets each of them.
		edt(() -> {
			coins = 7;
			floor = 3;
			keyCount = 2;
			doorKey = true;
			ItemType = 0;
			player.addHealth(-2);
		});
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		PrintStream old = System.out;
		// Output is redirected only while SPACE is handled, so the path map printed for the new
		// floor is captured; the finally block restores the old stream even when a step fails.
		System.setOut(new PrintStream(out, true));
		short[][] expected;
		try {
			key(KeyEvent.VK_SPACE);
			// The map is recomputed from the start cell (8,6) on the same floor, to give the
			// values that the printed rows must match.
			expected = get(() -> newPathMap(8, 6));
		} finally {
			System.setOut(old);
		}
		edt(() -> {
			assertEquals(1, gameState);
			assertArrayEquals(new int[] { 8, 6, 2 }, player.getLoc());
			assertEquals(3, player.getHealth());
			assertEquals(0, coins + keyCount + floor + gemShards + blueGem + greenGem + redGem);
			assertFalse(doorKey);
			assertEquals(2, ItemType);
			assertEquals(1, actors.size());
		});
		// Each printed row is one y, with 16 space-separated cells for x 0 to 15, and a value of
		// 100 or more prints as XX; for example an unreachable 1000 shows as XX and a 3 shows as
		// 3.
		String[] rows = out.toString().trim().split("\\R");
		assertEquals(12, rows.length);
		for (int y = 0; y < 12; y++) {
			String[] cells = rows[y].trim().split(" +");
			for (int x = 0; x < 16; x++)
				assertEquals(x + "," + y, expected[x][y] >= 100 ? "XX" : "" + expected[x][y], cells[x]);
		}
	}

	@Test
	public void arrowsWalkUntilAWallOrASlime() throws Exception {
		play(10);
		// The slime sits on an opened cell above the tunnel end, and its nextAct is set far ahead,
		// so that the later check on slime.x stays at 10.
		Actor slime = get(() -> {
			Map[10][5] = 0;
			Actor s = Actor.newEnemy_Slime(10, 5);
			s.nextAct = 1 << 30;
			actors.add(s);
			return s;
		});
		// A one-element array lets the lambda record whether any walking frame (a non-zero state)
		// appeared during the walk.
		boolean[] stepped = { false };
		// RIGHT is never released here, so the player keeps walking until x 10, where the stone at
		// (11,6) stops them.
		key(KeyEvent.VK_RIGHT);
		waitFor("the walk to the wall", () -> {
			stepped[0] |= player.state != 0;
			return player.x == 10 && player.action == 0;
		});
		assertTrue("walking frames step", stepped[0]);
		Thread.sleep(500);
		// UP is pressed while RIGHT is still held; the slime at (10,5) blocks the move, so only
		// the facing changes, to 0.
		key(KeyEvent.VK_UP);
		Thread.sleep(500);
		edt(() -> assertArrayEquals("the wall and the slime block", new int[] { 10, 6, 0 }, player.getLoc()));
		assertEquals(10, slime.x);
		// LEFT is pressed last and wins over the still-held UP and RIGHT; once all three are
		// released, the step that has started finishes at x 9.
		key(KeyEvent.VK_LEFT);
		waitFor("the last key pressed wins", () -> player.action == 1 && player.direction == 3);
		release(KeyEvent.VK_LEFT);
		release(KeyEvent.VK_UP);
		release(KeyEvent.VK_RIGHT);
		waitFor("the step", () -> player.x == 9 && player.action == 0);
	}

	@Test
	public void fogLiftsTwoStepsAlongOpenGroundAndKeyOneLiftsAll() throws Exception {
		play(11);
		// From (8,6), cells up to two steps away along open ground are lit: (10,6) is two steps
		// away and (11,6) is three, so (11,6) is only marked as seen.
		Thread.sleep(200);
		edt(() -> {
			assertTrue(viewing[10][6]);
			assertFalse(viewing[11][6]);
			assertTrue("seen beside what is lit", shroudMap[11][6]);
			assertFalse("never seen", shroudMap[12][6] || shroudMap[1][1]);
		});
		key(KeyEvent.VK_RIGHT);
		waitFor("the walk", () -> player.x == 11 && player.action == 0);
		release(KeyEvent.VK_RIGHT);
		edt(() -> {
			// At x 11, (9,6) is two steps back and lit, while (7,6), four steps back, is dark but
			// still marked seen from before.
			assertTrue(viewing[11][6] && viewing[9][6]);
			assertFalse(viewing[7][6]);
			assertTrue("once seen stays seen", shroudMap[7][6]);
		});
		key(KeyEvent.VK_1);
		edt(() -> {
			for (boolean[] column : shroudMap)
				for (boolean seen : column)
					assertTrue(seen);
		});
	}

	@Test
	public void walkingOverItemsPicksThemUpAndOpensAChest() throws Exception {
		play(11);
		edt(() -> {
			// In order along the path: a coin worth 5 (item 1), a key (9), then a chest (10),
			// which uses up that key and turns into 11.
			itemMap[9][6] = 1;
			itemMap[10][6] = 9;
			itemMap[11][6] = 10;
		});
		key(KeyEvent.VK_RIGHT);
		waitFor("the walk", () -> player.x == 11 && player.action == 0);
		release(KeyEvent.VK_RIGHT);
		edt(() -> {
			assertEquals(0, itemMap[9][6] + itemMap[10][6]);
			assertEquals("the chest stays, opened", 11, itemMap[11][6]);
			assertEquals("the key is spent", 0, keyCount);
			// The coin gives 5, so coins from 15 to 25 in steps of 5 mean the chest gave 10 to 20.
			assertTrue("" + coins, coins >= 15 && coins <= 25 && coins % 5 == 0);
		});
	}

	@Test
	public void everyItemTakesItsEffect() throws Exception {
		// With no tunnel the player stands on (8,6), so an item placed there is picked up without
		// any movement.
		play(8);
		// Each row is an item id followed by the counts it must leave behind once every counter
		// has been zeroed.
		int[][] effects = { // item, coins, gem shards, blue, green, red, keys
				{ 1, 5, 0, 0, 0, 0, 0 }, { 2, 10, 0, 0, 0, 0, 0 }, { 3, 15, 0, 0, 0, 0, 0 }, { 4, 20, 0, 0, 0, 0, 0 },
				{ 5, 0, 1, 0, 0, 0, 0 }, { 6, 0, 0, 1, 0, 0, 0 }, { 7, 0, 0, 0, 1, 0, 0 }, { 8, 0, 0, 0, 0, 1, 0 },
				{ 9, 0, 0, 0, 0, 0, 1 } };
		for (int[] e : effects) {
			edt(() -> {
				coins = gemShards = blueGem = greenGem = redGem = keyCount = 0;
				itemMap[8][6] = e[0];
			});
			waitFor("item " + e[0], () -> itemMap[8][6] == 0);
			edt(() -> assertArrayEquals("item " + e[0], e,
					new int[] { e[0], coins, gemShards, blueGem, greenGem, redGem, keyCount }));
		}
		edt(() -> itemMap[8][6] = 12);
		waitFor("the door key", () -> doorKey && itemMap[8][6] == 0);
		edt(() -> {
			coins = 0;
			keyCount = 3;
			itemMap[8][6] = 13;
		});
		// A frozen chest (13) opened with 3 keys becomes 14 and leaves 1 key, so it costs 2 keys.
		waitFor("the frozen chest", () -> itemMap[8][6] == 14);
		edt(() -> {
			assertEquals(1, keyCount);
			assertTrue("" + coins, coins >= 15 && coins <= 50 && coins % 5 == 0);
		});
	}

	@Test
	public void chestsStayShutWithoutEnoughKeys() throws Exception {
		play(8);
		edt(() -> {
			coins = 0;
			keyCount = 0;
			// One chest needs 1 key and there are none; the frozen chest (13) costs 2 keys and the
			// player will have only 1, so both must stay shut.
			itemMap[8][6] = 10;
			itemMap[8][5] = 13;
		});
		Thread.sleep(200);
		edt(() -> {
			assertEquals(10, itemMap[8][6]);
			keyCount = 1;
			// Moves the player straight onto the frozen chest, facing 0, without walking.
			player.newLoc(8, 5, 0);
		});
		Thread.sleep(200);
		edt(() -> {
			assertEquals(13, itemMap[8][5]);
			assertEquals(1, keyCount);
			assertEquals(0, coins);
		});
	}

	@Test
	public void bombBlowsTheFacedWallButNotTheBorder() throws Exception {
		play(8);
		// Each row holds the wall placed at (8,7), then the expected Map and itemMap values there
		// after SPACE. The cell is below the player, who faces 2 after a new game. Walls 2 and 3
		// clear to nothing, 5, 6 and 7 clear and leave items 8, 6 and 7, and the border 4 stays.
		int[][] blasts = { { 2, 0, 0 }, { 3, 0, 0 }, { 5, 0, 8 }, { 6, 0, 6 }, { 7, 0, 7 }, { 4, 4, 0 } };
		for (int[] b : blasts) {
			edt(() -> {
				Map[8][7] = b[0];
				itemMap[8][7] = 0;
			});
			key(KeyEvent.VK_SPACE);
			edt(() -> assertArrayEquals("wall " + b[0], b, new int[] { b[0], Map[8][7], itemMap[8][7] }));
		}
	}

	@Test
	public void theDoorTakesTheDoorKeyDownAFloor() throws Exception {
		play(10);
		edt(() -> {
			// The door at (9,6) is passed on the way right before the door key at (10,6) is taken,
			// so it has to stay shut then and open on the step back.
			Map[9][6] = 8;
			itemMap[10][6] = 12;
			coins = 40;
			keyCount = 1;
			gemShards = 2;
		});
		key(KeyEvent.VK_RIGHT);
		waitFor("the walk over the door", () -> player.x == 10 && player.action == 0);
		release(KeyEvent.VK_RIGHT);
		edt(() -> {
			assertEquals("no door key, no way down", 0, floor);
			assertTrue(doorKey);
		});
		key(KeyEvent.VK_LEFT);
		waitFor("the step back", () -> player.action == 1);
		release(KeyEvent.VK_LEFT);
		waitFor("the next floor", () -> floor == 1);
		edt(() -> {
			assertArrayEquals(new int[] { 8, 6, 2 }, player.getLoc());
			assertEquals(1, floor);
			assertFalse(doorKey);
			// Going down keeps coins, keys and gem shards but uses up the door key and puts the
			// player back at (8,6) facing 2.
			assertArrayEquals(new int[] { 40, 1, 2 }, new int[] { coins, keyCount, gemShards });
			assertEquals(1, count(Map, 8));
		});
	}

	@Test
	public void theSlimeComesCloseAndHits() throws Exception {
		play(11);
		Actor slime = get(() -> {
			// The slime starts at the end of the tunnel and must close in to (9,6), next to the
			// player, before it hits; waitFor stops at the first hit, so health is exactly 3 - 1.
			Actor s = Actor.newEnemy_Slime(11, 6);
			actors.add(s);
			return s;
		});
		waitFor("a hit", () -> player.getHealth() < 3);
		edt(() -> {
			assertEquals(2, player.getHealth());
			assertArrayEquals(new int[] { 9, 6 }, new int[] { slime.x, slime.y });
		});
	}

	@Test
	public void noHeartsLeftEndsTheGameUntilANewOne() throws Exception {
		play(8);
		edt(() -> {
			floor = 2;
			coins = 30;
			gemShards = 3;
			player.addHealth(-3);
		});
		waitFor("game over", () -> gameState == 2);
		Thread.sleep(300);
		assertEquals(((BufferedImage) Sprite.gameOver).getRGB(600, 450), screen().getRGB(600, 450));
		List<Object[]> drawn = drawn(g -> Start.paintGameOver(g));
		// Digits are 16 pixels apart: 30 coins are drawn as numbers[3] at x 338 and numbers[0] at
		// x 354. Floor 2 is drawn as numbers[3], as floor 1 is drawn as numbers[2] in the status
		// bar test.
		assertDrew(drawn, Sprite.numbers[3][0], 338, 180);
		assertDrew(drawn, Sprite.numbers[3][0], 338, 230);
		assertDrew(drawn, Sprite.numbers[0][0], 354, 230);
		assertDrew(drawn, Sprite.numbers[3][0], 322, 280);
		// From game over, the first SPACE only returns to the menu and a second one starts a new
		// game; ESC also returns to the menu.
		key(KeyEvent.VK_SPACE);
		edt(() -> assertEquals(0, gameState));
		key(KeyEvent.VK_SPACE);
		edt(() -> {
			assertEquals(1, gameState);
			assertEquals(3, player.getHealth());
			assertEquals(0, floor + coins + gemShards);
			player.addHealth(-3);
		});
		waitFor("game over again", () -> gameState == 2);
		key(KeyEvent.VK_ESCAPE);
		edt(() -> assertEquals(0, gameState));
	}

	@Test
	public void escapeInPlayGoesBackToTheMenu() throws Exception {
		play(8);
		key(KeyEvent.VK_ESCAPE);
		edt(() -> assertEquals(0, gameState));
		// Leaving play with ESC keeps the window displayable, so the same window shows the menu
		// again.
		assertTrue(Start.isDisplayable());
	}

	@Test
	public void statusBarShowsHeartsCoinsGemsKeysDoorKeyAndFloor() throws Exception {
		play(8);
		edt(() -> {
			player.addHealth(-1);
			gemShards = 1;
			blueGem = 1;
			keyCount = 1;
			doorKey = true;
			floor = 1;
			coins = 30;
		});
		List<Object[]> drawn = drawn(g -> Start.paintGUIComponent(g));
		assertDrew(drawn, Sprite.hearts[0][0], 46, 35);
		assertDrew(drawn, Sprite.hearts[1][0], 72, 35);
		assertDrew(drawn, Sprite.numbers[3][0], 120, 440);
		assertDrew(drawn, Sprite.numbers[0][0], 136, 440);
		assertDrew(drawn, Sprite.numbers[2][0], 280, 440);
		assertDrew(drawn, Sprite.numbers[1][0], 392, 440);
		assertDrew(drawn, Sprite.itemSprites[2][3], 439, 426);
		assertDrew(drawn, Sprite.numbers[2][0], 598, 35);
		// Each pair is a coin total and the index of the coin icon it must draw at (23,426).
		int[][] coinIcons = { { 10, 0 }, { 30, 1 }, { 60, 2 }, { 200, 3 } };
		for (int[] c : coinIcons) {
			edt(() -> coins = c[0]);
			assertDrew(drawn(g -> Start.paintGUIComponent(g)), Sprite.itemSprites[0][c[1]], 23, 426);
		}
	}

	@Test
	public void everyFloorKeepsTheGeneratorsPromises() throws Exception {
		for (int n = 0; n < 100; n++) {
			edt(() -> {
				// The list is replaced before each floor because generation adds its slime to
				// actors, and the check expects exactly one actor.
				actors = new ArrayList<Actor>();
				generateMap(Map);
				short[][] paths = newPathMap(8, 6);
				for (int x = 0; x < 16; x++)
					for (int y = 0; y < 12; y++) {
						boolean border = x == 0 || y == 0 || x == 15 || y == 11;
						assertEquals(border, Map[x][y] == 4);
						if (x >= 7 && x <= 8 && y >= 5 && y <= 6)
							assertEquals(1, Map[x][y]);
						// Every cell that is not solid must be reachable from the start, with a
						// path value below 1000.
						if (!Terrain.terrain[Map[x][y]].getSolid())
							assertTrue("open ground is reached", paths[x][y] < 1000);
						// allALLsolid must be true at stone and gem walls and false at dirt walls.
						if (Map[x][y] == 3 || Map[x][y] >= 5 && Map[x][y] <= 7)
							assertTrue("stone stands off open ground", allALLsolid(x, y));
						if (Map[x][y] == 2)
							assertFalse("dirt walls line open ground", allALLsolid(x, y));
					}
				assertEquals(1, count(Map, 8));
				assertEquals(1, count(itemMap, 12));
				int gems = count(Map, 5) + count(Map, 6) + count(Map, 7);
				assertTrue("" + gems, gems >= 3 && gems <= 7);
				assertEquals(1, actors.size());
				assertEquals(0, Map[actors.get(0).x][actors.get(0).y]);
			});
		}
	}

	@Test
	public void pathMapCountsStepsAlongOpenGround() throws Exception {
		short[][] paths = get(() -> {
			// Opens (9,6) and (9,7) with the door at (9,8): the path 8,6 to 9,6 to 9,7 to 9,8
			// gives 3 at the door, while stone such as (8,7) keeps 1000.
			stone();
			Map[9][6] = 0;
			Map[9][7] = 0;
			Map[9][8] = 8;
			return newPathMap(8, 6);
		});
		assertEquals(0, paths[8][6]);
		assertEquals(1, paths[7][6]);
		assertEquals(2, paths[7][5]);
		assertEquals(3, paths[9][8]);
		assertEquals(1000, paths[8][7]);
		assertEquals(1000, paths[12][6]);
	}

	@Test
	public void flippingASpriteSetMirrorsEachWholeCell() {
		BufferedImage[][] slime = Sprite.imaging(Sprite.getbuff("slime.png"), 40, 40);
		// Marks the top-left pixel of cell [1][0] red; after the flip, the mark is at x 39 of that
		// same 40×40 cell, so each cell is mirrored in place.
		slime[1][0].setRGB(0, 0, 0xffff0000);
		BufferedImage[][] flipped = Sprite.horizontalflipSet(slime);
		assertEquals(40, flipped[1][0].getWidth());
		assertEquals(40, flipped[1][0].getHeight());
		assertEquals(0xffff0000, flipped[1][0].getRGB(39, 0));
	}

	// a new game, then a floor of stone around the start room and no slime, with a tunnel right of the player to x
	static void play(int x) throws Exception {
		// SPACE from the menu that the @Before step set up; stone then replaces the generated
		// floor, and x 8 opens no tunnel.
		key(KeyEvent.VK_SPACE);
		edt(() -> {
			assertEquals(1, gameState);
			stone();
			for (int i = 9; i <= x; i++)
				Map[i][6] = 0;
		});
	}

	static void stone() {
		// Clearing actors removes the generated slime; row 0, row 11, column 0 and column 15 are
		// left as they are.
		actors.clear();
		for (int x = 1; x < 15; x++)
			for (int y = 1; y < 11; y++) {
				itemMap[x][y] = 0;
				Map[x][y] = (x == 7 || x == 8) && (y == 5 || y == 6) ? 1 : 3;
			}
	}

	static int count(int[][] m, int value) {
		int n = 0;
		for (int[] column : m)
			for (int v : column)
				if (v == value)
					n++;
		return n;
	}

	static BufferedImage screen() throws Exception {
		// Captures only the window's own area on the screen, so pixel positions match coordinates
		// inside the window.
		return new Robot().createScreenCapture(new Rectangle(Start.getLocationOnScreen(), Start.getSize()));
	}

	static List<Object[]> drawn(Consumer<Graphics> paint) throws Exception {
		List<Object[]> drawn = new ArrayList<Object[]>();
		// Only the four-argument drawImage is overridden: it records the image and position, and
		// draws nothing.
		Graphics g = new DebugGraphics(new BufferedImage(640, 480, BufferedImage.TYPE_INT_ARGB).getGraphics()) {
			public boolean drawImage(Image img, int x, int y, ImageObserver observer) {
				drawn.add(new Object[] { img, x, y });
				return true;
			}
		};
		edt(() -> paint.accept(g));
		return drawn;
	}

	/**
	 * Images are compared by identity, so the exact sprite object must have been drawn at that
	 * position.
	 */
	static void assertDrew(List<Object[]> drawn, Image img, int x, int y) {
		for (Object[] d : drawn)
			if (d[0] == img && (int) d[1] == x && (int) d[2] == y)
				return;
		fail("nothing drawn at " + x + "," + y);
	}

	static void key(int code) throws Exception {
		edt(() -> {
			// Events are passed straight to the window's listeners, without a real keyboard;
			// because edt waits, whatever a listener changes at once is visible when key returns.
			for (KeyListener l : Start.getKeyListeners())
				l.keyPressed(new KeyEvent(Start, KeyEvent.KEY_PRESSED, System.currentTimeMillis(), 0, code, KeyEvent.CHAR_UNDEFINED));
		});
	}

	static void release(int code) throws Exception {
		edt(() -> {
			for (KeyListener l : Start.getKeyListeners())
				l.keyReleased(new KeyEvent(Start, KeyEvent.KEY_RELEASED, System.currentTimeMillis(), 0, code, KeyEvent.CHAR_UNDEFINED));
		});
	}

	static void edt(Runnable r) throws Exception {
		// Blocks until r has run on the event thread; a failed assertion inside r comes back as an
		// InvocationTargetException, so the test fails.
		SwingUtilities.invokeAndWait(r);
	}

	static <T> T get(Callable<T> c) throws Exception {
		// The one-element array carries the result out of the lambda, and checked exceptions are
		// wrapped because a Runnable cannot throw them.
		Object[] result = new Object[1];
		edt(() -> {
			try {
				result[0] = c.call();
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		});
		@SuppressWarnings("unchecked")
		T t = (T) result[0];
		return t;
	}

	static void waitFor(String what, Callable<Boolean> condition) throws Exception {
		// The condition is checked on the event thread every 10 ms, and the test fails after 20
		// seconds.
		long end = System.currentTimeMillis() + 20000;
		while (!get(condition)) {
			if (System.currentTimeMillis() > end)
				fail("waited in vain for " + what);
			Thread.sleep(10);
		}
	}
}

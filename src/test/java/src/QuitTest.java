package src;

import static org.junit.Assert.*;

import java.awt.Robot;
import java.awt.event.KeyEvent;
import java.awt.image.BufferedImage;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

// The game in a process of its own, ESC typed on the display as a player would: the program must end.
public class QuitTest {

	@Test
	public void escapeOnTheMenuEndsTheProgram() throws Exception {
		// Runs as a separate process because ending the program would otherwise end the test JVM
		// too.
		Process game = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp", "target/classes",
				"src.MinersDelight").inheritIO().start();
		try {
			Robot robot = new Robot();
			// Waits until the center pixel of the screen matches the menu picture before typing.
			int menu = ((BufferedImage) Sprite.menu).getRGB(320, 240);
			long end = System.currentTimeMillis() + 20000;
			while (robot.getPixelColor(320, 240).getRGB() != menu) {
				assertTrue("the menu shows", System.currentTimeMillis() < end);
				Thread.sleep(100);
			}
			robot.mouseMove(320, 240);
			robot.delay(300);
			robot.keyPress(KeyEvent.VK_ESCAPE);
			robot.keyRelease(KeyEvent.VK_ESCAPE);
			assertTrue("the program ends", game.waitFor(20, TimeUnit.SECONDS));
		} finally {
			// Always runs, so a game that doesn't quit can't outlive the test.
			game.destroyForcibly();
		}
	}
}

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;

/**
 * The animation frames that Sprite plays. Animation a has the records frameStarts[a] to
 * frameStarts[a + 1] - 1. Record r is the five bytes at r * 5 of frameData: image, duration in
 * ticks, signed x and y offsets, flags. The art is a placeholder: every image is a plain box the
 * size of a wrestler.
 */
final class FrameSet {

	private static final int WIDTH = 24;
	private static final int HEIGHT = 48;
	private static final int MARK = 6;
	/**
	 * Box colours. ownerSnapshot picks one when useOwner is set.
	 */
	private static final int[] COLOURS = {0xC0C0C0, 0xD04040, 0x4060D0, 0x40B040};

	// Sprite.bindFrames shares these tables between frame sets. The placeholder art reads none of
	// the first ten.
	public int[] widths;
	public int[] flipped;
	public int[] offsets;
	public int[] boxes;
	public int[] palette;
	public int[] origins;
	public int[] loops;
	public int[] sizes;
	public int[] paletteIndex;
	public int[] anchors;
	public byte[] frameData;
	public int[] frameStarts;
	// Per frame set: Sprite sets phase to 0 before drawing types 1, 2, 3 and 5, and copies the
	// sprite's owner into ownerSnapshot when useOwner is set.
	public int phase;
	public boolean useOwner;
	public int ownerSnapshot;

	/**
	 * Reads the table /frames.txt: rows of four numbers, first id, last id, frames and ticks per
	 * frame, each row giving every id in its range that many records. Any other character
	 * separates numbers, and # starts a comment up to the end of the line. The first row covers
	 * every id, so its last id sets the number of animations. Every record shows image 0 with no
	 * offset and no flags.
	 */
	FrameSet() throws IOException {
		InputStream in = getClass().getResourceAsStream("/frames.txt");
		int[] row = new int[4];
		int filled = 0;
		int value = -1;
		boolean comment = false;
		int[] counts = null;
		int[] ticks = null;
		for (int c = in.read(); ; c = in.read()) {
			if (c == '#') {
				comment = true;
			} else if (c == '\n') {
				comment = false;
			}
			if (!comment && c >= '0' && c <= '9') {
				value = (value < 0 ? 0 : value * 10) + c - '0';
			} else if (value >= 0) {
				row[filled++] = value;
				value = -1;
				if (filled == 4) {
					filled = 0;
					if (counts == null) {
						counts = new int[row[1] + 1];
						ticks = new int[row[1] + 1];
					}
					for (int id = row[0]; id <= row[1]; id++) {
						counts[id] = row[2];
						ticks[id] = row[3];
					}
				}
			}
			if (c == -1) {
				break;
			}
		}
		in.close();
		frameStarts = new int[counts.length + 1];
		for (int a = 0; a < counts.length; a++) {
			frameStarts[a + 1] = frameStarts[a] + counts[a];
		}
		frameData = new byte[frameStarts[counts.length] * 5];
		for (int a = 0; a < counts.length; a++) {
			for (int r = frameStarts[a]; r < frameStarts[a + 1]; r++) {
				frameData[r * 5 + 1] = (byte) ticks[a];
			}
		}
	}

	public int frameCount(int animation) {
		return frameStarts[animation + 1] - frameStarts[animation];
	}

	/**
	 * Draws the placeholder box standing on (x, y), with a mark on the side it faces at head
	 * height. Unmirrored the box faces left; bit 0 of transform mirrors x, bit 1 mirrors y. The
	 * image and the offsets dx, dy (already applied to x, y) do not change the box.
	 */
	public void draw(Graphics g, int image, int x, int y, int transform, int dx, int dy) {
		int left = x - WIDTH / 2;
		g.setColor(COLOURS[useOwner ? ownerSnapshot & 3 : 0]);
		g.fillRect(left, y - HEIGHT, WIDTH, HEIGHT);
		g.setColor(0);
		g.drawRect(left, y - HEIGHT, WIDTH - 1, HEIGHT - 1);
		g.fillRect((transform & 1) != 0 ? left + WIDTH - MARK : left, (transform & 2) != 0 ? y - MARK : y - HEIGHT, MARK, MARK);
	}
}

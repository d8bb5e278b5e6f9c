/*
 * Runs one round of a pop-up shooting game on six screen slots, where bandits and hostages rise,
 * stay and sink on timers taken from the Levels tables for GameCanvas.round. drawSlots is the
 * per-frame entry: it first lets updateGame check for a won or lost round and spawn a new figure,
 * then steps each slot's state machine while drawing it, so every state change happens during
 * painting and is timed with System.currentTimeMillis. advanceSlots puts the slots that are up
 * into their hit animation, and finishing that animation raises the counters that updateGame and
 * updateTexts read. loadImages and initLayout must run before the first frame, since drawing and
 * spawning index their arrays, and drawOverlay shows the HUD popups that updateTexts builds.
 */
import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class MoleGame
{
	// Slot images and state
	public static Image[] banditImages;
	/**
	 * Hit animation frames, indexed [bandit type][frame 0-4] and played in order over hitTime.
	 */
	public static Image[][] banditFrames;
	public static Image hostageImage;
	/**
	 * Five hit frames for the hostage, played like the bandit frames.
	 */
	public static Image[] hostageFrames;
	/**
	 * Per-slot state codes: 0x30 rising, 0x31 up, 0x32 waiting to fire and 0x33 up after firing
	 * (bandits only), 0x34 sinking, 0x35 hit animation, 0x36 free.
	 */
	public static short[] slotStates;
	/**
	 * Values 0-3 select a bandit image set, 4 is the hostage, and -1 means the slot was never
	 * spawned.
	 */
	public static short[] slotTypes;
	/**
	 * Time in ms when each slot entered its current state; every timed step in the draw methods
	 * measures from it.
	 */
	public static long[] slotTimes;
	/**
	 * Indexed [layout][slot]; see initLayout.
	 */
	public static int[][] xLayouts;
	public static int[][] yLayouts;
	/**
	 * Foot point of each slot: figures are drawn centred on x with their bottom edge on y.
	 */
	public static int[] slotX;
	public static int[] slotY;

	// Completion counters
	public static int completedCount;
	/**
	 * Completed hostage hit animations; going above Levels.specialTargets loses the round.
	 */
	public static int specialCompletedCount;
	public static int hitCount;
	public static int specialHitCount;
	/**
	 * While set, advanceSlots leaves hostages in their current state.
	 */
	public static boolean specialImmune;

	// Timing
	public static long lastSpawnTime = 0;
	/**
	 * Start times of the three HUD popups; drawOverlay shows each one for 2000 ms after its stamp.
	 */
	public static long remainingTextTime = 0;
	public static long specialTextTime = 0;
	public static long rapidFireTextTime = 0;
	/**
	 * Last values turned into text by updateTexts, taken from the round that is current when the
	 * class loads.
	 */
	public static int cachedRemaining = Levels.totalMoles[GameCanvas.round];
	public static int cachedSpecialLeft = Levels.specialTargets[GameCanvas.round];

	// Cached text data for HUD
	public static byte[] remainingTextBytes;
	/**
	 * Encoded popup texts and their line layouts, built by updateTexts and by initLayout.
	 */
	public static byte[] specialTextBytes;
	public static byte[] rapidFireBytes;
	public static short[] remainingTextLines;
	public static short[] specialTextLines;
	public static short[] rapidFireLines;

	// Times of the last four completed hits
	public static long[] recentHitTimes = { 0, 0, 0, 0 };
	/**
	 * Seeded with the clock, so spawn order differs between runs.
	 */
	public static Random random = new Random(System.currentTimeMillis());

	/**
	 * Because updateGame runs first, a slot spawned this frame is drawn at once in its 0x30 state.
	 * Type 4 goes to drawHostage and every other value goes to drawBandit, including -1; that is
	 * harmless because a -1 slot is still 0x36, which has no case, so banditImages is never
	 * indexed with -1.
	 */
	public static void drawSlots(Graphics g)
	{
		updateGame();

		for (int i = 0; i < 6; i++)
		{
			if (slotTypes[i] == 4)
				drawHostage(g, i);
			else
				drawBandit(g, i);
		}
	}

	/**
	 * Places the image with its bottom edge on y and its centre on x, and clips to exactly that
	 * rectangle. Example: a 20x30 image at (63, 66) is drawn from (53, 36) with a 20x30 clip. The
	 * clip stays set on g after the call.
	 */
	private static void drawImageCentered(Graphics g, Image img, int x, int y)
	{
		g.setClip(x - (img.getWidth() >> 1), y - img.getHeight(), img.getWidth(), img.getHeight());
		g.drawImage(img, x - (img.getWidth() >> 1), y - img.getHeight(), Graphics.TOP | Graphics.LEFT);
	}

	/**
	 * Hostages go through appear, stay and pop down without the two firing states, and their
	 * finished hit animation counts toward specialCompletedCount instead of completedCount. State
	 * 0x36 draws nothing.
	 */
	private static void drawHostage(Graphics g, int index)
	{
		switch (slotStates[index])
		{
			// The clip stays at the image's full resting rectangle while the draw position starts
			// four fifths of the height lower, so only the top fifth shows and the figure rises in
			// five steps. With popTime 500: 0-99 ms offset 4/5, 100-199 3/5, 200-299 2/5, 300-399
			// 1/5, 400-499 fully up.
			case 0x30:
				// Appear animation
				if (System.currentTimeMillis() - slotTimes[index] < Levels.popTime[GameCanvas.round] / 5)
				{
					g.setClip(slotX[index] - (hostageImage.getWidth() >> 1), slotY[index] - hostageImage.getHeight(), hostageImage.getWidth(), hostageImage.getHeight());
					g.drawImage(hostageImage, slotX[index] - (hostageImage.getWidth() >> 1), (slotY[index] - hostageImage.getHeight()) + ((hostageImage.getHeight() << 2) / 5), Graphics.TOP | Graphics.LEFT);
				}
				else if (System.currentTimeMillis() - slotTimes[index] < (2 * Levels.popTime[GameCanvas.round]) / 5)
				{
					g.setClip(slotX[index] - (hostageImage.getWidth() >> 1), slotY[index] - hostageImage.getHeight(), hostageImage.getWidth(), hostageImage.getHeight());
					g.drawImage(hostageImage, slotX[index] - (hostageImage.getWidth() >> 1), (slotY[index] - hostageImage.getHeight()) + ((hostageImage.getHeight() * 3) / 5), Graphics.TOP | Graphics.LEFT);
				}
				else if (System.currentTimeMillis() - slotTimes[index] < (3 * Levels.popTime[GameCanvas.round]) / 5)
				{
					g.setClip(slotX[index] - (hostageImage.getWidth() >> 1), slotY[index] - hostageImage.getHeight(), hostageImage.getWidth(), hostageImage.getHeight());
					g.drawImage(hostageImage, slotX[index] - (hostageImage.getWidth() >> 1), (slotY[index] - hostageImage.getHeight()) + ((hostageImage.getHeight() * 2) / 5), Graphics.TOP | Graphics.LEFT);
				}
				else if (System.currentTimeMillis() - slotTimes[index] < (4 * Levels.popTime[GameCanvas.round]) / 5)
				{
					g.setClip(slotX[index] - (hostageImage.getWidth() >> 1), slotY[index] - hostageImage.getHeight(), hostageImage.getWidth(), hostageImage.getHeight());
					g.drawImage(hostageImage, slotX[index] - (hostageImage.getWidth() >> 1), (slotY[index] - hostageImage.getHeight()) + (hostageImage.getHeight() / 5), Graphics.TOP | Graphics.LEFT);
				}
				else if (System.currentTimeMillis() - slotTimes[index] < Levels.popTime[GameCanvas.round])
				{
					g.setClip(slotX[index] - (hostageImage.getWidth() >> 1), slotY[index] - hostageImage.getHeight(), hostageImage.getWidth(), hostageImage.getHeight());
					g.drawImage(hostageImage, slotX[index] - (hostageImage.getWidth() >> 1), slotY[index] - hostageImage.getHeight(), Graphics.TOP | Graphics.LEFT);
				}
				else
				{
					// Once popTime has passed the slot moves to stay and restarts its timer; the
					// image is drawn at full height on this switching frame so the figure does not
					// vanish for a frame.
					slotStates[index] = 0x31;
					slotTimes[index] = System.currentTimeMillis();
					drawImageCentered(g, hostageImage, slotX[index], slotY[index]);
					return;
				}
				break;
			// The test uses <=, so the figure stays up for stayTime plus up to one frame; on the
			// frame it expires it is still drawn before switching, so it never blinks out.
			case 0x31:
				// Stay visible
				if (System.currentTimeMillis() - slotTimes[index] <= Levels.stayTime[GameCanvas.round])
					drawImageCentered(g, hostageImage, slotX[index], slotY[index]);
				else
				{
					drawImageCentered(g, hostageImage, slotX[index], slotY[index]);
					// Hostages go straight to sinking and never fire.
					slotStates[index] = 0x34;
					slotTimes[index] = System.currentTimeMillis();
				}
				break;
			// Mirror of the appear steps: the offset grows from 0 to 4/5 of the height under the
			// same fixed clip, so the figure sinks into its slot.
			case 0x34:
				// Disappear animation (pop down)
				if (System.currentTimeMillis() - slotTimes[index] < Levels.popTime[GameCanvas.round] / 5)
				{
					g.setClip(slotX[index] - (hostageImage.getWidth() >> 1), slotY[index] - hostageImage.getHeight(), hostageImage.getWidth(), hostageImage.getHeight());
					g.drawImage(hostageImage, slotX[index] - (hostageImage.getWidth() >> 1), slotY[index] - hostageImage.getHeight(), Graphics.TOP | Graphics.LEFT);
				}
				else if (System.currentTimeMillis() - slotTimes[index] < (2 * Levels.popTime[GameCanvas.round]) / 5)
				{
					g.setClip(slotX[index] - (hostageImage.getWidth() >> 1), slotY[index] - hostageImage.getHeight(), hostageImage.getWidth(), hostageImage.getHeight());
					g.drawImage(hostageImage, slotX[index] - (hostageImage.getWidth() >> 1), (slotY[index] - hostageImage.getHeight()) + (hostageImage.getHeight() / 5), Graphics.TOP | Graphics.LEFT);
				}
				else if (System.currentTimeMillis() - slotTimes[index] < (3 * Levels.popTime[GameCanvas.round]) / 5)
				{
					g.setClip(slotX[index] - (hostageImage.getWidth() >> 1), slotY[index] - hostageImage.getHeight(), hostageImage.getWidth(), hostageImage.getHeight());
					g.drawImage(hostageImage, slotX[index] - (hostageImage.getWidth() >> 1), (slotY[index] - hostageImage.getHeight()) + ((hostageImage.getHeight() * 2) / 5), Graphics.TOP | Graphics.LEFT);
				}
				else if (System.currentTimeMillis() - slotTimes[index] < (4 * Levels.popTime[GameCanvas.round]) / 5)
				{
					g.setClip(slotX[index] - (hostageImage.getWidth() >> 1), slotY[index] - hostageImage.getHeight(), hostageImage.getWidth(), hostageImage.getHeight());
					g.drawImage(hostageImage, slotX[index] - (hostageImage.getWidth() >> 1), (slotY[index] - hostageImage.getHeight()) + ((hostageImage.getHeight() * 3) / 5), Graphics.TOP | Graphics.LEFT);
				}
				else if (System.currentTimeMillis() - slotTimes[index] < Levels.popTime[GameCanvas.round])
				{
					g.setClip(slotX[index] - (hostageImage.getWidth() >> 1), slotY[index] - hostageImage.getHeight(), hostageImage.getWidth(), hostageImage.getHeight());
					g.drawImage(hostageImage, slotX[index] - (hostageImage.getWidth() >> 1), (slotY[index] - hostageImage.getHeight()) + ((hostageImage.getHeight() * 4) / 5), Graphics.TOP | Graphics.LEFT);
				}
				else
				{
					// Sinking out frees the slot without touching any counter, and nothing is
					// drawn on this frame; only a finished hit animation is counted.
					slotStates[index] = 0x36;
					slotTimes[index] = System.currentTimeMillis();
				}
				break;
			// One hostage frame per fifth of hitTime; hitTime 1000 gives 200 ms per frame.
			case 0x35:
				// Hit animation for special target
				if (System.currentTimeMillis() - slotTimes[index] < Levels.hitTime[GameCanvas.round] / 5)
					drawImageCentered(g, hostageFrames[0], slotX[index], slotY[index]);
				else if (System.currentTimeMillis() - slotTimes[index] < (2 * Levels.hitTime[GameCanvas.round]) / 5)
					drawImageCentered(g, hostageFrames[1], slotX[index], slotY[index]);
				else if (System.currentTimeMillis() - slotTimes[index] < (3 * Levels.hitTime[GameCanvas.round]) / 5)
					drawImageCentered(g, hostageFrames[2], slotX[index], slotY[index]);
				else if (System.currentTimeMillis() - slotTimes[index] < (4 * Levels.hitTime[GameCanvas.round]) / 5)
					drawImageCentered(g, hostageFrames[3], slotX[index], slotY[index]);
				else if (System.currentTimeMillis() - slotTimes[index] < Levels.hitTime[GameCanvas.round])
					drawImageCentered(g, hostageFrames[4], slotX[index], slotY[index]);
				else
				{
					slotStates[index] = 0x36;
					// The count rises only when the whole animation ends, so the loss check in
					// updateGame sees a hostage hit up to hitTime after the slot was set to 0x35.
					specialCompletedCount++;
					slotTimes[index] = System.currentTimeMillis();
				}
				break;
		}
	}

	/**
	 * Same timing as drawHostage, with the image chosen by slotTypes (0-3) and two extra states in
	 * which the bandit waits fireDelay and shoots before a second stay.
	 */
	private static void drawBandit(Graphics g, int index)
	{
		switch (slotStates[index])
		{
			// Same five-step rise as the hostage, using this slot's bandit image.
			case 0x30:
				// Appear animation
				if (System.currentTimeMillis() - slotTimes[index] < Levels.popTime[GameCanvas.round] / 5)
				{
					g.setClip(slotX[index] - (banditImages[slotTypes[index]].getWidth() >> 1), slotY[index] - banditImages[slotTypes[index]].getHeight(), banditImages[slotTypes[index]].getWidth(), banditImages[slotTypes[index]].getHeight());
					g.drawImage(banditImages[slotTypes[index]], slotX[index] - (banditImages[slotTypes[index]].getWidth() >> 1), (slotY[index] - banditImages[slotTypes[index]].getHeight()) + ((banditImages[slotTypes[index]].getHeight() << 2) / 5), Graphics.TOP | Graphics.LEFT);
				}
				else if (System.currentTimeMillis() - slotTimes[index] < (2 * Levels.popTime[GameCanvas.round]) / 5)
				{
					g.setClip(slotX[index] - (banditImages[slotTypes[index]].getWidth() >> 1), slotY[index] - banditImages[slotTypes[index]].getHeight(), banditImages[slotTypes[index]].getWidth(), banditImages[slotTypes[index]].getHeight());
					g.drawImage(banditImages[slotTypes[index]], slotX[index] - (banditImages[slotTypes[index]].getWidth() >> 1), (slotY[index] - banditImages[slotTypes[index]].getHeight()) + ((banditImages[slotTypes[index]].getHeight() * 3) / 5), Graphics.TOP | Graphics.LEFT);
				}
				else if (System.currentTimeMillis() - slotTimes[index] < (3 * Levels.popTime[GameCanvas.round]) / 5)
				{
					g.setClip(slotX[index] - (banditImages[slotTypes[index]].getWidth() >> 1), slotY[index] - banditImages[slotTypes[index]].getHeight(), banditImages[slotTypes[index]].getWidth(), banditImages[slotTypes[index]].getHeight());
					g.drawImage(banditImages[slotTypes[index]], slotX[index] - (banditImages[slotTypes[index]].getWidth() >> 1), (slotY[index] - banditImages[slotTypes[index]].getHeight()) + ((banditImages[slotTypes[index]].getHeight() * 2) / 5), Graphics.TOP | Graphics.LEFT);
				}
				else if (System.currentTimeMillis() - slotTimes[index] < (4 * Levels.popTime[GameCanvas.round]) / 5)
				{
					g.setClip(slotX[index] - (banditImages[slotTypes[index]].getWidth() >> 1), slotY[index] - banditImages[slotTypes[index]].getHeight(), banditImages[slotTypes[index]].getWidth(), banditImages[slotTypes[index]].getHeight());
					g.drawImage(banditImages[slotTypes[index]], slotX[index] - (banditImages[slotTypes[index]].getWidth() >> 1), (slotY[index] - banditImages[slotTypes[index]].getHeight()) + (banditImages[slotTypes[index]].getHeight() / 5), Graphics.TOP | Graphics.LEFT);
				}
				else if (System.currentTimeMillis() - slotTimes[index] < Levels.popTime[GameCanvas.round])
				{
					g.setClip(slotX[index] - (banditImages[slotTypes[index]].getWidth() >> 1), slotY[index] - banditImages[slotTypes[index]].getHeight(), banditImages[slotTypes[index]].getWidth(), banditImages[slotTypes[index]].getHeight());
					g.drawImage(banditImages[slotTypes[index]], slotX[index] - (banditImages[slotTypes[index]].getWidth() >> 1), slotY[index] - banditImages[slotTypes[index]].getHeight(), Graphics.TOP | Graphics.LEFT);
				}
				else
				{
					slotStates[index] = 0x31;
					slotTimes[index] = System.currentTimeMillis();
					drawImageCentered(g, banditImages[slotTypes[index]], slotX[index], slotY[index]);
					return;
				}
				break;
			case 0x31:
				// Stay visible
				if (System.currentTimeMillis() - slotTimes[index] <= Levels.stayTime[GameCanvas.round])
					drawImageCentered(g, banditImages[slotTypes[index]], slotX[index], slotY[index]);
				else
				{
					drawImageCentered(g, banditImages[slotTypes[index]], slotX[index], slotY[index]);
					// Bandits move on to the firing wait instead of sinking.
					slotStates[index] = 0x32;
					slotTimes[index] = System.currentTimeMillis();
				}
				break;
			case 0x32:
				// Wait, then fire a bullet at the paddle
				if (System.currentTimeMillis() - slotTimes[index] < Levels.fireDelay[GameCanvas.round])
					drawImageCentered(g, banditImages[slotTypes[index]], slotX[index], slotY[index]);
				else
				{
					drawImageCentered(g, banditImages[slotTypes[index]], slotX[index], slotY[index]);
					// The bullet starts half the bandit's height above its foot and aims at the
					// paddle's current x and at the vertical middle of Paddle.images[1] measured
					// from the screen bottom; the target is read once, at the moment of firing.
					Bullets.addBullet(slotX[index], slotY[index] - (banditImages[slotTypes[index]].getHeight() >> 1), Paddle.posX, GameCanvas.screenHeight - (Paddle.images[1].getHeight() >> 1));
					// 0x33 keeps the bandit up for another stayTime before it sinks, so after
					// rising a bandit stays up for stayTime plus fireDelay plus stayTime.
					slotStates[index] = 0x33;
					slotTimes[index] = System.currentTimeMillis();
				}
				break;
			case 0x33:
				// Grace period after bullet fired
				if (System.currentTimeMillis() - slotTimes[index] <= Levels.stayTime[GameCanvas.round])
					drawImageCentered(g, banditImages[slotTypes[index]], slotX[index], slotY[index]);
				else
				{
					drawImageCentered(g, banditImages[slotTypes[index]], slotX[index], slotY[index]);
					slotStates[index] = 0x34;
					slotTimes[index] = System.currentTimeMillis();
				}
				break;
			case 0x34:
				// Disappear animation (pop down)
				if (System.currentTimeMillis() - slotTimes[index] < Levels.popTime[GameCanvas.round] / 5)
				{
					g.setClip(slotX[index] - (banditImages[slotTypes[index]].getWidth() >> 1), slotY[index] - banditImages[slotTypes[index]].getHeight(), banditImages[slotTypes[index]].getWidth(), banditImages[slotTypes[index]].getHeight());
					g.drawImage(banditImages[slotTypes[index]], slotX[index] - (banditImages[slotTypes[index]].getWidth() >> 1), slotY[index] - banditImages[slotTypes[index]].getHeight(), Graphics.TOP | Graphics.LEFT);
				}
				else if (System.currentTimeMillis() - slotTimes[index] < (2 * Levels.popTime[GameCanvas.round]) / 5)
				{
					g.setClip(slotX[index] - (banditImages[slotTypes[index]].getWidth() >> 1), slotY[index] - banditImages[slotTypes[index]].getHeight(), banditImages[slotTypes[index]].getWidth(), banditImages[slotTypes[index]].getHeight());
					g.drawImage(banditImages[slotTypes[index]], slotX[index] - (banditImages[slotTypes[index]].getWidth() >> 1), (slotY[index] - banditImages[slotTypes[index]].getHeight()) + (banditImages[slotTypes[index]].getHeight() / 5), Graphics.TOP | Graphics.LEFT);
				}
				else if (System.currentTimeMillis() - slotTimes[index] < (3 * Levels.popTime[GameCanvas.round]) / 5)
				{
					g.setClip(slotX[index] - (banditImages[slotTypes[index]].getWidth() >> 1), slotY[index] - banditImages[slotTypes[index]].getHeight(), banditImages[slotTypes[index]].getWidth(), banditImages[slotTypes[index]].getHeight());
					g.drawImage(banditImages[slotTypes[index]], slotX[index] - (banditImages[slotTypes[index]].getWidth() >> 1), (slotY[index] - banditImages[slotTypes[index]].getHeight()) + ((banditImages[slotTypes[index]].getHeight() * 2) / 5), Graphics.TOP | Graphics.LEFT);
				}
				else if (System.currentTimeMillis() - slotTimes[index] < (4 * Levels.popTime[GameCanvas.round]) / 5)
				{
					g.setClip(slotX[index] - (banditImages[slotTypes[index]].getWidth() >> 1), slotY[index] - banditImages[slotTypes[index]].getHeight(), banditImages[slotTypes[index]].getWidth(), banditImages[slotTypes[index]].getHeight());
					g.drawImage(banditImages[slotTypes[index]], slotX[index] - (banditImages[slotTypes[index]].getWidth() >> 1), (slotY[index] - banditImages[slotTypes[index]].getHeight()) + ((banditImages[slotTypes[index]].getHeight() * 3) / 5), Graphics.TOP | Graphics.LEFT);
				}
				else if (System.currentTimeMillis() - slotTimes[index] < Levels.popTime[GameCanvas.round])
				{
					g.setClip(slotX[index] - (banditImages[slotTypes[index]].getWidth() >> 1), slotY[index] - banditImages[slotTypes[index]].getHeight(), banditImages[slotTypes[index]].getWidth(), banditImages[slotTypes[index]].getHeight());
					g.drawImage(banditImages[slotTypes[index]], slotX[index] - (banditImages[slotTypes[index]].getWidth() >> 1), (slotY[index] - banditImages[slotTypes[index]].getHeight()) + ((banditImages[slotTypes[index]].getHeight() * 4) / 5), Graphics.TOP | Graphics.LEFT);
				}
				else
				{
					// A bandit that sinks without being hit frees its slot without raising
					// completedCount, so the spawn limit in updateGame still counts it as owed and
					// another spawn can take its place.
					slotStates[index] = 0x36;
					slotTimes[index] = System.currentTimeMillis();
				}
				break;
			case 0x35:
				// Hit animation for regular mole
				if (System.currentTimeMillis() - slotTimes[index] < Levels.hitTime[GameCanvas.round] / 5)
					drawImageCentered(g, banditFrames[slotTypes[index]][0], slotX[index], slotY[index]);
				else if (System.currentTimeMillis() - slotTimes[index] < (2 * Levels.hitTime[GameCanvas.round]) / 5)
					drawImageCentered(g, banditFrames[slotTypes[index]][1], slotX[index], slotY[index]);
				else if (System.currentTimeMillis() - slotTimes[index] < (3 * Levels.hitTime[GameCanvas.round]) / 5)
					drawImageCentered(g, banditFrames[slotTypes[index]][2], slotX[index], slotY[index]);
				else if (System.currentTimeMillis() - slotTimes[index] < (4 * Levels.hitTime[GameCanvas.round]) / 5)
					drawImageCentered(g, banditFrames[slotTypes[index]][3], slotX[index], slotY[index]);
				else if (System.currentTimeMillis() - slotTimes[index] < Levels.hitTime[GameCanvas.round])
					drawImageCentered(g, banditFrames[slotTypes[index]][4], slotX[index], slotY[index]);
				else
				{
					slotStates[index] = 0x36;
					// Each finished bandit hit counts toward totalMoles and is pushed into the
					// rapid-fire window by shiftHitTimes.
					completedCount++;
					shiftHitTimes();
					slotTimes[index] = System.currentTimeMillis();
				}
				break;
		}
	}

	/**
	 * Keeps the times of the last four bandit hits, oldest at index 0: every entry moves down one
	 * place and the newest goes at the end. Example: {a, b, c, d} becomes {b, c, d, now}. Until
	 * four hits have happened index 0 stays 0, which keeps the rapid-fire test in updateTexts
	 * false.
	 */
	private static void shiftHitTimes()
	{
		for (int i = 0; i < recentHitTimes.length - 1; i++)
			recentHitTimes[i] = recentHitTimes[i + 1];
		recentHitTimes[recentHitTimes.length - 1] = System.currentTimeMillis();
	}

	/**
	 * Each loop pass loads frame i+1 of all four bandit hit sequences and of the hostage's; a
	 * failure ends only the rest of that pass, leaving its later entries unset, and loading goes
	 * on with the next frame. The still images share one try, so a failure there leaves the images
	 * after it in that list unset as well.
	 */
	public static void loadImages()
	{
		banditImages = new Image[4];
		banditFrames = new Image[4][5];
		hostageFrames = new Image[5];

		for (int i = 0; i < 5; i++)
		{
			try
			{
				banditFrames[0][i] = Image.createImage("/tAd" + (i + 1) + ".png");
				banditFrames[1][i] = Image.createImage("/tBd" + (i + 1) + ".png");
				banditFrames[2][i] = Image.createImage("/tCd" + (i + 1) + ".png");
				banditFrames[3][i] = Image.createImage("/tDd" + (i + 1) + ".png");
				hostageFrames[i] = Image.createImage("/hd" + (i + 1) + ".png");
			}
			catch (final Exception e)
			{
				e.printStackTrace();
			}
		}

		try
		{
			banditImages[0] = Image.createImage("/tA.png");
			banditImages[1] = Image.createImage("/tB.png");
			banditImages[2] = Image.createImage("/tC.png");
			banditImages[3] = Image.createImage("/tD.png");
			hostageImage = Image.createImage("/h.png");
		}
		catch (final Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Must run before drawSlots and advanceSlots, which read slotX, slotY, slotStates and
	 * slotTypes.
	 */
	public static void initLayout()
	{
		// Three layouts of six slot positions each; xLayouts and yLayouts are indexed
		// [layout][slot], and each x, y pair gives a slot's foot point.
		int[] xOffsets0 = { 24, 63, 111, 28, 63, 103 };
		int[] xOffsets1 = { 17, 73, 97, 16, 69, 100 };
		int[] xOffsets2 = { 17, 60, 94, 24, 78, 114 };
		xLayouts = new int[][] { xOffsets0, xOffsets1, xOffsets2 };

		int[] yOffsets0 = { 28, 25, 42, 67, 66, 65 };
		int[] yOffsets1 = { 25, 26, 35, 55, 53, 70 };
		int[] yOffsets2 = { 30, 31, 32, 61, 54, 72 };
		yLayouts = new int[][] { yOffsets0, yOffsets1, yOffsets2 };

		// Slots start at the same positions as layout 0, but in new arrays, so changing slotX does
		// not change xOffsets0.
		slotX = new int[] { 24, 63, 111, 28, 63, 103 };
		slotY = new int[] { 28, 25, 42, 67, 66, 65 };

		// Every slot starts free (0x36) with type -1; the arrays hold nine entries while the loops
		// in this class cover indices 0 to 5.
		slotStates = new short[] { 0x36, 0x36, 0x36, 0x36, 0x36, 0x36, 0x36, 0x36, 0x36 };
		slotTimes = new long[] { 0, 0, 0, 0, 0, 0, 0, 0, 0 };
		slotTypes = new short[] { -1, -1, -1, -1, -1, -1, -1, -1, -1 };

		// The rapid-fire message never changes, so it is built once here and laid out for nine
		// tenths of the screen width; a 176-pixel screen gives 158.
		rapidFireBytes = TextRenderer.getText(66, TextRenderer.table);
		rapidFireLines = TextRenderer.layout(rapidFireBytes, 0, rapidFireBytes.length, (9 * GameCanvas.screenWidth) / 10);
	}

	/**
	 * Called once per frame from drawSlots. The checks run in a fixed order: the win test returns
	 * before the loss test, so reaching totalMoles wins even if too many hostages were also hit,
	 * and both end tests come before spawning.
	 */
	private static void updateGame()
	{
		// All regular moles completed
		if (completedCount >= Levels.totalMoles[GameCanvas.round])
		{
			// The round ends only once CoinPool is empty; until then the method still returns
			// early, so nothing more spawns after the last bandit is done.
			if (CoinPool.count == 0)
			{
				GameCanvas.state = GameCanvas.STATE_BEFORE_DUEL;

				// The end-of-round message joins several table texts with separator bytes -1 and
				// -2 and ends with the reward amount. The first text depends on the round: round 3
				// gives 51 + 6 % 5 = 52, and the second 56 + 3 % 4 = 59.
				BaseScreen.textBytes = TextRenderer.getText(51 + (2 * GameCanvas.round) % 5, TextRenderer.table);
				BaseScreen.textBytes = TextRenderer.concat(BaseScreen.textBytes, TextRenderer.getText(56 + GameCanvas.round % 4, TextRenderer.table), (byte) -1);
				BaseScreen.textBytes = TextRenderer.concat(BaseScreen.textBytes, TextRenderer.getText(60, TextRenderer.table), (byte) -2);
				BaseScreen.textBytes = TextRenderer.concat(BaseScreen.textBytes, TextRenderer.getText(61, TextRenderer.table), (byte) -2);
				BaseScreen.textBytes = TextRenderer.concat(BaseScreen.textBytes, TextRenderer.getText(49, TextRenderer.table), (byte) -2);
				BaseScreen.textBytes = TextRenderer.concat(BaseScreen.textBytes, TextRenderer.encode("$" + Levels.rewards[GameCanvas.round]), (byte) -1);
				BaseScreen.textLines = TextRenderer.layout(BaseScreen.textBytes, 0, BaseScreen.textBytes.length, (9 * GameCanvas.screenWidth) / 10);
				GameCanvas.stateTime = System.currentTimeMillis();

				try
				{
					// Background for the result screen; if it fails to load, the state change
					// still stands and only the trace is printed.
					BaseScreen.backgroundImage = Image.createImage("/paper.png");
				}
				catch (final Exception e)
				{
					e.printStackTrace();
				}
			}
			return;
		}

		// Too many special moles hit
		if (specialCompletedCount > Levels.specialTargets[GameCanvas.round])
		{
			// The test is strictly greater, so specialTargets hostage hits are allowed: with 2
			// allowed, the third finished hostage hit loses the round.
			GameCanvas.state = GameCanvas.STATE_ROUND_LOST;

			BaseScreen.textBytes = TextRenderer.getText(35, TextRenderer.table);
			BaseScreen.textBytes = TextRenderer.concat(BaseScreen.textBytes, TextRenderer.getText(62, TextRenderer.table), (byte) -2);
			BaseScreen.textLines = TextRenderer.layout(BaseScreen.textBytes, 0, BaseScreen.textBytes.length, (9 * GameCanvas.screenWidth) / 10);
			GameCanvas.stateTime = System.currentTimeMillis();

			try
			{
				BaseScreen.backgroundImage = Image.createImage("/paper.png");
			}
			catch (final Exception e)
			{
				e.printStackTrace();
			}
			return;
		}

		// Wait for dynamite explosion effect
		if (System.currentTimeMillis() - DynamiteEffect.explodeTime <= 1000)
			return;

		// Check if it's time to spawn new mole
		if (System.currentTimeMillis() - lastSpawnTime >= Levels.spawnInterval[GameCanvas.round])
		{
			// Don't spawn if too many active
			if (completedCount + countActiveSlots() < Levels.totalMoles[GameCanvas.round] && countActiveSlots() < Levels.maxActive[GameCanvas.round])
			{
				// The check above spawns only while completedCount plus active slots is below
				// totalMoles, so no more figures appear than are still needed (total 30, 28 done,
				// 2 up: no spawn), and only while fewer than maxActive are up. pickFreeSlot loops
				// until it draws a free slot, so at least one of the six must be free, which the
				// second test ensures when maxActive is at most 6.
				int selectedSlot = pickFreeSlot();

				slotTimes[selectedSlot] = System.currentTimeMillis();
				slotStates[selectedSlot] = 0x30;

				// One roll from 0 to 99 picks the type and also drives the kit and dynamite
				// chances below, so those are tied to the type: bandit 0 gets 40 values, 1 and 2
				// get 20 each, 3 gets 10, and hostage 4 gets the last 10.
				int moleType = randomInt(100);
				if (moleType >= 0 && moleType < 40)
					slotTypes[selectedSlot] = 0;
				else if (moleType >= 40 && moleType < 60)
					slotTypes[selectedSlot] = 1;
				else if (moleType >= 60 && moleType < 80)
					slotTypes[selectedSlot] = 2;
				else if (moleType >= 80 && moleType < 90)
					slotTypes[selectedSlot] = 3;
				else if (moleType >= 90 && moleType < 100)
					slotTypes[selectedSlot] = 4; // Special

				// Drop a kit, more often the lower the paddle power
				if (Paddle.power > 60 && moleType >= 80 || Paddle.power > 30 && Paddle.power <= 60 && moleType >= 50 || Paddle.power > 0 && Paddle.power <= 30 && moleType >= 20)
					KitDrop.spawn();

				// Rolls 0 to 20 (21 of 100 values, all of them type 0 spawns) launch dynamite. For
				// kits, power above 60 drops on 80-99, so only with type 3 or hostage spawns;
				// 31-60 drops on 50-99; 1-30 on 20-99; power 0 or below never drops one.
				if (moleType <= 20)
					DynamiteEffect.launchDynamite();
			}

			// lastSpawnTime moves on whenever the interval has passed, even when the limits
			// blocked a spawn, so the next try waits a full interval. During the one-second
			// dynamite pause the method returns before reaching here, so the clock is not moved
			// and a spawn can happen on the first frame after the pause.
			lastSpawnTime = System.currentTimeMillis();
		}
	}

	/**
	 * Hits every slot that is up at once: each slot that is neither free nor already in its hit
	 * animation is set to 0x35, whatever rise or sink step it was in. Each such bandit also adds a
	 * coin at its foot point through CoinPool.add. A hostage adds no coin, and while specialImmune
	 * is set it keeps its current state, so it cannot count toward the loss limit.
	 */
	public static void advanceSlots()
	{
		for (int i = 0; i < 6; i++)
		{
			if (slotStates[i] != 0x36 && slotStates[i] != 0x35)
			{
				if (slotTypes[i] != 4) // Not special
					CoinPool.add(slotX[i], slotY[i]);

				if (slotTypes[i] == 4 && specialImmune)
					continue;

				slotStates[i] = 0x35;
			}
		}
	}

	/**
	 * Masks nextInt to 0..32767 so the value is never negative, then takes the remainder, giving 0
	 * to max - 1; max must be positive, since 0 throws ArithmeticException. Example: nextInt -1
	 * masks to 32767, and 32767 % 6 = 1.
	 */
	public static int randomInt(int max)
	{
		return (random.nextInt() & 0x7fff) % max;
	}

	/**
	 * Retries random slots until a free one (0x36) comes up, with no limit on tries.
	 */
	private static int pickFreeSlot()
	{
		int slot;
		do
		{
			slot = randomInt(6);
		} while (slotStates[slot] != 0x36);
		return slot;
	}

	/**
	 * Counts every state except 0x36, so slots still playing their hit animation count as active
	 * and hold back spawning until the animation ends.
	 */
	private static int countActiveSlots()
	{
		int count = 0;
		for (int i = 0; i < 6; i++)
		{
			if (slotStates[i] != 0x36)
				count++;
		}
		return count;
	}

	/**
	 * Rebuilds each HUD text only when the value it shows changes, and stamps the time so
	 * drawOverlay shows it for two seconds.
	 */
	private static void updateTexts()
	{
		// Update remaining mole count text (every 10 moles)
		if ((Levels.totalMoles[GameCanvas.round] - completedCount) % 10 == 0 && cachedRemaining != Levels.totalMoles[GameCanvas.round] - completedCount)
		{
			// The remaining count pops up only at multiples of ten: with 25 moles it shows at 20,
			// 10 and 0. cachedRemaining is set to the total when the class loads, so nothing shows
			// at the start even when the total is a multiple of ten.
			cachedRemaining = Levels.totalMoles[GameCanvas.round] - completedCount;
			remainingTextBytes = TextRenderer.encode("" + cachedRemaining);
			remainingTextBytes = TextRenderer.concat(remainingTextBytes, TextRenderer.getText(40, TextRenderer.table), (byte) -1);
			remainingTextLines = TextRenderer.layout(remainingTextBytes, 0, remainingTextBytes.length, (9 * GameCanvas.screenWidth) / 10);
			remainingTextTime = System.currentTimeMillis();
		}

		// Update special mole count text
		if (cachedSpecialLeft != Levels.specialTargets[GameCanvas.round] - specialCompletedCount)
		{
			// This one pops up on every change, so each finished hostage hit shows how many more
			// are allowed; on the hit that loses, the value shown is -1.
			cachedSpecialLeft = Levels.specialTargets[GameCanvas.round] - specialCompletedCount;
			specialTextBytes = TextRenderer.encode("" + cachedSpecialLeft);
			specialTextBytes = TextRenderer.concat(specialTextBytes, TextRenderer.getText(41, TextRenderer.table), (byte) -1);
			specialTextLines = TextRenderer.layout(specialTextBytes, 0, specialTextBytes.length, (9 * GameCanvas.screenWidth) / 10);
			specialTextTime = System.currentTimeMillis();
		}

		// Four hits within two seconds show the rapid fire text, at most once every 15 seconds
		if (System.currentTimeMillis() - recentHitTimes[0] < 2000 && System.currentTimeMillis() - Paddle.rapidFireStart > 15000)
		{
			// The popup lasts 2000 ms through drawOverlay, and the 15000 ms gap before another is
			// counted from this same moment.
			rapidFireTextTime = System.currentTimeMillis();
			Paddle.rapidFireStart = System.currentTimeMillis();
		}
	}

	/**
	 * Calls updateTexts first so a popup starts on the frame its value changes. The three texts
	 * sit at different heights around the screen's vertical centre, with the rapid-fire text
	 * between the other two. A text whose stamp is still 0 is never drawn, so its byte arrays are
	 * not read before updateTexts has built them.
	 */
	public static void drawOverlay(Graphics g)
	{
		updateTexts();

		if (System.currentTimeMillis() - remainingTextTime < 2000)
			TextRenderer.drawText(g, remainingTextBytes, remainingTextLines, 0, new int[] { 0, (GameCanvas.screenHeight >> 1) - 60, GameCanvas.screenWidth, (GameCanvas.screenHeight >> 1) - 20 }, 1);

		if (System.currentTimeMillis() - specialTextTime < 2000)
			TextRenderer.drawText(g, specialTextBytes, specialTextLines, 0, new int[] { 0, (GameCanvas.screenHeight >> 1) + 20, GameCanvas.screenWidth, (GameCanvas.screenHeight >> 1) + 60 }, 1);

		if (System.currentTimeMillis() - rapidFireTextTime < 2000)
			TextRenderer.drawText(g, rapidFireBytes, rapidFireLines, 0, new int[] { 0, (GameCanvas.screenHeight >> 1) - 20, GameCanvas.screenWidth, (GameCanvas.screenHeight >> 1) + 20 }, 1);
	}
}

/*
 * Effect that animates particles in world coordinates. Bounds.left and top hold positions times 10
 * for sub-pixel motion, and extent picks a depth layer. Mode 1 uses fishSprite with exactly 10
 * particles cycling four frames. Mode 3 uses bubbleSprite and offsets each particle by a parallax
 * amount that depends on extent. The images load once in the static initializer; each sprite sheet
 * is built by the first constructor of its mode. update moves each particle and recycles any that
 * leave the view; draw turns positions into screen coordinates. Other modes still create
 * particles, but update and draw do nothing for them.
 */
package app.game;

import javax.microedition.lcdui.Image;

public final class ParticleField extends Effect
{
	public ParticleField(byte kind, boolean flag, int count)
	{
		particleCount = 0;
		particles = new SyncVector();
		mode = kind;
		particleCount = count;
		int initialCount = count;
		switch(mode)
		{
		case 1:
			particleCount = initialCount = 10;
			if (fishSprite == null)
			{
				fishSprite = new SpriteSheet(fishImage, 16, 10);
			}
			break;

		case 3:
			if (bubbleSprite == null)
			{
				bubbleSprite = new SpriteSheet(bubbleImage, 5, 5);
			}
			break;

		default:
			break;
		}
		for (int i = 0; i < initialCount; i++)
		{
			// Start x is a random multiple of 5 px from cameraX - 20 and start y from cameraY -
			// 20, both scaled by 10.
			Bounds p = new Bounds((World.cameraX - 20 + TrigMath.randomInt((GameScreen.screenWidth + 40) / 5) * 5) * 10, (World.cameraY - 20 + TrigMath.randomInt(GameScreen.screenHeight / 5) * 5) * 10);
			if (mode == 3)
			{
				p.extent = TrigMath.randomInt(3);
			} else
			{
				p.extent = TrigMath.randomInt(4);
			}
			// right is the animation cycle length (16, 20 or 24 frames), bottom is the horizontal
			// drift in px per frame, and spacing is the frame counter, started at a random phase.
			p.right = 16 + (TrigMath.randomInt(3) << 2);
			p.bottom = TrigMath.randomRange(-1, 1);
			p.spacing = TrigMath.randomInt(p.right);
			particles.addElement(p);
		}

	}

	@Override
	public final void draw(ScaledGraphics g)
	{
		// Undoes any translation so the math below works in screen pixels; the clip reaches 200 px
		// above the screen.
		g.translate(-g.getOriginX(), -g.getOriginY());
		g.setClipRect(0, -200, GameScreen.screenWidth, 200 + GameScreen.screenHeight);
		switch(mode)
		{
		case 1:
			ParticleField particlefield = this;
			for (int i = 0; i < particlefield.particleCount; i++)
			{
				Bounds particle = (Bounds)particlefield.particles.elementAt(i);
				// Four frames per cycle: with right 20, right / 4 is 5, so spacing 0 to 19 gives
				// frames 0 to 3.
				int frame = particle.spacing / (particle.right / 4);
				fishSprite.drawFrame(frame, particle.left / 10 - World.cameraX, particle.top / 10 - World.cameraY, 0, 3, g);
			}

			break;

		case 3:
			for (int i = 0; i < particleCount; i++)
			{
				Bounds b = (Bounds)particles.elementAt(i);
				// Layer 0 is never drawn.
				if (b.extent > 0)
				{
					World.refreshView();
					if (ScrollPhysics.instance == null)
					{
						ScrollPhysics.instance = new ScrollPhysics();
					}
					// The parallax shift is offsetY * (2 - extent) * 20 / 120, so extent 2 has no
					// shift. The view is refreshed and ScrollPhysics.instance created if missing
					// before offsetY is read.
					int offset = (ScrollPhysics.instance.offsetY * (2 - b.extent) * 20) / 120;
					offset -= World.cameraX;
					// The sprite frame equals extent, so each depth layer uses its own frame.
					bubbleSprite.drawFrame(b.extent, offset + b.left / 10, b.top / 10 - World.cameraY, 2, 0, g);
				}
			}

			break;

		default:
			break;
		}
	}

	// Decodes an obfuscated string; yields "" when the trailing checksum does not match.
	private static String decodeString(byte data[])
	{
		int payloadLen = data.length - 2;
		byte key[] = {};
		if (data.length < 2 || key.length == 0) return "";
		byte plain[] = new byte[payloadLen];
		for (int i = 0; i < payloadLen; i++)
		{
			int e = data[i] & 0xff;
			e ^= (i * 13) & 0xff;
			e ^= key[(i * 7 + 3) & 0xf] & 0xff;
			e -= key[i & 0xf] & 0xff;
			plain[i] = (byte)(e & 0xff);
		}

		// A 16-bit rolling hash, multiplier 31, over the decoded bytes is compared with the last
		// two input bytes read high byte first.
		int cksum = 0;
		for (int i = 0; i < payloadLen; i++)
		{
			cksum = (cksum * 31 + (plain[i] & 0xff)) & 0xffff;
		}

		int expected = ((data[payloadLen] & 0xff) << 8) | (data[payloadLen + 1] & 0xff);
		if (cksum != expected)
		{
			return "";
		}
		try
		{
			String s = new String(plain, 0, payloadLen, "UTF-8");
			return s;
		}
		catch (Exception ex)
		{
			return "";
		}
	}

	private void resetParticle(Bounds p)
	{
		// Re-spawns from half a screen above the camera top; right, bottom and spacing are kept.
		p.left = (World.cameraX - 20 + TrigMath.randomInt((GameScreen.screenWidth + 40) / 5) * 5) * 10;
		p.top = (World.cameraY - GameScreen.centerY + TrigMath.randomInt(GameScreen.screenHeight / 5) * 5) * 10;
		if (mode == 3)
		{
			p.extent = TrigMath.randomInt(3);
		} else
		{
			p.extent = TrigMath.randomInt(4);
		}
	}

	@Override
	public final void update()
	{
		switch(mode)
		{
		case 1:
			ParticleField particlefield = this;
			for (int i = 0; i < particlefield.particleCount; i++)
			{
				Bounds particle = (Bounds)particlefield.particles.elementAt(i);
				// Falls 1 px per frame and drifts bottom px sideways.
				particle.top += 10;
				particle.left += particle.bottom * 10;
				particle.spacing++;
				if (particle.spacing >= particle.right)
				{
					particle.spacing = 0;
				}
				// The particle is recycled past a depth that grows with extent (extent 0 at 120 px
				// above the screen bottom, extent 3 at the bottom) or beyond centerX outside
				// either side. Past 24 px down, it first spawns a ScreenImpl at its shifted
				// position.
				if (particle.top / 10 > (World.cameraY + GameScreen.screenHeight) - (3 - particle.extent) * 40 || particle.left / 10 < World.cameraX - GameScreen.centerX || particle.left / 10 > World.cameraX + GameScreen.screenWidth + GameScreen.centerX)
				{
					if (particle.top / 10 > 24)
					{
						int x = particle.left / 10 + World.cameraX;
						int y = particle.top / 10 + World.cameraY;
						Bounds p = new Bounds(x, y);
						p.right = 200;
						TrigMath.randomInt(4);
						new ScreenImpl(particlefield, p, x, y);
					}
					particlefield.resetParticle(particle);
				}
			}

			break;

		case 3:
			for (int i = 0; i < particleCount; i++)
			{
				Bounds b = (Bounds)particles.elementAt(i);
				// Moves 0.5 * (extent + 1) px down and 0.2 * (extent + 1) px right per frame:
				// extent 2 gives 1.5 and 0.6.
				b.top += 5 * (b.extent + 1);
				b.left += 2 * (b.extent + 1);
				if (b.top / 10 > (World.cameraY + GameScreen.screenHeight) - (3 - b.extent) * 30)
				{
					resetParticle(b);
				}
				// When the parallax-adjusted x leaves the view by 10 px, the particle wraps by
				// screenWidth + 20 px to the other side.
				int offset = (World.cameraX * (2 - b.extent) * 20) / 120;
				if (b.left / 10 + offset < World.cameraX - 10)
				{
					b.left += 10 * (GameScreen.screenWidth + 20);
				}
				if (b.left / 10 + offset > World.cameraX + GameScreen.screenWidth + 10)
				{
					b.left -= 10 * (GameScreen.screenWidth + 20);
				}
			}

			break;

		default:
			break;
		}
	}

	private static void initStrings()
	{
		bubbleImagePath = decodeString(new byte[] {});
		fishImagePath = decodeString(new byte[] {});
	}

	private static Image bubbleImage;
	private static Image fishImage;
	private static String bubbleImagePath;
	private static String fishImagePath;
	private static SpriteSheet bubbleSprite;
	private static SpriteSheet fishSprite;
	private byte mode;
	private int particleCount;
	private SyncVector particles;

	static 
	{
		// The image paths must be decoded before the images load.
		initStrings();
		new ScrollPhysics();
		bubbleImage = GameScreen.loadImage(bubbleImagePath);
		fishImage = GameScreen.loadImage(fishImagePath);
	}
}

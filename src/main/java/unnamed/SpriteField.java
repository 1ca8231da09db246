/*
 * Runs a screen-wide particle effect in one of two modes picked by the type byte. Mode 1 particles
 * fall, drift sideways and step through animation frames; mode 3 particles fall at a speed set by
 * their layer and shift with the camera for parallax. Positions are stored in world space in
 * tenths of a pixel, and particles that leave the view are moved by placeParticle rather than
 * removed. The images are static and loaded once in the static initializer, and each sprite sheet
 * is built from them on first use by the constructor. Any other type creates particles but never
 * moves or draws them.
 */
package unnamed;

import javax.microedition.lcdui.Image;

public final class SpriteField extends EffectBase {
    
    private static Image bulletImage = null;
    
    private static Image smokeImage = null;
    
    private static TileStrip bulletSheet = null;
    
    static private TileStrip smokeSheet = null;
    
    private SyncVector particles = new SyncVector();
    
    private byte mode = 0;
    
    private int count = 0;
    
    private static String bulletImagePath = "";
    
    private static String smokeImagePath;

    /**
     * amount sets the particle count, except in mode 1, which always uses 10.
     */
    public SpriteField(byte type, boolean flag, int amount) {
        mode = type;
        this.count = amount;
        
        switch ( mode ) {
            
            case 1:
                this.count = amount = 10;
                if ( bulletSheet == null ) {
                    bulletSheet = new TileStrip( smokeImage, 16, 10 );
                }
                break;
            
            case 3:
                if ( smokeSheet == null ) {
                    smokeSheet = new TileStrip( bulletImage, 5, 5 );
                }
                break;
            
            default:
                break;
        }
        
        for ( int i = 0; i < amount; ++i ) {
            // Coordinates are world pixels times 10, on a 5-pixel grid that starts 20 pixels left
            // of and above the camera; for example, a random step of 10 gives x = cameraX + 30,
            // stored as (cameraX + 30) * 10.
            Point tmpPoint = new Point(
                               (GameState.cameraX - 20 + MathUtil.randomInt( ( GameView.screenWidth + 40 ) / 5 ) * 5) * 10
                                    ,
                               (GameState.cameraY - 20 + MathUtil.randomInt( ( GameView.screenHeight ) / 5 ) * 5) * 10 );
            
            // level is the depth layer, taken from randomInt(3) in mode 3 and randomInt(4)
            // otherwise; it scales the cutoff height and, in mode 3, the speed and the parallax.
            if ( mode == 3 ) {
                tmpPoint.level = MathUtil.randomInt( 3 );
            } else {
                tmpPoint.level = MathUtil.randomInt( 4 );
            }
            
            // width is the animation cycle length, 16 plus a multiple of 4, and height is reused
            // as the sideways drift in pixels per tick.
            tmpPoint.width = 16 + ( MathUtil.randomInt( 3 ) << 2 );
            tmpPoint.height = MathUtil.randomRange( -1, 1 );
            
            //Point.flags Used like sprite index
            tmpPoint.flags = MathUtil.randomInt( tmpPoint.width );
            
            particles.addElement( tmpPoint );
        }
    }
    
    @Override
    public final void draw( ScaledGraphics g ) {
        //Clear clip
        g.translate( -g.getOriginX(), -g.getOriginY() );
        // The clip reaches 200 pixels above the screen, so particles drawn at small negative y
        // still show.
        g.setClip( 0, -200, GameView.screenWidth, 200 + GameView.screenHeight );
        
        Point point;
        
        switch ( mode ) {
            
            case 1:
                for ( int i = 0; i < count; ++i ) {
                    point = ( Point )particles.elementAt( i );
                    // The frame index is flags divided by a quarter of the cycle, so each cycle
                    // walks through 4 frames; with width 20, flags 0 to 4 give frame 0 and flags
                    // 15 to 19 give frame 3.
                    bulletSheet.drawFrame( point.flags / ( point.width / 4 )
                                    , point.x / 10 - GameState.cameraX
                                    , point.y / 10 - GameState.cameraY
                                    , 0, 3, g );
                }
                break;
            
            case 3:
                for ( int i = 0; i < count; ++i ) {
                    point = ( Point )particles.elementAt( i );
                    // In mode 3, layer 0 particles are never drawn.
                    if ( point.level > 0 ) {
                        GameState.refresh();
                        if ( ( TouchScroller.instance ) == null ) {
                            TouchScroller.instance = new TouchScroller();
                        }
                        // Parallax offset taken from TouchScroller's displayY, which is displayY /
                        // 6 for layer 1 and 0 for layer 2; the instance is created first if none
                        // exists yet.
                        int tmpRand = TouchScroller.instance.displayY * ( 2 - point.level ) * 20 / 120
                                        - GameState.cameraX;
                        smokeSheet.drawFrame( point.level
                     , tmpRand + point.x / 10, point.y / 10 - GameState.cameraY, 2, 0, g );
                    }
                }
                break;
            
            default:
                break;
        }
    }
    
    @Override
    public final void tick() {
        Point pA = null;
        Point spawnTarget = null;
        
        switch ( mode ) {
            
            case 1:
                for ( int i = 0; i < count; ++i ) {
                    pA = ( Point )particles.elementAt( i );
                    
                    //Fall
                    pA.y += 10;
                    
                    //Wind mode
                    pA.x += pA.height * 10;
                    
                    // Advances the animation and wraps it at the cycle length.
                    ++pA.flags;
                    
                    if ( pA.flags >= pA.width ) {
                        pA.flags = 0;
                    }
                    
                    // A particle is recycled when it falls below a cutoff that rises 40 pixels for
                    // each layer below 3 (80 pixels above the screen bottom for level 1), or when
                    // it drifts more than half a screen past either side.
                    if ( pA.y / 10 > GameState.cameraY + GameView.screenHeight - ( 3 - pA.level ) * 40
                            || pA.x / 10 < GameState.cameraX - GameView.halfWidth
                            || pA.x / 10 > GameState.cameraX + GameView.screenWidth + GameView.halfWidth ) {
                        // Particles recycled below world y 24 first create a ConfigWidget, passing
                        // this effect and a Point of width 200 whose coordinates are the
                        // particle's position plus the camera offset.
                        if ( pA.y / 10 > 24 ) {
                            int tmpX = pA.x / 10 + GameState.cameraX;
                            int tmpY = pA.y / 10 + GameState.cameraY;
                            spawnTarget = new Point( tmpX, tmpY );
                            spawnTarget.width = 200;
                            MathUtil.randomInt( 4 );
                            new ConfigWidget( this, spawnTarget, tmpX, tmpY );
                        }
                        
                        placeParticle( pA );
                    }
                }
                break;
            
            case 3:
                for ( int i = 0; i < count; ++i ) {
                    pA = ( Point )particles.elementAt( i );
                    // Deeper layers fall and drift faster; level 2 moves 15 down and 6 sideways
                    // per tick, in tenths of a pixel.
                    pA.y += ( pA.level + 1 ) * 5;
                    //Wind mode
                    pA.x += ( pA.level + 1 ) << 1;
                    
                    // The cutoff rises 30 pixels for each layer below 3.
                    if ( pA.y / 10 > GameState.cameraY + GameView.screenHeight - ( 3 - pA.level ) * 30 ) {
                        placeParticle( pA );
                    }
                    // A parallax shift derived from cameraX, which is cameraX / 6 for level 1 and
                    // 0 for level 2; when the shifted x is more than 10 pixels off either side,
                    // the particle wraps by screenWidth + 20 to the other side so the layer stays
                    // filled.
                    int tmpRand = GameState.cameraX * ( 2 - pA.level ) * 20 / 120;
                    
                    if ( pA.x / 10 + tmpRand < GameState.cameraX - 10 ) {
                        pA.x += ( GameView.screenWidth + 20 ) * 10;
                    }
                    
                    if ( pA.x / 10 + tmpRand > GameState.cameraX + GameView.screenWidth + 10 ) {
                        pA.x -= ( GameView.screenWidth + 20 ) * 10;
                    }
                }
                break;
            
            default:
                break;
        }
    }
    /**
     * Reverses a per-index byte mix against the key array, then checks a 16-bit hash of the result
     * (h = h * 31 + byte) against the big-endian value in the last two bytes; a mismatch or a
     * failed UTF-8 conversion returns an empty string.
     */
    private static String decode(byte[] xored) {
        int n = xored.length - 2;
        byte[] d = new byte[n];
        byte[] k = {};
        for (int i = 0; i < n; i++) {
            d[i] = (byte) ((((xored[i] & 0xFF) ^ ((i * 13) & 0xFF) ^ (k[(i * 7 + 3) & 0xF] & 0xFF)) - (k[i & 0xF] & 0xFF)) & 0xFF);
        }
        // checksum stored in the last two bytes
        int h = 0;
        for (int i = 0; i < n; i++) {
            h = (h * 31 + (d[i] & 0xFF)) & 0xFFFF;
        }
        int stored = ((xored[n] & 0xFF) << 8) | (xored[n + 1] & 0xFF);
        if (h != stored) return "";
        try {
            return new String(d, 0, n, "UTF-8");
        } catch (Exception e) {
            return "";
        }
    }

    private static void initStrings() {
        bulletImagePath =
            decode(new byte[]{});
        smokeImagePath =
            decode(new byte[]{});
    }
    static {
        // The order matters: the paths are decoded before loadImage reads them, and the images are
        // loaded before any constructor builds a sheet from them.
        initStrings();
        new TouchScroller();
        bulletImage = GameView.loadImage( bulletImagePath );
        smokeImage = GameView.loadImage( smokeImagePath );
    }
    
    /**
     * Moves a particle to a new random spot with the constructor's horizontal spread, but starting
     * half a screen above cameraY, and rerolls its layer; the cycle length, drift and current
     * frame are kept.
     */
    private void placeParticle( Point spawnBullet ) {
        spawnBullet.x = ( GameState.cameraX - 20 + MathUtil.randomInt( ( GameView.screenWidth + 40 ) / 5 ) * 5 ) * 10;
        spawnBullet.y = ( GameState.cameraY - GameView.halfHeight + MathUtil.randomInt( ( GameView.screenHeight )
                        / 5 ) * 5 ) * 10;
        
        if ( mode == 3 ) {
            spawnBullet.level = MathUtil.randomInt( 3 );
        } else {
            spawnBullet.level = MathUtil.randomInt( 4 );
        }
    }
}

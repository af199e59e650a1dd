/*
 * A rain-catching arcade game as an applet: the player steers a pad along the floor, catching
 * falling drops for points while dodging a rolling fireball, homing bombs and branching lightning.
 * init reads parameters and resets state through initStart; the first click in the play area
 * starts a thread whose run loop spawns objects, replays held keys and calls repaint, then sleeps
 * gameSpeed milliseconds. paint builds each frame offscreen, and each per-object draw method both
 * advances its object (unless paused) and draws it, so every paint is also one simulation step.
 * Each kind of object keeps its state in parallel arrays indexed by slot, and all of it is shared
 * between the loop thread and the event handlers.
 */
import java.applet.Applet;
import java.applet.AudioClip;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Event;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Image;
import java.net.URL;

/**
 * Pausing interrupts the loop thread and resuming starts a fresh one, so run must treat
 * interruption as its only exit.
 */
public class DropGame extends Applet implements Runnable {
    /**
     * Replaced by begin on every start or resume; pauseNow interrupts whichever thread it holds.
     */
    Thread genThread;
    /**
     * The clips stay null until the first paint loads them, and they also stay null if loading
     * fails, so every play call is guarded by a null check.
     */
    AudioClip restartSound;
    AudioClip dieSound;
    AudioClip explodeSound;
    AudioClip thrustSound;
    AudioClip rainSound;
    AudioClip lightningSound;

    Font defFont = new Font("Serif", Font.PLAIN, 11);
    Font msgFont = new Font("SansSerif", Font.BOLD, 24);
    Cursor normalCursor = new Cursor(Cursor.DEFAULT_CURSOR);
    Cursor linkCursor = new Cursor(Cursor.HAND_CURSOR);
    /**
     * Color(int) reads packed 0xRRGGBB, so these first two are shades with only a blue channel and
     * the next three are lighter blues.
     */
    Color rainColor0 = new Color(0xBB);
    Color rainColor1 = new Color(0xFF);
    Color rainColor2 = new Color(0x4444FF);
    Color rainColor3 = new Color(0x7777FF);
    Color rainColor4 = new Color(0xAAAAFF);
    Color BgColor = Color.lightGray;
    Color FgColor = Color.black;
    boolean gameBegun = false;
    boolean writeInfo = false;
    boolean paused = false;
    /**
     * Starts false so that the first paint before the game begins runs the one-time sound loading,
     * which switches it on.
     */
    boolean playSounds = false;
    /**
     * Milliseconds slept per tick: a smaller value gives more ticks per second and a faster game.
     */
    int gameSpeed = 40;
    /**
     * initStart never resets this, so it keeps the best score across restarts for as long as the
     * applet instance lives.
     */
    long maxPoints;
    /**
     * Held-direction flags that run replays on every fourth tick, on top of the immediate action
     * taken in keyDown.
     */
    boolean keyUp = false;
    boolean keyDown = false;
    boolean keyRight = false;
    boolean keyLeft = false;
    /**
     * Cycles 0 to 3 in run, where 3 triggers the replay of held keys.
     */
    int keyPressCounter;
    
    long PlPoints;
    /**
     * The number of whole hundreds already counted by incPoints, used to hand out thrusts as
     * points pass each boundary.
     */
    int PlHundredsPassed;
    int PlX;                                                                //Player, Spelaren
    int PlY;
    Color PlColor;
    int PlHeight;
    int PlWidth;
    int PlSpeed;
    /**
     * Vertical speed with positive meaning upward: PlDraw subtracts it from PlY, then lowers it by
     * one per frame as gravity.
     */
    int PlJumpS;
    int PlLives;
    int PlThrusts;
    /**
     * Set only by a final death in PlDie; while it is true, PlDraw skips the floor snap.
     */
    boolean PlGoingDown;
    boolean PlIsJumping;
    boolean PlAlive;
    boolean PlImmortal;
    /**
     * Frames of immortality left; PlDraw counts it down only while the pad is not at thrust speed.
     */
    int PlImmortalityCounter;
    
    Color ThColor;                                                              //Thunderball, Blixtklotet
    boolean ThAlive;
    int ThX;
    int ThY;
    /**
     * The ball's baseline y, which keeps it resting on the floor; the per-frame jitter and the
     * mirrored shadow are both measured from it.
     */
    int ThNormY;
    int ThDiameter;
    /**
     * 0 means the ball is rolling, 1 to 8 are shrinking frames, and reaching 9 clears ThAlive.
     */
    int ThCrushStadium;

    Color[] RaColor = new Color[100];                                                   //Rain, Regn
    int[] RaX = new int[100];
    int[] RaY = new int[100];
    /**
     * A smoothed horizontal drift per drop, so each drop sways instead of jumping a random amount
     * every frame.
     */
    double[] RaLastMove = new double[100];
    int[] RaSpeed = new int[100];
    boolean[] RaOnScreen = new boolean[100];
    
    Color BoColor = new Color(0xCC, 0, 0);                                              //Bombs, Bomber
    int BoWidth = 10;
    int BoHeight = 10;
    int[] BoX = new int[10];
    int[] BoY = new int[10];
    /**
     * 0 while falling, 1 to 9 for explosion frames, and 10 when idle; run only reuses a slot once
     * this reaches at least 9.
     */
    int[] BoCrushStadium = new int[10];
    boolean[] BoOnScreen = new boolean[10];
 
    /**
     * Every pixel the lightning heads have passed below the score bar, appended in order and drawn
     * as single dots; LiTails is the count in use.
     */
    int[] LiTailX = new int[2000];                                                      //Lightning, Blixten
    int[] LiTailY = new int[2000];
    /**
     * A bolt has at most three heads, because LiDraw only adds a branch while LiHeads is below 3.
     */
    int[] LiHeadX = new int[3];
    int[] LiHeadY = new int[3];
    double[] LiDirection = new double[3];
    int LiSpeed;
    int LiTails;
    int LiHeads;
    boolean LiOnScreen;

    public void init () {
        String dummy1;
        
        // Without this the AWT focus system would consume TAB, which the game uses as a thrust
        // key.
        setFocusTraversalKeysEnabled(false);                                        //Let TAB reach keyDown
        dummy1 = getParameter("GameSpeed");                                         //Speed, Fart
        // Levels 1 to 5 map to sleep times from 50 down to 20 ms; any other number falls back to
        // 40 ms.
        if (dummy1!=null) {                                                         //Speed given; else default
            switch (Integer.parseInt(dummy1)) {
                case 1:
                    gameSpeed = 50;
                    break;
                case 2:
                    gameSpeed = 40;
                    break;
                case 3:
                    gameSpeed = 35;
                    break;
                case 4:
                    gameSpeed = 27;
                    break;
                case 5:
                    gameSpeed = 20;
                    break;
                default:
                    gameSpeed = 40;
                    break;
            }
        }

        dummy1 = getParameter("BgColor");
        if (dummy1 != null) {                                                       //Is colour set?
            try {                                                                   //Sets colour to that value
                // Expects the #rrggbb form, keeping the six hex digits after the hash; a shorter
                // string or bad hex throws and drops to initStart with the default colours.
                dummy1 = dummy1.substring(1,7);                                     //Removes the first character (#)
                BgColor = new Color(Integer.parseInt(dummy1,16)); 
            }
            catch(Exception e) {                                                    //Oops, something went wrong
                initStart();
                return;
            }
            // The foreground is only read when a background was given; a malformed value keeps the
            // default black, and a missing one becomes the inverse of the background.
            dummy1 = getParameter("FgColor");                                       //Searches for foreground colour
            if (dummy1 != null) {
                try {
                    dummy1 = dummy1.substring(1,7);
                    FgColor = new Color(Integer.parseInt(dummy1,16));
                }
                catch(Exception e) {}
            } 
            else {
                FgColor = invert(BgColor);                                          //Sets foreground to the invertion of bg
            }
        }
        initStart();
    }

    /**
     * Must run after the applet has its size, since positions come from size(); on a 400x300
     * applet the pad starts at x 344, y 275, and the ball's baseline is 300-5-19=276.
     */
    void initStart() {                                                              //Reset for new game
        keyPressCounter = 0;
        PlPoints = 0;
        PlHundredsPassed = 0;
        PlHeight = 20;
        PlWidth = 50;
        PlX = (size().width - PlWidth - 6);       
        PlY = (size().height - PlHeight - 5);

        PlSpeed = 0;
        PlColor = new Color(0x3333FF);
        PlLives = 3;
        PlThrusts = 0;              
        PlIsJumping = false;
        PlAlive = true;
        PlGoingDown = false;
        PlImmortal = false;
        PlImmortalityCounter = 0;

        ThColor = new Color(0xFF9900);
        ThAlive = false;
        ThDiameter = 19;
        ThCrushStadium = 0;
        ThNormY = size().height - 5 - ThDiameter;

        for(byte dummy1=0; dummy1<100; dummy1++) {
            RaColor[dummy1] = Color.white;                                          //Rain, Regn
            RaX[dummy1] = -1;
            RaY[dummy1] = -1;
            RaLastMove[dummy1] = 0;
            RaSpeed[dummy1] = 1;
            RaOnScreen[dummy1] = false;
        } 
        for (byte dummy1=0; dummy1<10; dummy1++) {                                  //Bombs, Bomber
            BoX[dummy1] = -1;
            BoY[dummy1] = -1;
            // 10 marks the slot as idle: BoDraw only draws explosions below 10, and run accepts it
            // for a new bomb.
            BoCrushStadium[dummy1] = 10;
            BoOnScreen[dummy1] = false;
        }
        for (int dummy1=0; dummy1<2000; dummy1++) {                                 //Lightning, Blixten
            LiTailX[dummy1] = -1;
            LiTailY[dummy1] = -1;
        }
        for (int dummy1=0; dummy1<3; dummy1++) {
            LiHeadX[dummy1] = -1;
            LiHeadY[dummy1] = -1;
            LiDirection[dummy1] = 0;
        }
        LiSpeed = 0;
        LiOnScreen = false;   
        setBackground(BgColor);
    }

    /**
     * Starts a new loop thread on each call, so it is used both for the first start and for every
     * resume after a pause.
     */
    public void begin() {
        genThread = new Thread(this);
        genThread.start();
    }

    /**
     * Each tick runs spawning (only once the game has begun), key replay, repaint and sleep; the
     * actual movement happens inside paint.
     */
    public void run() {
        byte dummy1;
        
        while (!genThread.isInterrupted() && genThread != null) {
        
            if (gameBegun) {
                if (!ThAlive && PlAlive) {                                          //Bombs and rain doesn't depend on each
                    // Above 175 points a new ball starts as soon as the last one is gone; below
                    // that there is a 3% chance per tick.
                    if (PlPoints>175 || Math.random()<0.03) ThStart();              //other
                }     
                // Only the first free rain slot is tried each tick, and the break follows whether
                // or not the random check passes, so at most one drop starts per tick.
                for (dummy1=0; dummy1<100; dummy1++) {
                    if (!RaOnScreen[dummy1]) {
                        if (PlPoints>200 || Math.random()<0.3) RaStart(dummy1);
                        break;
                    }
                }
                if (PlAlive) {
                    // Bomb slots are scanned from 0, and the break at the bottom caps how many
                    // slots are used: with integer division, 450 points gives 4-3=1, so slots 0 to
                    // 2 are reachable and up to three bombs can fall; from 200 to 299 only slot 0
                    // is reachable, and from 1200 up all ten are.
                    for (dummy1=0; dummy1<10; dummy1++) {
                        if (!BoOnScreen[dummy1] && BoCrushStadium[dummy1]>=9) {
                            if (PlPoints>200 && Math.random()<0.04) BoStart(dummy1);
                            break;
                        }
                        if (dummy1>(PlPoints/100)-3) break;
                    } 
                }
                // Within each block of 50 points, a bolt can start only while the remainder is
                // below points/50-4: at 650 points, 0<9 passes; at 640, 40<8 fails. This window
                // grows as the score rises.
                if (!LiOnScreen && PlAlive && PlPoints>600 && PlPoints%50<PlPoints/50-4) LiStart();
            }
            
            // A held key acts on one tick out of four, which gives the key-repeat rate.
            if (keyPressCounter==3) {
                if (keyUp) PlJump();
                if (keyDown) PlSlow();
                if (keyLeft) PlLeft();
                if (keyRight) PlRight();
                keyPressCounter = 0;
            }
            else {
                keyPressCounter++;
            }
            
            repaint();

            try {
                // Interrupting the thread during the sleep lands in the catch block and ends this
                // thread; resuming needs a new one from begin.
                Thread.sleep(gameSpeed);
            }
            catch (InterruptedException e) {            //Shoo... Had to end the thread!
                return;
            }
        }
    }

    /**
     * Returning true tells AWT the key was handled, and false lets unknown keys pass on.
     */
    public boolean keyDown (Event evt, int key) {
        if (key == Event.TAB || key == '0') {                               //Thrust (Middle)
            // Thrusts right unless left is held or the pad is already moving left; there is no
            // return here, and the later checks cannot match these keys.
            if (!keyLeft && PlSpeed>=0) PlThrustRight(); else PlThrustLeft();
        }
        if (key == Event.UP || key == '8') {                                //Jump, Hoppa upp
            keyUp = true;
            // Clearing the opposite flag stops run from replaying two conflicting actions on the
            // same tick.
            keyDown = false;
            PlJump(); return true;
        }
        else
        if (key == Event.DOWN || key == '5' || key == '2') {                //Slow, Break (Durr)
            keyDown = true;
            keyUp = false;
            PlSlow(); return true;
        }
        else
        if (key == Event.LEFT || key == '4') {                              //Left, Kryss
            keyLeft = true;
            keyRight = false;
            PlLeft(); return true;
        }
        else
        if (key == Event.RIGHT || key == '6') {                             //Right
            keyRight = true;
            keyLeft = false;        
            PlRight(); return true;
        } 
        else
        if (key == '7') {                                                 //Thrust left
            // Clears a held brake, because PlSlow would otherwise cut the thrust speed of 25 down
            // to 10 on the next replay.
            keyDown = false;
            PlThrustLeft(); return true;
        } 
        else
        if (key == '9') {                                                 //Thrust right
            keyDown = false;
            PlThrustRight(); return true;
        }
        else
        if (key == Event.F1) {                                                   //F1, Info, Fakta
            writeInfo = !writeInfo;
            if (!gameBegun||paused) repaint();                                  //If game isn't running, show. Else wait 'til pause
            return true;
        }
        else
        if (key == Event.F2) {                                                   //F2, Restart
            // The loop thread is not running while paused, so a restart also has to start a new
            // one.
            restartPl();
            if (paused) {
                begin();
                paused = false;
                }
            return true;
        }
        else
        if (key == 'p' || key == ' ') {                                         //P or Space, Pause
            pauseGame();
            return true;
        }
        else
        if ((key == 'm' || key == 's') && gameBegun) {                          //M or S, Sound on/off
            playSounds = !playSounds;
            return true;
        }
        return false;
    }

    public boolean keyUp (Event evt, int key) {
        if (key == Event.DOWN || key == '5' || key == '2') {                    //Slow, Break (Durr)
            keyDown = false;
            return true;
        }
        else
        if (key == Event.UP || key == '8') {                                    //Jump, Hoppa upp
            keyUp = false;
            return true;
        }
        else
        if (key == Event.LEFT || key == '4') {                                  //Left, Kryss
            keyLeft = false;
            return true; 
        }
        else
        if (key == Event.RIGHT || key == '6') {                                 //Right
            keyRight = false;
            return true;
        }
        return false;
    }



    public boolean mouseDown(Event evt, int x, int y) {
        // The top 20 pixels are the score bar, and a click there toggles the info text; while the
        // info is shown, any click only hides it.
        if (y > 20 && !writeInfo) {
            if (!gameBegun) {
                gameBegun = true;
                if (playSounds && restartSound != null) restartSound.play();              //Restart-sound, Starta om
                begin();
            }
            else
            if (!PlAlive) {
                // The loop thread keeps running after game over, so resetting the state is enough
                // to play again.
                restartPl();
            }
            else
            if (y<size().height/3) {                                                  //Jump, Hoppa upp
                PlJump();
            }
            else
            if (y>size().height-25) {                                                   //Slow, Break
                PlSlow();
            }
            else
            if (x<PlX+PlWidth/2) {                                                        //Left, Kryss
                PlLeft();
            }
            else {                                                                      //Right
                PlRight();
            }
        }
        else {
            writeInfo = !writeInfo;
            if (!gameBegun||paused) repaint();                                  //If game isn't running, show. Else wait 'til pause
        }
        return true;
    }
    
    public boolean mouseMove(Event evt, int x, int y) {
        if (y<=20) {
            setCursor(linkCursor);
        }
        else {
            setCursor(normalCursor);
        }
        // Returns false so the move event stays unconsumed.
        return false;
    }
    
    public void restartPl() {
        if (playSounds && restartSound != null) restartSound.play();
        initStart();
    }

    /**
     * The default update clears to the background before painting; skipping that clear is what
     * avoids flicker, because paint already covers the whole area with a finished image.
     */
    public void update (Graphics bufferGraphics) {                                  //Prevents screen flicker w/ 
        paint(bufferGraphics);                                                      //double-buffering
    }


    /**
     * Because the draw methods also move their objects, every call, including repaints the system
     * asks for, advances the game by one step unless paused.
     */
    public void paint(Graphics graphics) {                                          //Draws a frame
        byte dummy1;                                                                
        Image bImage;
        bImage = createImage(size().width,size().height);                           //Sets up this page as a buffer for
                                                                                    //complete frames, to prevent screen flicker
        Graphics bGraphics = bImage.getGraphics();                                  //Gather all graphics before beginning to draw

        // The order sets the layering: rain at the back, the fireball in front, and the score bar
        // drawn last over the top 20 pixels.
        RaDraw(bGraphics);                                                              //Rain, Regn
        if (LiOnScreen) LiDraw(bGraphics);                                              //Lightning, Blixten
        BoDraw(bGraphics);                                                              //Bombs, Bomber
        PlDraw(bGraphics);                                                              //Player, Spelaren
        if (ThAlive) ThDraw(bGraphics);                                             //Thunderball, Blixtklotet, always in front!

        bGraphics.setColor(Color.lightGray);                                              //Score bar, Poängfält
        bGraphics.fillRect(0,0,size().width,20);
        bGraphics.setColor(Color.blue);                                                   //Thrust boxes, Boxarna
        // Draws at most five boxes, right to left, 6 pixels apart: on a 400-wide applet, the first
        // box is at x 392 and the second at x 386.
        for (dummy1=1; dummy1<=PlThrusts && dummy1<=5; dummy1++) {                        
            bGraphics.fillRect(size().width-2-6*dummy1,3,5,15);
            }
        
        bGraphics.setFont(defFont);
        bGraphics.setColor(Color.black);
        bGraphics.drawString("Score: "+PlPoints,5,15);
        bGraphics.drawString("Lives: "+PlLives,size().width/4,15);
        bGraphics.drawString("High Score: "+maxPoints,size().width/2,15);           //Highest amount of points ever
        bGraphics.drawString("Thrusts: "+PlThrusts,3*size().width/4,15);            //How many thrusts you have left

        bGraphics.drawLine(0,20,size().width,20);                                   //Under area, Under-strecket
        bGraphics.drawRect(0,0,size().width-1,size().height-1);


        bGraphics.setColor(FgColor);
        if (writeInfo) seeInfo(bGraphics);
        else {
            bGraphics.setFont(msgFont);                                               
            if (!gameBegun) bGraphics.drawString("Click to begin",20,size().height/2);
            else if (!PlAlive) bGraphics.drawString("Game Over",20,size().height/2);
        }
        
        if (paused) {
            bGraphics.setFont(defFont);
            bGraphics.setColor(Color.darkGray);
            bGraphics.drawString("Game Paused",size().width-75,33);
            }
        else if (!playSounds && gameBegun) {
            bGraphics.setFont(defFont);
            bGraphics.setColor(Color.darkGray);
            bGraphics.drawString("Mute",size().width-75,33);
        }

        graphics.drawImage(bImage,0,0,this);                                        //Dump the complete frame
        
        // Runs on the first paint before the game starts; playSounds is set first so this block
        // does not repeat, and progress is drawn straight to the screen in six 10-pixel cells.
        if (!playSounds && !gameBegun) {
            playSounds = true;
            try {
                graphics.setColor(FgColor);
                graphics.drawRect(size().width/2-32,size().height/4-1,62,11);
                graphics.setColor(Color.gray);
                showStatus("Loading sound 1 of 6");
                restartSound = getAudioClip(new URL(getCodeBase(),"Restart.au"));     
                graphics.fillRect(size().width/2-31,size().height/4,11,10); 
                showStatus("Loading sound 2 of 6");
                dieSound = getAudioClip(new URL(getCodeBase(),"Death.au"));
                graphics.fillRect(size().width/2-20,size().height/4,10,10); 
                showStatus("Loading sound 3 of 6");
                explodeSound = getAudioClip(new URL(getCodeBase(),"Explosion.au"));
                graphics.fillRect(size().width/2-10,size().height/4,10,10); 
                showStatus("Loading sound 4 of 6");
                thrustSound = getAudioClip(new URL(getCodeBase(),"Thrust.au"));
                graphics.fillRect(size().width/2,size().height/4,10,10); 
                showStatus("Loading sound 5 of 6");
                rainSound = getAudioClip(new URL(getCodeBase(),"Rain.au"));
                graphics.fillRect(size().width/2+10,size().height/4,10,10); 
                showStatus("Loading sound 6 of 6");
                lightningSound = getAudioClip(new URL(getCodeBase(),"Thunder.au"));     
                graphics.fillRect(size().width/2+20,size().height/4,10,10);
                showStatus("Applet: DropGame -- Click infobar for detailed information");
                graphics.setColor(Color.lightGray);
                graphics.setFont(new Font("Serif",Font.PLAIN,9));
                graphics.drawString("Sounds Loaded",size().width/2-30,size().height/4+9);
            }
            catch (Exception e) {
                showStatus("Loading sound failed!");
                graphics.setColor(Color.red);
                graphics.setFont(new Font("Serif",Font.PLAIN,9));
                graphics.drawString("Failure!",size().width/2-22,size().height/4+9);
                // Leaves sound off; since the game has still not begun, the next paint tries
                // loading again.
                playSounds = false;
            }
        }
        setBackground(BgColor);                                                     //Restore background after lightning
    }

    //*************************************************************************************************** Player, Spelaren
    void PlDraw(Graphics bGraphics) {
        if (!paused) {
            // Once the pad is dead, this wall check is skipped, so it keeps moving at PlSpeed,
            // which PlDie makes nonzero, and slides out of view.
            if (PlAlive && (PlX<5||PlX+PlWidth>size().width-6)) {                       //Hit a wall
                if (PlX<5) {
                    // A full left thrust into the wall rebounds to x 7 at speed 3; any other
                    // contact nudges the pad off the wall by one pixel and stops it. A right-wall
                    // contact is clamped and always stops.
                    if (PlSpeed==-25) {                                             //Thrust exactly towards the wall
                        PlX=7;                                                      //Begin a bit away from the wall
                        PlSpeed=3;                                                  //Move slowly to the right
                    }
                    else {
                        PlX++;
                        PlSpeed=0;
                    }
                }
                else {
                    if (PlX+PlWidth>size().width-4) PlX=size().width-PlWidth-4;   
                    PlX--;
                    PlSpeed=0;
                }
            }
            else {
                PlX+=PlSpeed;
            }        
            // A jump that starts at speed 10 rises 10+9+...+1 = 55 pixels over ten frames, then
            // falls back the same way until the floor check snaps it down.
            PlY-=PlJumpS;                                                               //Jumpspeed, Hoppfart
            if (PlY>=size().height-PlHeight-5 && !PlGoingDown) {
                PlJumpS=0;                                                              //Reset jump
                PlIsJumping = false;
                PlY=size().height-PlHeight-5;                                           //Floor, Golv
            }
            else PlJumpS--;                                                             //Gravity, Gravitation
            if (PlY<size().height+20) PlGoingDown = false;
        }
        
        // Immortality runs down only once the pad is off thrust speed: a thrust that keeps its 25
        // stays protected, and 15 frames after the speed changes the protection ends.
        if (PlSpeed!=25 && PlSpeed!=-25) {
            if (PlImmortalityCounter>0) PlImmortalityCounter--;
            else PlImmortal = false;
        }

        bGraphics.setColor(PlColor);                                                            //How many lives you have left

        bGraphics.fillRect(PlX,PlY,PlWidth,PlHeight);
        bGraphics.setColor(FgColor);
        bGraphics.drawRect(PlX,PlY,PlWidth-1,PlHeight-1);
    }

    /**
     * The speed floor is -11, since the decrement stops at -10; a speed that lands on 0 steps once
     * more, so 1 becomes -1. A positive speed is braked by 1.5 (6 becomes 5, then round(3.33)=3),
     * and in the air, -2 becomes -3 and then round(-2.5)=-2, so steering cannot build speed
     * mid-jump.
     */
    void PlLeft() {
        if (PlAlive && !paused) {
            if (PlSpeed>=-10) PlSpeed--;
            if (PlSpeed==0) PlSpeed--;
            if (PlSpeed>0) PlSpeed=(int) Math.round(PlSpeed/1.5);                   //Break if moving in the other direction
            else if (PlIsJumping) PlSpeed=(int) Math.round(PlSpeed/1.2);
        }
    }

    void PlRight() {
        if (PlAlive && !paused) {
            if (PlSpeed<=10) PlSpeed++;
            if (PlSpeed==0) PlSpeed++;
            if (PlSpeed<0) PlSpeed=(int) Math.round(PlSpeed/1.5);                   //Break if moving in the other direction
            else if (PlIsJumping) PlSpeed=(int) Math.round(PlSpeed/1.2);
        }
    }

    /**
     * Each brake divides the speed by 2.5 and rounds, so 10 goes to 4, 2, 1 and then 0; in the air
     * it also sets a downward speed of 15 so the pad drops quickly.
     */
    void PlSlow() {
        if (PlAlive && !paused) {
            PlSpeed=(int) Math.round(PlSpeed/2.5);
            if (PlY<size().height-PlHeight-5) PlJumpS=-15;                          //Speed down if jumping
        }
    }

    void PlJump() {
        // Allows a jump only from near the floor, where PlY rests at height-PlHeight-5, and never
        // while a jump is in progress; entering a jump halves the speed, rounded.
        if (PlAlive && !paused && !PlIsJumping && PlY<=size().height-PlHeight) {
            PlJumpS=10;
            PlSpeed=(int) Math.round(PlSpeed/2.1);                                  //Slow down while jumping
            PlIsJumping = true;
        }
    }
    
    void PlThrustLeft() {
        // Needs a thrust in stock and the pad inside both wall margins, so a thrust cannot start
        // while touching a wall.
        if (PlAlive && !paused && PlY<=size().height-PlHeight && PlThrusts>0 && PlX>=5 && PlX+PlWidth<=size().width-6) {
            PlSpeed=-25;
            PlThrusts--;
            PlImmortal = true;                                                      //Immortal while thrusting
            PlImmortalityCounter = 15;
            if (playSounds && thrustSound!=null) thrustSound.play();
        }
    }
    
    void PlThrustRight() {
        if (PlAlive && !paused && PlY<=size().height-PlHeight && PlThrusts>0  && PlX>=5 && PlX+PlWidth<=size().width-6) {
            PlSpeed=25;
            PlThrusts--;
            PlImmortal = true;
            PlImmortalityCounter = 15;
            if (playSounds && thrustSound!=null) thrustSound.play();    
        }
    }

    /**
     * Has no effect while immortal; going from 3 lives to 2 or from 2 to 1 grants 20 or 25 frames
     * of immortality and a new colour, while reaching 0 ends the game.
     */
    public void PlDie() {
        if (PlAlive && !PlImmortal) {                                               //Immortality, Odödighet
            if (playSounds && dieSound != null) dieSound.play();
            PlLives--;
            switch (PlLives) {
                case 1:
                    PlColor = new Color(0x006600);
                    PlImmortal = true;
                    PlImmortalityCounter = 25;                                      //Immortal for a while after losing a life
                    break;
                case 2:
                    PlColor = new Color(0x990066);
                    PlImmortal = true;
                    PlImmortalityCounter = 20;
                    break;
                default:
                    PlColor = Color.darkGray;
                    PlGoingDown = true;
                    if (PlSpeed==0) PlSpeed=1;
                    break;
            }
            // Each thrust beyond one pays 10 points, and one is kept to escape: with 4 thrusts on
            // a non-final death, 30 points are added and 1 remains. On a final death the kept
            // thrust also pays 10. PlAlive is cleared only after incPoints, which ignores points
            // once the pad is dead.
            if (PlThrusts>0) {
                incPoints(10*(PlThrusts-1));                                        //10 bonus points for thrusts left
                if (!PlGoingDown) PlThrusts = 1;                                    //Get some time to get away
                else {
                    incPoints(10);
                    PlThrusts = 0;
                    PlAlive = false;
                }
            }
            else {
                PlThrusts = 0;
                if (PlGoingDown) PlAlive = false;                                   //To let PlDraw start falling
            }
        }
    }
    
    /**
     * Horizontal overlap is strict while vertical contact includes the edges: with a pad at x 100
     * and width 50, a 1-wide drop at x 149 counts, one at x 150 does not, and one at x 99 does
     * not, since 99+1 is not above 100.
     */
    boolean inPl(int x, int y, int w, int h) {                                      //Does the object touch Pl?
        if (y+h<PlY || x+w<=PlX || x>=PlX+PlWidth || y>PlY+PlHeight) {
            return false;
        } 
        else {
            return true;
        }
    }

    void incPoints(long pointinc) {                                                 //Increases number of points
        if (PlAlive&&gameBegun) {
            PlPoints=PlPoints+pointinc;
            if (PlPoints>maxPoints) maxPoints=PlPoints;
            // A thrust is given when the score first exceeds the next hundred and the new hundreds
            // count is 1, 4, 7 and so on: going from 98 to 102 sets the count to 1 and adds a
            // thrust, while exactly 100 does not trigger it. A jump across several hundreds is
            // counted once.
            if (PlPoints>PlHundredsPassed*100+100) {
                PlHundredsPassed = (int) ((PlPoints-PlPoints%100)/100);
                if (PlHundredsPassed%3==1) PlThrusts++;                             //Give thrusts at some points
            }
        }
    }
    
    //**************************************************************************************************** Thunderball, Blixtklotet
    void ThDraw(Graphics bGraphics) {
        if (!paused) {
            // The speed depends on the current score, so it can change while a ball is still
            // rolling.
            if (PlPoints<75) ThX = ThX+5;                                               //Speed of the thunderball increases
            else if (PlPoints<125) ThX = ThX+7;
            else if (PlPoints<185) ThX = ThX+10;
            else if (PlPoints<225) ThX = ThX+15;
            else if (PlPoints<1300) ThX = ThX+9;
            else if (PlPoints<1400) ThX = ThX+12;
            else ThX = ThX+16;
            // The random offset rounds to -1, 0 or 1, so the ball shakes by a pixel around its
            // baseline.
            ThY = (int) (Math.round((Math.random()-0.5)*1.9)+ThNormY);                      //Thunderball moves slightly
            // The ball must be three diameters past the right edge before it counts as gone; it
            // then explodes and pays 5 points.
            if (ThX-ThDiameter*3>size().width && ThCrushStadium==0) {                   //Left screen
                ThDie();
                incPoints(5);
            }
            if (ThCrushStadium>0) {
                if (ThCrushStadium<9) {
                    ThCrushing(ThCrushStadium);
                    ThCrushStadium++;
                }
                else ThAlive = false;
            }
            else         
            if (inPl(ThX,ThY,ThDiameter,1)) {
                PlDie();
                ThDie();
                // When a life was just lost, PlDie set the counter to 20 or 25, so that
                // immortality stays; otherwise, immortality that is nearly spent and not from an
                // active thrust ends here.
                if (PlSpeed!=25 && PlSpeed!=-25 && PlImmortalityCounter<10) PlImmortal = false;       //Else very close to death
            }
        }
        bGraphics.setColor(new Color(0xEE7733));
        bGraphics.drawOval(ThX,ThY,ThDiameter,ThDiameter);
        bGraphics.drawOval(ThX+1,ThY,ThDiameter,ThDiameter);
        bGraphics.setColor(ThColor);
        // This shadow is mirrored about the baseline, so it moves opposite to the ball's shake; it
        // is smaller and shifted left.
        bGraphics.fillOval(ThX-ThDiameter/6,ThNormY*2-ThY+ThDiameter/4,ThDiameter/2,ThDiameter/2);
        bGraphics.fillOval(ThX,ThY,ThDiameter,ThDiameter);
    }    
    
    void ThDie() {
        ThCrushStadium = 1;
    }                                                             //Small explosion   
    
    /**
     * The start offset uses the diameter of 19 before it is reset to the pad height, so the ball
     * enters from x -19 at a size of 20.
     */
    void ThStart() {
        ThAlive = true; 
        ThDiameter = 19;
        ThX = -ThDiameter;                                                             //Start outside the screen
        ThY = ThNormY;
        ThCrushStadium = 0;
        ThDiameter = PlHeight;
    }

    /**
     * Shrinks the ball by 1.15 on each call, so over the eight frames its size goes 20, 17, 14,
     * 12, 10, 8, 6, 5, 4; dropping a pixel only on even frames keeps it from sinking too far.
     */
    void ThCrushing(int dummy1) {                                                       //Render crushing-stadium
        ThDiameter = (int) (ThDiameter/1.15);
        if ((dummy1&1)==0) ThY++;                                                       //Add every second to avoid always falling
    }
    
    //**************************************************************************************************** Rain, Regn
    void RaDraw(Graphics bGraphics) {
        byte dummy2;
        for (dummy2=0; dummy2<100; dummy2++) {
            if (RaOnScreen[dummy2]) {
                if (!paused) {
                    // Each frame keeps two thirds of the previous drift and adds a random amount
                    // in -0.5 to 0.5, so the drift stays within about 1.5 pixels per frame.
                    RaLastMove[dummy2] = RaLastMove[dummy2]*2/3+(Math.random()-0.5);
                    RaX[dummy2] += (int) Math.round(RaLastMove[dummy2]);            //Change direction occasionally
                    RaY[dummy2] = RaY[dummy2] + RaSpeed[dummy2];                              //Fall

                    if (RaY[dummy2]>size().height||RaX[dummy2]<0||RaX[dummy2]>size().width) RaOnScreen[dummy2] = false;

                    // A drop that touches the pad is caught for 2 points and its slot is freed for
                    // run to reuse.
                    if (inPl(RaX[dummy2],RaY[dummy2],1,3)) {
                        incPoints(2);
                        RaOnScreen[dummy2] = false;
                        if (playSounds && rainSound != null) rainSound.play();
                    }
                }
                bGraphics.setColor(RaColor[dummy2]);
                bGraphics.drawLine(RaX[dummy2],RaY[dummy2]-3,RaX[dummy2],RaY[dummy2]);
            }
        }
    }

    void RaStart(int dummy1) {
        // Rounding a value in 0 to 4 makes the first and last colours half as likely as the middle
        // three.
        switch ((int) Math.round(Math.random()*4)) {
            case 0:
                RaColor[dummy1] = rainColor0;
                break;
            case 1:
                RaColor[dummy1] = rainColor1;
                break;
            case 2:
                RaColor[dummy1] = rainColor2;
                break;
            case 3:
                RaColor[dummy1] = rainColor3;
                break;
            default:
                RaColor[dummy1] = rainColor4;
                break;
        }
        RaY[dummy1] = 24;
        // Depending on the score band, a drop may start 5 pixels left of the previous slot's last
        // x, which lines drops up into slanted sheets; at exactly 100 or 300 points, or when the
        // chance fails, the position is random.
        if (dummy1!=0 && PlPoints<100 && Math.random()<0.3) RaX[dummy1] = RaX[dummy1-1]-5;
        else if (dummy1!=0 && PlPoints<300 && PlPoints>100 && Math.random()<0.6) RaX[dummy1] = RaX[dummy1-1]-5;    //Create a sheet of water...
        else if (dummy1!=0 && PlPoints>300 && Math.random() < 0.9) RaX[dummy1] = RaX[dummy1-1]-5;  //Same...
        else RaX[dummy1] = (int) (Math.random()*size().width);
        RaLastMove[dummy1] = 0;
        // The integer division gives whole steps: at 250 points, 5+1 plus a value from -2.8 to 1.2
        // truncates to a speed of 3 to 7, and it is never below 1.
        RaSpeed[dummy1] = Math.max((int) (PlPoints/50+1+(Math.random()-0.7)*4),1);      //Points determines speed
        RaOnScreen[dummy1] = true;
    }
    
    void BoDraw(Graphics bGraphics) {
        int dummy1;
        for (dummy1=0; dummy1<10; dummy1++) {
            for (int dummy2=0; dummy2<10; dummy2++) {
                // An on-screen bomb in slot i explodes together with any later slot j whose stored
                // position overlaps it horizontally and lies within 14 pixels vertically.
                if (dummy2>dummy1 && BoOnScreen[dummy1] && BoY[dummy2]+14>=BoY[dummy1] && BoX[dummy2]+BoWidth>BoX[dummy1] && BoX[dummy2]<BoX[dummy1]+BoWidth && BoY[dummy2]<=BoY[dummy1]+14) {
                    BoDie(dummy1);
                    BoDie(dummy2);
                }
            }
        }
        for (byte dummy2=0; dummy2<10; dummy2++) {
            if (BoOnScreen[dummy2]) {
                if (!paused) {
                    BoY[dummy2] = BoY[dummy2]+3;
                    // The random shift truncates to -1, 0 or 1; the next step then pulls the bomb
                    // one pixel toward PlX+10 while the player lives.
                    BoX[dummy2] = BoX[dummy2]+(int) ((Math.random()-0.5)*3);        //Change horizontal direction occasionally
                    if (PlAlive) {
                        if (BoX[dummy2]<PlX+10) BoX[dummy2]++;
                        else BoX[dummy2]--;
                    }
                    else if ((dummy2&1) == 0) {                                     //Else fall diagonally
                        BoX[dummy2]++;
                    }
                    else {
                        BoX[dummy2]--;
                    }
                    if (inPl(BoX[dummy2],BoY[dummy2],BoWidth,BoHeight)) {
                        BoDie(dummy2);
                        PlDie();
                    }
                    if (BoY[dummy2]>size().height+40||BoX[dummy2]+BoWidth<0||BoY[dummy2]>size().width) {
                        BoDie(dummy2);
                        // A bomb that leaves the area pays 3 points and, while the player lives,
                        // has a 2% chance of adding a thrust.
                        incPoints(3);
                        if (PlAlive && Math.random()<0.02) PlThrusts++;                  //2% Chance
                    }
                }

                bGraphics.setColor(FgColor);                                                    //Fuse, Stubin
                bGraphics.drawLine(BoX[dummy2]+BoWidth/2,BoY[dummy2],BoX[dummy2]+BoWidth/2,BoY[dummy2]-3);//Fuse, Stubin
                bGraphics.setColor(ThColor);
                bGraphics.drawLine(BoX[dummy2]+BoWidth/2,BoY[dummy2]-3,BoX[dummy2]+BoWidth/2-3,BoY[dummy2]-5);
                bGraphics.setColor(BoColor);
                bGraphics.fillOval(BoX[dummy2],BoY[dummy2],BoWidth,BoHeight);
                bGraphics.setColor(FgColor);
                bGraphics.drawOval(BoX[dummy2],BoY[dummy2],BoWidth,BoHeight);
            }
            // The explosion oval grows by one bomb size per frame around the bomb's top-left
            // corner: at frame 3 it is 60x60, and it stops once the counter reaches 10.
            if (BoCrushStadium[dummy2]>0 && BoCrushStadium[dummy2]<10) {                         //Render explosion
                bGraphics.setColor(Color.orange);
                bGraphics.fillOval(BoX[dummy2]-(BoCrushStadium[dummy2]*BoWidth),BoY[dummy2]-(BoCrushStadium[dummy2]*BoHeight),BoCrushStadium[dummy2]*BoWidth*2,BoCrushStadium[dummy2]*BoHeight*2);
                if (!paused) BoCrushStadium[dummy2]++;
            }
        }
    }       
    
    void BoStart(int dummy1) {
        BoX[dummy1] = (int) (Math.random()*size().width);                    //Start at a random position under the score bar
        // In 20% of cases the x is picked again within the right half, from width/2 up to width.
        if (Math.random()<0.2) BoX[dummy1] = (int) ((Math.random()+1)*size().width/2);
        // Row 21 is just below the score bar's dividing line at y 20.
        BoY[dummy1] = 21;
        BoCrushStadium[dummy1] = 0;
        BoOnScreen[dummy1] = true;
    }
    
    void BoDie(int dummy1) {
        // No explosion sound plays after game over, though the explosion is still drawn.
        if (playSounds && PlAlive && explodeSound != null) explodeSound.play();
        BoOnScreen[dummy1] = false;
        BoCrushStadium[dummy1] = 1;
    }                                                                  //Small explosion
                                                                                        //*************************************************************************************************** Lightning, Blixten
    void LiDraw(Graphics bGraphics) {
        int dummy2,dummy3;
        // Each head advances LiSpeed one-pixel steps per frame, and its sideways move is the
        // direction plus jitter, truncated: with a direction of 0.4, that gives -1, 0 or 1.
        for (dummy2 = 0; dummy2 < LiSpeed; dummy2++) {
            for (dummy3 = 0; dummy3 < LiHeads; dummy3++) {
                LiHeadX[dummy3] += (int) (LiDirection[dummy3]+(Math.random()-0.5)*3);
                LiHeadY[dummy3]++;
                // Points are recorded only below the score bar; touching the pad costs a life but
                // leaves the bolt running, and any head passing the bottom ends the whole bolt.
                if (LiHeadY[dummy3]>20) {
                    LiTailX[LiTails] = LiHeadX[dummy3];
                    LiTailY[LiTails] = LiHeadY[dummy3];
                    LiTails++;
                    if (inPl(LiHeadX[dummy3],LiHeadY[dummy3],1,1)) {
                        PlDie();
                    }
                    else if (LiHeadY[dummy3]>size().height) {
                        LiDie();
                    }
                    else
                    if (LiHeads<3 && LiHeadY[dummy3] % 100 == (int) (Math.random()*100)) {
                        LiHeadY[LiHeads] = LiHeadY[dummy3];
                        LiHeadX[LiHeads] = LiHeadX[dummy3];
                        // Both operands are ints, so the aim at the pad's centre is a whole number
                        // before the clamp to plus or minus 1.2; a branch aimed too close to its
                        // parent is pushed 0.5 away: 150/300 gives 0, and with a parent at -0.2 it
                        // becomes 0.3.
                        LiDirection[LiHeads] = (PlX+PlWidth/2-LiHeadX[dummy3])/(size().height-LiHeadY[dummy3]);
                        if (LiDirection[LiHeads] < -1.2) {
                            LiDirection[LiHeads] = -1.2;
                        }
                        else if (LiDirection[LiHeads] > 1.2) {
                            LiDirection[LiHeads] = 1.2;
                        }
                        else if (LiDirection[LiHeads]-LiDirection[dummy3] < 0.3 && LiDirection[LiHeads]-LiDirection[dummy3] >= 0) {
                            LiDirection[LiHeads] = 0.5+LiDirection[dummy3];
                        }
                        else if (LiDirection[LiHeads]-LiDirection[dummy3] > -0.3 && LiDirection[LiHeads]-LiDirection[dummy3] < 0) {
                            LiDirection[LiHeads] = -0.5+LiDirection[dummy3];
                        }
                        LiHeads++;
                    }
                }
            }
        }
        bGraphics.setColor(Color.white);
        for (dummy2=0; dummy2<LiTails; dummy2++) {
            bGraphics.drawLine(LiTailX[dummy2],LiTailY[dummy2],LiTailX[dummy2],LiTailY[dummy2]);
        }
        
    }
    
    void LiStart() {
        LiHeads = 1;
        LiTails = 0;
        if (PlPoints<1200) {
            // On a 400-wide applet this is 8 steps per frame; from 1200 points it is points/120
            // instead, so 1800 points gives 15.
            LiSpeed = size().width/50;
        }
        else {
            LiSpeed = (int) (PlPoints/120);
        }                                      //Depending on points
        LiOnScreen = true;
        LiHeadY[0] = 0;
        LiHeadX[0] = PlX+PlWidth/2;                         //Start above the player
        LiDirection[0] = (Math.random()-0.5);          //Random start direction
        if (playSounds && lightningSound != null) {
            // Stops the explosion clip so the thunder is heard on its own.
            if (explodeSound != null) explodeSound.stop();
            lightningSound.play();
        }
        // The light background is the flash; paint sets BgColor back after each frame.
        setBackground(new Color(0xEEEEEE));
    }
    
    void LiDie () {
        LiOnScreen = false;
    }
    
    //**************************************************************************************************** Info
    void seeInfo(Graphics bGraphics) {
        bGraphics.setFont(defFont);    
        // Uses the inverse of the background rather than FgColor, so the text contrasts with the
        // background even when FgColor was set by hand.
        bGraphics.setColor(invert(BgColor));
        bGraphics.drawString("DropGame Info and Rules",75,44);
        bGraphics.drawString("Author: Jonas Berg",75,56);
        bGraphics.drawString("Last modified: 13 May 2000",75,68);
        bGraphics.drawString("Catch the falling rain with your pad",5,92);
        bGraphics.drawString("and avoid fireballs, bombs and lightnings.",5,104);
        bGraphics.drawString("You have three lives.",5,116);
        bGraphics.drawString("Keys:",5,140);
        bGraphics.drawString("4 or LEFT: Go left",5,152);
        bGraphics.drawString("5 or DOWN: Break and stop a jump",5,164);
        bGraphics.drawString("6 or RIGHT: Go Right",5,176);
        bGraphics.drawString("7: Thrust to the left",5,188);
        bGraphics.drawString("8 or UP: Jump upwards",5,200);
        bGraphics.drawString("9: Thrust to the right",5,212);
        bGraphics.drawString("0 or TAB: Thrust in the current direction",5,224);
        bGraphics.drawString("P or SPACE: Pause/Resume game",5,236);
        bGraphics.drawString("M or S: Turn on/off sounds",5,248);
        bGraphics.drawString("F1: Show/Hide this message ",5,260);
        bGraphics.drawString("F2: Restart game",5,272);

        bGraphics.drawString("Points: ",200,92);
        bGraphics.drawString("Rain catched: 2 points",200,104);
        bGraphics.drawString("Fireball leaves window: 5 points",200,116);
        bGraphics.drawString("Bomb leaves window: 3 points",200,128);
        bGraphics.drawString("Thrust left at death: 10 points",200,140);
        bGraphics.drawString("Notes and Tips:",200,164);
        bGraphics.drawString("While you are using thrust,",200,176);
        bGraphics.drawString(" and just after death, you are immortal.",200,188);
        bGraphics.drawString("From 200 points and up to 1200 points,",200,200);
        bGraphics.drawString(" the number of bombs on screen",200,212);
        bGraphics.drawString(" increases at each 100 points.",200,224);
        bGraphics.drawString("Lightnings begin striking at 600 points.",200,236);
        bGraphics.drawString("This is a free applet, compiled in JDK 1.1",200,260);
    }
    
    /**
     * Any colour whose three channels all lie in 0x66 to 0x9A gives black, because its inverse
     * would be a near-identical grey; other colours are complemented per channel, so lightGray
     * (192,192,192) becomes (63,63,63).
     */
    Color invert(Color c) {
        int r,g,b;
        r = c.getRed();
        g = c.getGreen();
        b = c.getBlue();
        
        if (r<=0x9A && r>= 0x66 && g<=0x9A && g>= 0x66 && b<=0x9A && b>= 0x66) return Color.black;
        return new Color(255-r,255-g,255-b);
    }

    /**
     * Pausing interrupts the loop and repaints once, because no thread calls repaint while paused;
     * resuming starts a new loop thread. It does nothing before the game starts or after game
     * over.
     */
    public void pauseGame() {
        if (PlAlive && gameBegun) {
            if (paused) {
                begin();
                paused = false;
            }
            else {
                pauseNow();
                paused = true;
                repaint();
            }
        }
    }
    
    /**
     * Standard applet hook that lists the accepted parameters with their ranges.
     */
    public String[][] getParameterInfo() {
        String[][] info = {
            {"GameSpeed","1-5","General speed in the game"},
            {"BgColor","#rrggbb","Background Colour"},
            {"FgColor","#rrggbb","Foreground Colour"}
        };
        return info;
    }

    public String getAppletInfo() {
        return "DropGame, Author: Jonas Berg";
    }

    /**
     * Called when the page is left: the loop is interrupted and playing clips are stopped, but
     * paused stays unchanged.
     */
    public void stop() {
        pauseNow();
        if (restartSound != null) restartSound.stop();
        if (dieSound != null) dieSound.stop();
        if (explodeSound != null) explodeSound.stop();
        if (thrustSound != null) thrustSound.stop();
        if (rainSound != null) rainSound.stop();
    }
    
    void pauseNow() {
        if (genThread != null) genThread.interrupt();
    }

    public void destroy() {
        if (genThread != null) {
            genThread.stop();
            genThread = null;
        }
    }
}

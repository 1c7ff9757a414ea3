/*
 * Draws weather-dependent background layers and lightning, and runs a time-ordered queue of sound
 * events. drawEffects tiles sprite 14 in two parallax layers for weather 1 and 2. Weather 2 adds a
 * flickering flash that queues sound 8. playClock and drawEffects feed the queue through schedule,
 * and checkPending plays at most one due entry per pulse, while resetAll and reset set their
 * timers from HG.time.
 */
package unnamed;

import hg.HG;

import javax.microedition.lcdui.Graphics;

/**
 * Ambience implements the background layers, lightning and scheduled sounds.
 */
public final  class Ambience {
	
	// When set, no new sounds are scheduled.
	public static boolean muted = false;
	
	// Used to make the lightning flicker...
	private static boolean flashing;
	private static int nextFlashTime;	
	private static int flashDuration;

	/**
	 * Parallel lists: index i of each holds one entry's sound value and due time. schedule keeps
	 * them in ascending time order, and checkPending pops both from the front together. A negative
	 * value means music.
	 */
	private static IntList pendingEvents = new IntList();
	private static IntList pendingTimes = new IntList();
	private static int nextPulseTime;
	
	private static int nextChimeTime;
	private static int chimeCount;
	private static int hourCount;

	////////////////////////////////////////////////////////////////
	// MUTATORS
	////////////////////////////////////////////////////////////////
	
	/**
	 * Schedules the next lightning flash.
	 */
	public static void reset() {
		nextFlashTime = HG.time + GameUtil.random(10000,20000);
		flashDuration = GameUtil.random(150,550);
		flashing = false;
	}
	
	public static void drawEffects(Graphics g) {
		switch ( GameSession.weather ) {
		case 1:
			// Create an infinite faux perspective effect between two sprite layers		
			int offsetX = 65536 + (Integer.MAX_VALUE - HG.time)/10 + GameUtil.cos(HG.time/113)*GameUtil.spriteWidth(14)/65536 - GameController.cameraX*11/9;
			int offsetY = 65536 + HG.time/7 + GameUtil.sin(HG.time/89)*GameUtil.spriteHeight(14)/65536 - GameController.cameraY*11/9;
			// Each offset adds a bias, a time drift, a sin/cos wobble scaled by the sprite size
			// over 65536, and the camera position times 11/9 so the layer moves faster than the
			// board. The remainder keeps only the shift within one tile.
			int mOffsetX = offsetX % GameUtil.spriteWidth(14);
			int mOffsetY = offsetY % GameUtil.spriteHeight(14);
			// Starting one tile before the screen edge fills the strip that a shift of up to one
			// tile would leave empty.
			for( int x = -GameUtil.spriteWidth(14); x < GameUtil.screenWidth; x += GameUtil.spriteWidth(14) ) 
				for( int y = -GameUtil.spriteHeight(14); y < GameUtil.screenHeight; y += GameUtil.spriteHeight(14) ) 
					GameUtil.drawFrame(g,x+mOffsetX,y+mOffsetY,14,0);		
			offsetX = 65536 + (Integer.MAX_VALUE - HG.time)/14 + GameUtil.cos(HG.time/43)*GameUtil.spriteWidth(14)/65536 - GameController.cameraX*10/9;
			offsetY = 65536 + HG.time/5 + GameUtil.sin(HG.time/79)*GameUtil.spriteHeight(14)/65536 - GameController.cameraY*10/9;
			mOffsetX = offsetX % GameUtil.spriteWidth(14);
			mOffsetY = offsetY % GameUtil.spriteHeight(14);
			for( int x = -GameUtil.spriteWidth(14); x < GameUtil.screenWidth; x += GameUtil.spriteWidth(14) ) 
				for( int y = -GameUtil.spriteHeight(14); y < GameUtil.screenHeight; y += GameUtil.spriteHeight(14) ) 
					GameUtil.drawFrame(g,x+mOffsetX,y+mOffsetY,14,1);            
			break;
		case 2:		
			// Periodically flash the background
			if( HG.time > nextFlashTime ) {
				
				// Reset counters
				if( HG.time > nextFlashTime + flashDuration ) {
					// First frame past the window: pick the next flash and duration, and queue
					// sound 8 350 to 1000 later. Example: a flash at 12000 lasting 300 ends on the
					// first frame after 12300.
					nextFlashTime = HG.time + GameUtil.random(10000,20000);
					flashDuration = GameUtil.random(150,550);
					flashing = false;
					schedule(HG.time + GameUtil.random(350,1000),8);
				}
				// White flicker effect
				if( !GameUtil.randomBoolean() )
					flashing = false;
				else
				if( !flashing ) {
					// Half the frames leave the fill off; otherwise it alternates a white fill
					// with a dark blue or black one.
					GameUtil.fillScreen(g,0xFFFFFF);
					flashing = true;
				}
				else {			
					GameUtil.fillScreen(g,GameUtil.randomBoolean() ? 0x000040 : 0x000000);
					flashing = false;
				}
			}
			else
				flashing = false;

			// Finally, draw the background tile over the fill				
			// Create an infinite faux perspective effect between two sprite layers		
			offsetX = 65536 + (Integer.MAX_VALUE - HG.time)/10 + GameUtil.cos(HG.time/113)*GameUtil.spriteWidth(14)/65536 - GameController.cameraX*11/9;
			offsetY = 65536 + HG.time/7 + GameUtil.sin(HG.time/89)*GameUtil.spriteHeight(14)/65536 - GameController.cameraY*11/9;
			mOffsetX = offsetX % GameUtil.spriteWidth(14);
			mOffsetY = offsetY % GameUtil.spriteHeight(14);
			for( int x = -GameUtil.spriteWidth(14); x < GameUtil.screenWidth; x += GameUtil.spriteWidth(14) ) 
				for( int y = -GameUtil.spriteHeight(14); y < GameUtil.screenHeight; y += GameUtil.spriteHeight(14) ) 
					GameUtil.drawFrame(g,x+mOffsetX,y+mOffsetY,14,0);
			offsetX = 65536 + (Integer.MAX_VALUE - HG.time)/8 + GameUtil.cos(HG.time/13)*GameUtil.spriteWidth(14)/65536 - GameController.cameraX*10/9;
			offsetY = 65536 + HG.time/4 + GameUtil.sin(HG.time/79)*GameUtil.spriteHeight(14)/65536 - GameController.cameraY*10/9;
			mOffsetX = offsetX % GameUtil.spriteWidth(14);
			mOffsetY = offsetY % GameUtil.spriteHeight(14);
			for( int x = -GameUtil.spriteWidth(14); x < GameUtil.screenWidth; x += GameUtil.spriteWidth(14) ) 
				for( int y = -GameUtil.spriteHeight(14); y < GameUtil.screenHeight; y += GameUtil.spriteHeight(14) ) 
					GameUtil.drawFrame(g,x+mOffsetX,y+mOffsetY,14,2);					
			break;
		default:
			break;
		}
	}
	
	public static void playClock() {
    	// Plays the quarter chimes and, on the fourth quarter,
    	// the hour count chimes.
    	if( HG.time - nextChimeTime > 10000 ) {
    		nextChimeTime = HG.time + 10000;
    		int oldCount = chimeCount;
    		// Quarter
    		chimeCount = HG.time/10/1000 /15 % 4;
    		// Hour
    		hourCount = HG.time/10/1000 /60 % 12;
    		// Each quarter spans 150000 time units. Example: HG.time 600000 gives 60 after the
    		// divisions, so quarter 60/15%4 = 0 becomes 4 and hour 60/60%12 = 1. That queues four
    		// sound-11 chimes 1500 apart, then one sound-10 strike at 6000.
    		if( chimeCount == 0 ) chimeCount = 4;
    		if( hourCount == 0 ) hourCount = 12;
    		if( oldCount != chimeCount ) {
    			for( int i = 0; i < chimeCount; ++i ) 
    				schedule(HG.time+i*1500, 11);
    			if( chimeCount == 4 )
	    			for( int i = 0; i < hourCount; ++i ) 
	    				schedule(HG.time+ i*1500 + 6000, 10);
	    		return;
    		}
    		// Choose a sound from a random army in play,
    		// checking at most 1000 armies.
    		int maxArmies = Math.min(1000,Army.all.size());
    		// The scan starts at a random army and wraps around, for at most 1000 steps; wasDrawn
    		// is set by Block.draw.
    		int startingArmyIndex = GameUtil.randomInt(Army.all.size());
    		for ( int i = 0; i < maxArmies; ++i ) {
    			Army a = (Army) Army.all.elementAt((i+startingArmyIndex)%Army.all.size());
    			// Only drawn, populated and active armies are eligible.
    			if( a.wasDrawn && a.getCount() > 0 && a.isActive() ) {
    				int soundSource = Army.eventFor(a.type);
    				if( soundSource != -1 ) {
    					schedule(HG.time,soundSource);
    					return;
    				}
    			}
    		}
    		// Otherwise play one of two random sounds.
    		if( GameSession.weather == 0 )
    			schedule(HG.time,GameUtil.randomBoolean() ? 16 : 17);
    	}

    }
	
	/**
	 * Pulses come more than 180 apart, and each plays at most the earliest due entry. A negative
	 * entry starts music track 2 and requeues itself 120000 later, so it repeats until the queue
	 * is cleared or muting drops the requeue.
	 */
	public static void checkPending() {
		if( HG.time - nextPulseTime > 3*30 ) {
			nextPulseTime = HG.time + 3*30;
			if( pendingTimes.size > 0 && pendingTimes.first() < HG.time ) {
				pendingTimes.remove(0);
				int value = pendingEvents.first();
				pendingEvents.remove(0);
				if( value >= 0 )
					GameUtil.playSound(value);
				else {					
    				GameUtil.playMusic(2);
    				schedule(HG.time + 120000,Integer.MIN_VALUE);
				}
			}
		}		
	}
		
	/**
	 * If an existing entry lies less than 500 before the new time, the new one replaces it when
	 * GameUtil.priority rates it higher, and otherwise goes right after it. Example: with an entry
	 * at 1000, a new one at 1200 collides, while one at 1600 goes in by time order.
	 */
	public static void schedule(int time,int value) {		
		if( muted )
			return;
		int insert = 0;
		for ( insert = 0; insert < pendingTimes.size; ++insert ) {
			int t = pendingTimes.get(insert);
			if( t < time && t + 500 > time ) {
				if( GameUtil.priority(pendingEvents.get(insert)) < GameUtil.priority(value) ) {
					pendingTimes.set(time,insert);
					pendingEvents.set(value,insert);							
					return;
				}
				else {
					pendingTimes.insert(time,insert + 1);
					pendingEvents.insert(value,insert + 1);							
					return;
				}
    		}     		
			else
			if( t > time )
				break;
		}
		// Add to the list in time-order.
		pendingTimes.insert(time,insert);
		pendingEvents.insert(value,insert);							
	}

	/**
	 * Setting chimeCount from the current time keeps the first playClock run from chiming unless a
	 * quarter boundary has passed.
	 */
	public static void resetAll() {

		pendingEvents.clear();
		pendingTimes.clear();

		nextPulseTime = HG.time + 500;
		nextChimeTime = HG.time + 10000;

		chimeCount = HG.time/10/1000 /15 % 4;
		hourCount = HG.time/10/1000 /60 % 12;
		
		if( chimeCount == 0 ) chimeCount = 4;
		if( hourCount == 0 ) hourCount = 12;
		
	}
}

/*
 * Models one board item whose behaviour is chosen by the integer type code. The create methods set
 * type, icon, frame, flags and timer, and draw, place, remove, save and load switch on that code.
 * Callers run canBuildAt first, which stores the cell it is asked about, then place, which indexes
 * the board with those stored coordinates. Placed seedlings and turrets join static lists that
 * tickAll advances, and drawing an owned block marks its army for Ambience.playClock.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * Logic and data for all block types.
 */
public final  class Block implements Locatable {

	////////////////////////////////////////////////////////////////
	// DATA
	////////////////////////////////////
	
	// Block types
	public int type;

	/**
	 * Per-type counter: seedling growth up to 30, turret state whose sign picks the frame set, and
	 * Integer.MAX_VALUE for stumps and spawners. Houses and inactive owners draw with it as the
	 * icon argument.
	 */
	public int timer;

	/**
	 * Bits read by the queries at the bottom: 0x0001 blocking, 0x0002 broken, 0x0008 locked,
	 * 0x0010 ready, 0x0020 visible.
	 */
	public int flags;

	public int altIcon;

	/**
	 * Integer.MIN_VALUE until canBuildAt runs, so isPlaced is false and drawHighlight draws
	 * nothing.
	 */
	public int gridX = Integer.MIN_VALUE;
	public int gridY = Integer.MIN_VALUE;

	public static Vector growingBlocks = new Vector(32,16);
	private static Vector decayingBlocks = new Vector(16,8);
	public Army owner;
	public int icon, frame;

	public Animation effect;

	private Block() {
	}
	
	////////////////////////////////////////////////////////////////
	// UPDATE
	////////////////////////////////////////////////////////////////

	/**
	 * Ticks all registered blocks, growing or decaying.
	 */
	public static void tickAll() {
		// Animate growing blocks
		for ( int i = 0; i < growingBlocks.size(); ++i ) {
			Block b = (Block) growingBlocks.elementAt(i);
			
			// Increment the growth counter.
			if( b.timer < 30 )
				++b.timer;
		}

		// Animate decaying blocks
		for ( int i = 0; i < decayingBlocks.size(); ++i ) {
			Block b = (Block) decayingBlocks.elementAt(i);

			// Only non-positive timers move here: each tick subtracts 6, and a value of -10 or
			// below jumps to 10. Example: 0, then -6, then -12 becomes 10, which this loop then
			// leaves alone.
			if( b.timer <= 0 ) 
				b.timer -= 6;

			// Wrap the timer around
			if( b.timer <= -10 )
				b.timer = 10;
		}
	}
	  
	////////////////////////////////////////////////////////////////
	// DRAW
	////////////////////////////////////////////////////////////////
	
	public final void draw ( Graphics g, int x, int y ) {
		// Spawner, turret and house return early and skip the owner pass below; the other types
		// break into it.
		switch ( type ) {
		case 16: { // seedling
			// A timer of 0 to 8 shows 16397 and 9 to 14 shows 16396. From 15 up it shows the grown
			// frame kept in altIcon.
			if( timer < 15 ) {
				if( timer > 8 )
					frame = 16396;
				else
					frame = 16397;
			}
			else
				frame = altIcon;
			GameUtil.drawFrame(g,x,y,icon,frame);
			break;
		}
		case 80: // road
		case 128: // wall
		case 160: // fence
			break;
		case 96: // spawner
			GameUtil.drawFrame(g,x,y,icon,effect.frame);
			return;
		case 112: { // turret
			if( timer < 0 ) {
				// Negative timer: icon 33 with frame 16413, or 16414 from -5 down. Positive timer:
				// icon 32 with 16410 plus timer*3/10 capped at 2, so 10 gives 16412. Zero: 16409.
				frame = 16413 + Math.min(1, Math.abs(timer<<1) / 10);
				icon = 33;		
				GameUtil.drawFrame(g,x,y,icon,frame);
				return;
			}
			else
			if( timer > 0 ) {		
				frame = 16410 + Math.min(2, timer*3 / 10);
				icon = 32;
				GameUtil.drawFrame(g,x,y,icon,frame);				
				return;
			}
			icon = 32;
			frame = 16409;		
			GameUtil.drawFrame(g,x,y,icon,frame);
			return;
		}
		case 144: // gate
			GameUtil.drawSprite(g,x,y,25);
			break;
		case 176: // trap
			GameUtil.drawSprite(g,x,y,43);
			break;
		case 192: { // house
			GameUtil.drawFrame(g,x,y,icon,frame);
			if( effect != null ) {
				// Nulling the finished effect stops later draws from reading its frame; while it
				// runs, timer (50) serves as its icon.
				if( effect.frame == -1 ) {
					effect.finish();
					effect = null;
					return;
				}
				GameUtil.drawFrame(g,x,y,timer,effect.frame);
			}
			return;
		}
		default:
			if( effect != null ) {
				GameUtil.drawFrame(g,x,y,icon,effect.frame);
				break;
			}
			GameUtil.drawFrame(g,x,y,icon,frame);
			break;
		}		
		// wasDrawn limits playClock's sound choice to armies that have drawn blocks.
		if( owner!= null ) {
			owner.wasDrawn = true;
			if( !owner.isActive() ) 	
				GameUtil.drawFrame(g,x,y,timer,altIcon);
			else 			
			if( effect != null ) {
				if( owner.selected ) {
					GameUtil.drawFrame(g,x,y,icon,frame);
					owner.draw(g,x,y);
				}
				else
					GameUtil.drawFrame(g,x,y,icon,frame+effect.frame);
			}
			else
				GameUtil.drawFrame(g,x,y,icon,frame);
		}	
	}
	
	/**
	 * Draws the placement highlight at the block's grid position.
	 */
	public  final void drawHighlight(Graphics g) {
		
		// Draw highlight above terrain.			
		int s = 22;
		// Isometric projection: each x step moves 44 right and 22 up, and each y step moves 44
		// right and 22 down. Grid (2,1) lands at (132, -22) before the camera offset.
		int x = (getGridX() * (s*2) + getGridY() * (s*2)) - GameController.cameraX;
		int y = (getGridY() * s - getGridX() * s) - GameController.cameraY;	
		if( getGridX() < -1 || getGridY() < -1 || 
			getGridX() >= GameSession.saveData.width+1 || getGridY() >= GameSession.saveData.height+1 )
			return;
		
		if( canBuildAt(getGridX(),getGridY()) )
			GameUtil.drawFrame(g,x,y,26,0);
		else 
			GameUtil.drawFrame(g,x,y,26,16);
	}
	
	////////////////////////////////////////////////////////////////
	// OPERATIONS
	////////////////////////////////////////////////////////////////
	
	public final boolean place ( ) {
		// Needs gridX and gridY set by canBuildAt, and the cell is overwritten as it is. Spawners
		// and turrets return the owner's accept result; every other type returns false.
		GameSession.saveData.blocks[gridX][gridY] = this;

		switch ( type ) {
		case 16: // seedling
			growingBlocks.addElement(this);
			break;
		case 80: // road
		case 128: // wall
			if( GameSession.saveData.tiles[gridX][gridY].isClearable() )
				GameSession.saveData.tiles[gridX][gridY] = Board.terrainTypes[GameUtil.randomInt(Board.terrainTypes.length)];
			break;
		case 96: // spawner
			return owner.accept(this);
		case 112: // turret
			decayingBlocks.addElement(this);
			return owner.accept(this);		
		default:
			break;
		}
		return false;
	}
	
	public final void remove ( ) {
		// gridX and gridY stay set, so isPlaced turns false because the cell no longer holds this
		// block.
		GameSession.saveData.blocks[gridX][gridY] = null;
		
		// Special behavior for removing certain types.
		switch( type ) {
		case 16: // seedling
			growingBlocks.removeElement(this);
			return;
		case 112: // turret
			decayingBlocks.removeElement(this);
			break;
		default:
			break;
		}
	}
	
	public final boolean canBuildAt(int gridX,int gridY) {

		// The coordinates are stored even when the answer is false; place and drawHighlight use
		// them.
		this.gridX = gridX;
		this.gridY = gridY;
		
		if( gridX < 0 || gridY < 0 ||
			gridX >= GameSession.saveData.width ||
			gridY >= GameSession.saveData.height ) return false;
		
		// Outside a running session, the edge and neighbour rules are skipped.
		if( !GameSession.saveData.running )
			;
		else
		switch ( type ) {
		case 32: // stump
		case 80: // road
		case 96: // spawner
		case 112: // turret
		case 128: // wall
		case 144: // gate
		case 160: { // fence
			// Restrict these blocks to the inner area of the board.
			if( gridX < 1 || gridY < 1 || 
				gridX >= GameSession.saveData.width-1 || 
				gridY >= GameSession.saveData.height-1 )
				return false;
			// Keep them off squares next to blocking blocks.
			else {
				// Rejects the cell if the block at x-1, the one at y+1, or the one at both is
				// blocking.
				if( gridX > 0 &&
					GameSession.saveData.blocks[gridX-1][gridY] != null && 
					GameSession.saveData.blocks[gridX-1][gridY].isBlocking() )
					return false;
				else
				if( gridY < GameSession.saveData.height-1 && 
					GameSession.saveData.blocks[gridX][gridY+1] != null && 
					GameSession.saveData.blocks[gridX][gridY+1].isBlocking() )
					return false;
				else
				if( gridX > 0 && gridY < GameSession.saveData.height-1 && 
					GameSession.saveData.blocks[gridX-1][gridY+1] != null && 
					GameSession.saveData.blocks[gridX-1][gridY+1].isBlocking() )
					return false;				
			}
		} break;
		default: break;
		}

		// A cell counts as free when it is empty or holds a broken block, such as a flag or house.
		boolean canBuild = ( GameSession.saveData.blocks[gridX][gridY] == null || GameSession.saveData.blocks[gridX][gridY].isBroken() );
		
		// Walls need a clearable tile, which place swaps for terrain. Other types need a buildable
		// tile that is not clearable. Gates ignore occupancy and need only a stump in the cell.
		switch ( type ) {
	  		case 128: { // wall
	  			if( canBuild && GameSession.saveData.tiles[gridX][gridY].isClearable() )
	  				return true;
				return false;
	  		}
	  		case 144: { // gate
	  			// Gates can only be built on top of a stump.
	  			if( GameSession.saveData.blocks[gridX][gridY] != null && 
	  				GameSession.saveData.blocks[gridX][gridY].type == 32 )
	  				return true;
	  			return false;
	  		}
	  		default:
	  			if( canBuild && GameSession.saveData.tiles[gridX][gridY].isBuildable() && !GameSession.saveData.tiles[gridX][gridY].isClearable() ) return true;
	  			return false;
		}		
	}
	
	////////////////////////////////////////////////////////////////
	// SAVE / LOAD
	////////////////////////////////////////////////////////////////
	
	public final void save(DataOutputStream os) throws IOException {
		// Unlisted types write -1, which load turns into null, so they are not restored.
		switch ( type ) {
		case 32: // stump
		case 192: // house
			os.writeShort(type);
			break;
		case 48: // switch
			os.writeShort(type);
			os.writeBoolean(frame == 16400);
			break;
		case 64: // lamp or bulb
			os.writeShort(type);
			os.writeShort(frame);
			break;
		case 16: // seedling
			os.writeShort(type);
			os.writeShort(timer);
			os.writeShort(altIcon);
			break;
		default:
			os.writeShort(-1);
			break;
		}		
	}
	
	public static Block load(DataInputStream is) throws IOException {
  		Block b = null;
		switch ( is.readShort() ) {
		case 32: // stump
			b = Block.createStump();
			break;
		case 16: // seedling
			b = Block.createSeedling();
			b.timer =  is.readShort();
			b.altIcon = is.readShort();
			break;
		case 192: // house
			b = Block.createHouse(true);
			break;
		case 48: // switch
			b = Block.createSwitch(is.readBoolean());
			break;
		case 64: { // lamp or bulb
			short s = is.readShort();
			// 16402 and 16405 are lamp frames, with 16405 meaning on. Any other value is a bulb,
			// on only at 16403, matching createLamp and createBulb. Loading a lamp also adds it to
			// saveData.lamps.
			if( s == 16402 || s == 16405 )
				b = Block.createLamp(s == 16405);
			else
				b = Block.createBulb(s == 16403);
			}
			break;
		default:
			break;
		}		
		return b;
	}
	
	
	////////////////////////////////////////////////////////////////
	// FACTORY
	////////////////////////////////////////////////////////////////

	public static Block createSeedling() {
		Block block = new Block();
		block.type = 16;
		// Timer 30 is the tickAll cap, so a new seedling draws its grown frame, copied into
		// altIcon, at once.
		block.timer = 30; 
		block.icon = 24;
		block.frame = GameUtil.randomBoolean() ? 16394 : 16395;
		block.altIcon = block.frame;
		block.flags |= 0x0001;
		return block;
	}
	
	/**
	 * @return a new stump instance.
	 */
	public static Block createStump() {
		Block block = new Block();
		block.type = 32;
		block.timer = Integer.MAX_VALUE;
		block.icon = 25;
		block.frame = GameUtil.iconFor(GameUtil.randomInt(GameUtil.imageAttribute(25, 3)));
		return block;
	}
	
	public static Block createTrap(Army a) {
		Block block = new Block();
		block.owner = a;
		block.type = 176;
		return block;
	}
	
	public static Block createFlag(int icon) {
		Block block = new Block();
		block.type = 208;
		block.flags |= 0x0002;
		block.icon = icon;	
		return block;
	}
	
	public static Block createSwitch( boolean on ) {
		Block block = new Block();
		block.type = 48;
		block.icon = 28;
		block.frame = on ? 16400 : 16401;
		block.flags |= on ? 0x0010 : 0x0008;
		block.flags |= 0x0020;
		return block;
	}
	
	public static Block createLamp( boolean on ) {		
		Block block = new Block();
		block.type = 64;
		block.icon = 29;
		block.frame = on ? 16405 : 16402;
		block.flags |= 0x0004;
		block.flags |= 0x0020;
		// Lamps, unlike bulbs, register in saveData.lamps, so GameSession.saveData must exist
		// before one is created.
		GameSession.saveData.lamps.addElement(block);
		return block;
	}	
	
	public static Block createBulb( boolean on )  {
		Block block = new Block();
		block.type = 64;
		block.icon = 29;
		block.frame = on ? 16403 : 16404;
		block.flags |= 0x0004;
		block.flags |= 0x0020;
		return block;
	}
	
	public static Block createSpawner( Army a ) {		
		Block block = new Block();
		block.type = 96;
		block.icon = 34;
		block.frame = 0;
		block.effect = new Animation(Animation.IDLE);
		block.owner = a;
		block.timer = Integer.MAX_VALUE;
		return block;
	}

	public static Block createTurret( Army a ) {
		Block block = new Block();
		block.owner = a;
		block.type = 112;
		block.timer = 0;
		block.icon = 32;
		block.frame = 0;
		return block;
	}
	
	public static Block createWall(Army a) {
		Block block = new Block();
		block.owner = a;
		block.type = 128;
		return block;
	}
	
	public static Block createGate(Army a) {
		Block block = new Block();
		block.owner = a;
		block.type = 144;
		return block;
	}
	
	public static Block createFence(Army a) {
		Block block = new Block();
		block.owner = a;
		block.type = 160;
		return block;
	}
	
	public static Block createHouse(boolean starting) {
		Block block = new Block();
		block.type = 192;
		block.icon = 51;
		block.flags = 0x0002;
		block.timer = 50;
		block.frame = 0;
		// Houses built during play get smoke; starting and loaded houses do not.
		if( !starting ) {
			block.effect = new Animation();
			block.effect.play(Animation.SMOKE);
		}
		return block;
	}
	
	public static Block createRoad(Army owner) {
		Block block = new Block();
		block.type = 80;
		block.owner = owner;
		// Roads of army types 0 and 12 are blocking.
		switch ( owner.type ) {
			case 0:
			case 12:
				block.flags |= 0x0001;
				break;
			default:
				break;
		}
		
		return block;
	}
	
	public final void setIcons(int icon, int frame) {
		this.icon = icon;
		this.frame = frame;
	}

	public static void clearAll() {
		growingBlocks.removeAllElements();
		decayingBlocks.removeAllElements();
	}
	
	////////////////////////////////////////////////////////////////
	// QUERIES
	////////////////////////////////////////////////////////////////

	public final int getGridX() {
		return gridX;
	}
	
	public final int getGridY() {
		return gridY;
	}
	
	private boolean isBlocking() {			
		return 0 != (flags & 0x0001);
	}

	public final boolean isVisible() {			
		return 0 != (flags & 0x0020);
	}

	public final boolean isLocked() {			
		return 0 != (flags & 0x0008);
	}
	
	public final boolean isReady() {			
		return 0 != (flags & 0x0010);
	}
	
	public final boolean isBroken() {
		return 0 != (flags & 0x0002);
	}
	
	public final boolean isPlaced( ) {
		// The bounds check runs first, so unpositioned blocks return false without indexing the
		// board. The identity test fails once another block holds the cell.
		if( gridX < 0 || gridX >= GameSession.saveData.width  ||
			gridY < 0 || gridY >= GameSession.saveData.height )
			return false;		
		return GameSession.saveData.blocks[gridX][gridY] == this;			
	}

}
